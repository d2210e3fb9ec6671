/*
 * A broadcast receiver that, for every intent it receives, asks the base launcher to start the
 * activity tagged "market" and passes the intent along.
 */
package com.talnemex.app.recievers.activitylaunch;

import android.content.Context;
import android.content.Intent;

import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.baselib.recievers.launchers.BaseRecieverLaunchActivity;

public class MarketActivityLauncher extends BaseRecieverLaunchActivity {

    public MarketActivityLauncher(LastActivityFoundCallback mLast) {
        super(mLast);
    }

    @Override
    public void onReceive(Context iContext, Intent intent) {
        launchActivity("market", intent);
    }


}
