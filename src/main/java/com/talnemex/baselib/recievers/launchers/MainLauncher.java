package com.talnemex.baselib.recievers.launchers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.LastActivityFoundCallback;

/**
 * Opens the activity registered under "main". With no activity started yet it starts it from the
 * application in a new task.
 */
public class MainLauncher extends BaseRecieverLaunchActivity {

    private final ApplicationBase mApplication;

    public MainLauncher(ApplicationBase application, LastActivityFoundCallback last) {
        super(last);
        mApplication = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mLast.hasActivity()) {
            launchActivity("main", intent);
            return;
        }
        final Class<? extends Activity> main = mApplication.getActivityClass("main");
        if (main != null) {
            intent.setClass(mApplication, main);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApplication.startActivity(intent);
        }
    }
}
