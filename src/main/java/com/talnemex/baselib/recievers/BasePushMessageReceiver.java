/*
 * Turns a push message Bundle into either an AlertDialog or an immediate action, and subclasses
 * supply account readiness and the concrete actions. onReceive stores the extras and, when a
 * message is present, calls showDialog. showDialog keeps reposting itself with growing delays
 * until initDataFromAccount reports true. Extras carrying a browser URL, channel id or market
 * value are kept in mC2DExtra and run through doAction, either at once or when the dialog's
 * positive button is pressed. mContext must be set, by the Context constructor or setContext,
 * before a message arrives, because dialogs, sounds and resources use it rather than the
 * broadcast's Context.
 */
package com.talnemex.baselib.recievers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.tv.fragments.dialogs.DialogProgress;

public abstract class BasePushMessageReceiver extends BaseReciever implements DialogInterface.OnClickListener {

    public static final String INTENT_FILTER_PUSH_RECEIVED = ".push_received";
    public static final String KEY_INTENT_PUSH = "app_push_bundle";
    protected static final int DEFAULT_WAIT_TIME = 1000; // initial wait time in processing C2D_MESSAGE, ms.

    protected static final String KEY_MARKET_URL = "mt";
    protected static final String KEY_BROWSER_URL = "url";
    protected static final String KEY_BROWSER_TYPE = "default_browser";
    protected static final String KEY_BROWSER_NAME = "name";
    protected static final String KEY_ACTION_TITLE = "action_key";
    protected static final String KEY_MESSAGE = "message";
    protected static final String KEY_ANALYTICS_ID = "id";
    protected static final String KEY_CHANNEL_SWITCH = "channel_id";
    protected static final String KEY_SOUND = "sound";

    /**
     * True unless the push_action_without_dialog resource is true; when false, actionable pushes
     * run doAction with no dialog and plain messages show nothing at all.
     */
    protected boolean isNeedToShowDialog;

    protected Bundle mExtras;

    /**
     * Extras waiting for their action; doAction clears it, so a later onClick with nothing pending
     * does nothing.
     */
    protected Bundle mC2DExtra;

    protected String mPushResourceURL;
    protected String mChannelPathURL;
    protected String mPushStatsURL;

    protected Context mContext;
    protected Handler mWaitHandler;
    /**
     * Retry delay in ms; showDialog doubles it before each repost, so successive waits are 2000,
     * 4000, 8000 and so on.
     */
    protected int mWaitTime = DEFAULT_WAIT_TIME;

    /**
     * Handler() binds to the constructing thread's Looper, so this must be built on a Looper
     * thread; this form leaves mContext null until setContext is called.
     */
    public BasePushMessageReceiver() {
        mWaitHandler = new Handler();
    }

    public BasePushMessageReceiver(final Context context) {
        mWaitHandler = new Handler();
        mContext = context;
        isNeedToShowDialog = !context.getResources().getBoolean(R.bool.push_action_without_dialog);
    }

    public void setContext(final Context context) {
        mContext = context;
        isNeedToShowDialog = !context.getResources().getBoolean(R.bool.push_action_without_dialog);
    }

