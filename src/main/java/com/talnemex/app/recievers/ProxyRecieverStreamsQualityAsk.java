/*
 * Intercepts a stream URL to ask the user for a stream quality first, then passes the URL on once
 * the dialog is dismissed. When the dialog is shown, the URL is held, the intent's action is
 * cleared and this receiver unregisters itself. Only the first URL after registration is
 * intercepted.
 */
package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.tv.fragments.dialogs.DialogChangeQuality;
import com.talnemex.tv.fragments.dialogs.BaseDialog;

public class ProxyRecieverStreamsQualityAsk extends BaseSendUrlReciever
        implements DialogChangeQuality.OnDialogDismissListener {

    public final static String PREF_KEY_STREAM_QUALITY_ASKED = "sQAsked";

    private final LastActivityFoundCallback mLastActivity;
    private String mLastStreamUrl;

    public ProxyRecieverStreamsQualityAsk(LastActivityFoundCallback lastActivity, Context ctx) {
        super(ctx);
        mLastActivity = lastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any failure, such as the last activity not being a BaseActivity, is swallowed and
            // leaves the broadcast untouched.
            final BaseActivity a = (BaseActivity) mLastActivity.getLastStartedActivity();
            if (a != null) {
                final DialogChangeQuality dialog = DialogChangeQuality.newInstance();
                dialog.setOnDismissListener(this);
                if (a.showDialog(dialog)) {
                    mLastStreamUrl = intent.getStringExtra("url");
                    abortLocalSyncBroadcast(intent);
                    mLocalBroadcast.unregisterReceiver(this);
                }
            }
        } catch (Exception e) {
        }
    }

    private void abortLocalSyncBroadcast(Intent intent) {
        // Clearing the action keeps later receivers of a synchronous local broadcast from handling it
        intent.setAction("");
    }

    @Override
    public void onDismiss(BaseDialog dialog) {
        if (!TextUtils.isEmpty(mLastStreamUrl)) {
            sendUrl(mLastStreamUrl);
            // Cleared so a second dismiss does not resend it.
            mLastStreamUrl = null;
        }
    }
}
