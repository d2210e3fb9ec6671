package com.talnemex.baselib.recievers.launchers;

import android.content.Context;
import android.content.Intent;

import com.talnemex.baselib.app.LastActivityFoundCallback;

/**
 * Opens the activity registered under "reg" over the last started activity.
 */
public class RegistrationLauncher extends BaseRecieverLaunchActivity {

    public RegistrationLauncher(LastActivityFoundCallback last) {
        super(last);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        launchActivity("reg", intent);
    }
}
