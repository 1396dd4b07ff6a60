/*
 * Declares an empty class with no fields, methods or table mapping.
 */
package de.ralberex.az.data;

public class ACComment {

}
