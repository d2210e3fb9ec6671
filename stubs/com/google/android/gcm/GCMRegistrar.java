// Stands in for the GCM client library (com.google.android.gcm, GCM itself is shut down): a plain stand-in.
// No device has the GCM service any more, so checkDevice refuses and nothing is ever registered.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        throw new UnsupportedOperationException("Device does not support GCM");
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static boolean isRegistered(Context context) {
        return false;
    }

    public static void register(Context context, String... senderIds) {
    }
}
