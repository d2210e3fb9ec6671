package com.talnemex.app.recievers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.app.TvApplication;
import com.talnemex.app.prefs.RegistrationActivityInterface;
import com.talnemex.baselib.prefs.RegistrationUtils;

/**
 * Stays registered until registration is valid or the user leaves the registration screen. It
 * unregisters itself through mContext, so it must have been registered on that same context.
 */
public class ShowRegistrationActivity extends BroadcastReceiver {
    
    private final static String TAG = "ShowRegistration";

    private final Context mContext;
    private final LastActivityFoundCallback mLastActivity;
    private boolean mIsRegistrationLaunched;
    
    public ShowRegistrationActivity(Context context, LastActivityFoundCallback last) {
        mContext = context;
        mLastActivity = last;
        mIsRegistrationLaunched = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // check if you can still show any activity. if yes - take the last one started and show registration over it.
        Log.d(TAG, "check for registration info");
        final Activity activity = mLastActivity.getLastStartedActivity();
        // After launch: stay and swallow the broadcast while a RegistrationActivityInterface is on
        // top, otherwise stop listening.
        if (mIsRegistrationLaunched) {
            if (!(activity instanceof RegistrationActivityInterface)) {
                // user pressed back or registration was not succeed.
                // just forget about this reciever for now.
                mContext.unregisterReceiver(this);
            } else {
                // user still on registration activity. do not pass message any further.
                abortBroadcast();
            }
        } else if (!RegistrationUtils.isRegistrationValid(mContext)) {
            // registration is not succeed. show registration activity at top of the activity.
            if (activity != null) {
                // With no started activity, nothing is launched and the flag stays false, so the
                // next broadcast tries again.
                TvApplication.getInstance().startRegistrationActivity(activity);
                mIsRegistrationLaunched = true;
                // after launching registration activity broadcast is useless. at least until user exists registration 
                abortBroadcast();
            }
        } else {
            // registration already valid - valk away forever
            mContext.unregisterReceiver(this);
        }
    }
}
