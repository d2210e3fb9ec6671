package com.talnemex.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts the application: its launcher screen in a fresh task and a new process, so settings
 * read at start (such as the language) take effect.
 */
public final class RestartHelper {

    private RestartHelper() {}

    public static void restartApp(Activity activity) {
        final Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        }
        activity.finish();
        Runtime.getRuntime().exit(0);
    }
}
