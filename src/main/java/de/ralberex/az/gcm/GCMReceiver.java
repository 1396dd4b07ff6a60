package de.ralberex.az.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import de.ralberex.az.R;

/**
 * Implementation of GCMBroadcastReceiver that reads the name of the intent service
 * used to handle GCM events from the resources.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The service class name comes from a string resource.
        return   context.getResources().getString(R.string.gcm_service_class);
    }

}
