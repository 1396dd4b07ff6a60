/*
 * Defines the app's own C2D_MESSAGE permission name as a string constant.
 */
package de.ralberex.az;

/** Required signature permission.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "de.ralberex.az.permission.C2D_MESSAGE";
  }
}