    /**
     * Delivers an intent directly, without a broadcast, using the stored context.
     */
    public void receiveIntent(final Intent intent) {
        onReceive(mContext, intent);
    }

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        // The ctx argument is not used; everything downstream works with mContext.
        mExtras = intent.getExtras();
        if (mExtras != null) {
            final String message = mExtras.getString(KEY_MESSAGE);
            if (null != message) {
                showDialog();
            }
        }
    }

    // showing AlertDialog with optional message and actions
    protected void showDialog() {
        if (!initDataFromAccount()) {
            // mExtras is captured and restored inside the retry because another push can replace
            // mExtras while this one is waiting.
            final Bundle extras = mExtras;
            mWaitHandler.postDelayed(new Runnable() {
                public void run() {
                    mExtras = extras;
                    showDialog();
                }
            }, mWaitTime *= 2);
        } else {
            final String message = mExtras.getString(KEY_MESSAGE);
            if (null != message) {
                final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
                dlgBuilder.setMessage(message).setTitle(R.string.app_name)
                        .setIcon(android.R.drawable.ic_dialog_info);

                final String actionKey = mExtras.getString(KEY_ACTION_TITLE);
                if (hasActions(mExtras)) {
                    mC2DExtra = mExtras;
                    // In no-dialog mode the action runs immediately, after aborting any ordered
                    // broadcast, and the dialog and sound are skipped.
                    if (!isNeedToShowDialog) {
                        if (isOrderedBroadcast()) {
                            abortBroadcast();
                        }
                        doAction();
                        return;
                    }

                    // The positive button calls onClick and is labelled with the push's action_key
                    // when given, else OK; cancel only dismisses.
                    if (null == actionKey) {
                        dlgBuilder.setPositiveButton(android.R.string.ok, this);
                    } else {
                        dlgBuilder.setPositiveButton(actionKey, this);
                    }
                    dlgBuilder.setNegativeButton(android.R.string.cancel, null);
                } else {
                    // Without an action there is a single dismissing button, again labelled by
                    // action_key when present.
                    if (null == actionKey) {
                        dlgBuilder.setNegativeButton(android.R.string.ok, null);
                    } else {
                        dlgBuilder.setNegativeButton(actionKey, null);
                    }
                }
                if (isNeedToShowDialog) {
                    final AlertDialog dialog = dlgBuilder.create();
                    dialog.show();

                    // Get the default notification sound
                    if (mExtras.getBoolean(KEY_SOUND)) {
                        // Sound plays only when the dialog was shown; getRingtone can return null,
                        // hence the check.
                        final Ringtone r = RingtoneManager.getRingtone(mContext,
                                Settings.System.DEFAULT_NOTIFICATION_URI);
                        if (null != r) {
                            r.play();
                        }
                    }
                }
                // Keeps lower-priority receivers of an ordered broadcast from also handling this
                // push.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }

    // abstract data init from account (if it is null we have to wait)
    public abstract boolean initDataFromAccount();

    // need some methods to implement
    public abstract void openURL(final Bundle extra);

    public abstract void openMarketURL(final String url);

    public abstract void sendPushAnalytics(final String analyticsID);

    public abstract void switchChannel(final String url);

    /**
     * Lets code post showDialog to a Handler; nothing in this class posts it.
     */
    protected final Runnable showDialogRunnable = new Runnable() {
        public void run() {
            showDialog();
        }
    };

    /**
     * True when any of browser URL, channel id or market value is non-empty; an analytics id alone
     * does not count as an action.
     */
    public boolean hasActions(final Bundle extra) {
        return !TextUtils.isEmpty(extra.getString(KEY_BROWSER_URL))
                || !TextUtils.isEmpty(extra.getString(KEY_CHANNEL_SWITCH))
                || !TextUtils.isEmpty(extra.getString(KEY_MARKET_URL));
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (null != mC2DExtra) {
            doAction();
        }
    }

    protected void doAction() {
        String staticText;
        final String url = mC2DExtra.getString(KEY_BROWSER_URL);
        // A browser URL takes priority: only openURL runs, with the whole bundle, and channel,
        // market and analytics are skipped; otherwise each of those three runs independently when
        // present.
        if (!TextUtils.isEmpty(url)) {
            openURL(mC2DExtra);
            mC2DExtra = null;
        } else {
            staticText = mC2DExtra.getString(KEY_CHANNEL_SWITCH);
            if (!TextUtils.isEmpty(staticText)) {
                switchChannel(staticText);
            }
            staticText = mC2DExtra.getString(KEY_MARKET_URL);
            if (!TextUtils.isEmpty(staticText)) {
                openMarket(staticText, mPushResourceURL, "$ID");
            }
            staticText = mC2DExtra.getString(KEY_ANALYTICS_ID);
            if (!TextUtils.isEmpty(staticText)) {
                sendPushAnalytics(staticText);
            }
            mC2DExtra = null;
        }
    }

    /**
     * Example: mPushResourceURL "apps/$ID/info" with value "42" passes "apps/42/info" to
     * openMarketURL; an empty mPushResourceURL means no call.
     */
    protected void openMarket(String value, String urlString, String replacement) {
        if (!TextUtils.isEmpty(urlString)) {
            String staticText = TextUtils.replace(urlString, new String[]{replacement}, new String[]{value})
                    .toString();
            if (!TextUtils.isEmpty(staticText)) {
                openMarketURL(staticText);
            }
        }
    }

    protected void showProgressDialog() {
        // Only a BaseSupportActivity context can show the progress dialog; any other context does
        // nothing.
        if (mContext instanceof BaseSupportActivity) {
            ((BaseSupportActivity) mContext).showDialog(DialogProgress.newInstance((Bundle) null));
        }
    }
}
