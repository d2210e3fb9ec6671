/*
 * Shows each received intent's message as a centred long Toast on the main thread. getMessage
 * reads the "message" extra, falling back to the same key inside a "bundle" extra, and an empty
 * result shows nothing. One Toast is reused: the first message creates it, later ones replace its
 * text and show it again, so quick messages update one toast instead of stacking. getTitle applies
 * the same fallback to "title".
 */
package com.talnemex.baselib.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class MessageRecieverBase extends BaseReciever {

    protected final Handler mHandler;
    protected final Context mContext;
    private Toast mToast;

    public MessageRecieverBase(final Context ctx) {
        mContext = ctx;
        // Bound to the main looper so the Toast is built and shown on the UI thread whatever
        // thread delivers the intent.
        mHandler = new Handler(ctx.getMainLooper());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String message = getMessage(intent);
        if (!TextUtils.isEmpty(message)) {
            mHandler.post(new Runnable() {
                public void run() {
                    // mToast is read and written only inside runnables on the main looper.
                    if (null == mToast) {
                        mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                    } else {
                        mToast.setText(message);
                    }
                    mToast.show();
                }
            });
        }
    }

    /**
     * Returns "" when the extra is missing and there is no bundle, but null when the bundle lacks
     * the key; TextUtils.isEmpty treats both as empty.
     */
    protected static String getMessage(final Intent intent) {
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            final Bundle bundle = intent.getBundleExtra("bundle");
            message = null == bundle ? "" : bundle.getString("message");
        }
        return message;
    }

    protected static String getTitle(final Intent intent) {
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            final Bundle bundle = intent.getBundleExtra("bundle");
            title = null == bundle ? "" : bundle.getString("title");
        }
        return title;
    }
}
