package com.norvolin.tv.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class SpbGCMBroadcastReceiver extends GCMBroadcastReceiver {
    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // Must match GCMIntentService's fully qualified name, or messages reach no service.
        return "com.norvolin.tv.push.GCMIntentService";
    }
}
