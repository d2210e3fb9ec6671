/*
 * An application initializer that connects activity-launch receivers to the local broadcast
 * manager. A single LastActivityFoundCallback is registered for activity lifecycle events and is
 * shared by the three launchers. Each launcher listens for one action: main launcher, registration
 * or settings. A local broadcast with one of these actions is handed to the matching launcher.
 */
package com.talnemex.baselib.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.baselib.recievers.launchers.BaseRecieverLaunchActivity;
import com.talnemex.baselib.recievers.launchers.MainLauncher;
import com.talnemex.baselib.recievers.launchers.RegistrationLauncher;

public class BaseLibInit extends ApplicationInitBase<ApplicationBase>{

    public static final String INTENT_ACTION_MAIN_LAUNCHER = ".main_launcher";

    public static final String INTENT_ACTION_ACTIVITY_REGISTRATION = ".activity_reg";
    public static final String INTENT_ACTION_ACTIVITY_SETTINGS = ".activity_set";

    public static final String INTENT_KEY_TASK_CREATE_TIME = "creTime";

    private static final String PKG = "";

    @Override
    protected void init(ApplicationBase application) {
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(application);
        LastActivityFoundCallback last = new LastActivityFoundCallback();
        // The same callback instance is passed to every launcher below, so they all share the
        // state it gathers from lifecycle events.
        application.registerActivityLifecycleCallbacks(last);
        // launch receivers
        local.registerReceiver(new MainLauncher(application, last),
                new IntentFilter(INTENT_ACTION_MAIN_LAUNCHER));
        local.registerReceiver(new RegistrationLauncher(last),
                new IntentFilter(INTENT_ACTION_ACTIVITY_REGISTRATION));
        local.registerReceiver(new SettingsLauncher(last),
                new IntentFilter(INTENT_ACTION_ACTIVITY_SETTINGS));
    }




    /**
     * An inner, non-static launcher for the ".activity_set" action that starts the activity tagged
     * "pref", the same value as ActivityTags.PREFERENCES.
     */
    public class SettingsLauncher extends BaseRecieverLaunchActivity {
        public SettingsLauncher(LastActivityFoundCallback mLast) {
            super(mLast);
        }

        @Override
        public void onReceive(Context iContext, Intent intent) {
            launchActivity("pref", intent);
        }
    }

}
