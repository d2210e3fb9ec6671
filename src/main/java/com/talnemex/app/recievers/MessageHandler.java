/*
 * Shows server messages as a dialog in the last started activity when it is a running
 * BaseActivity, otherwise as a long toast of the "message" text. Dialogs are queued in
 * mActiveTasks, whose head is the dialog on screen. Each dialog reports its close back here, which
 * removes the head and shows the next waiting message. Messages therefore appear one at a time, in
 * arrival order.
 */
package com.talnemex.app.recievers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.tv.fragments.dialogs.DialogActions;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler extends BroadcastReceiver implements DialogActions.OnDialogCloseListener {
    private static final String KEY_BUNDLE = "bundle";
    private final static String FR_TAG_DIALOG = "frDialog";
    private final LastActivityFoundCallback mLastActivity;
    private final Context mContext;
    /**
     * FIFO of pending dialogs; the first entry is the one currently shown, if any.
     */
    private final List<ShowDialogTask> mActiveTasks;

    public MessageHandler(Context ctx, LastActivityFoundCallback callback) {
        mLastActivity = callback;
        mContext = ctx;
        mActiveTasks = new ArrayList<ShowDialogTask>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle msgBundle = intent.getBundleExtra(KEY_BUNDLE);
        if (msgBundle != null) {
            Activity lastActivity = mLastActivity.getLastStartedActivity();
            if (lastActivity == null || lastActivity.isFinishing() ||
                    !(lastActivity instanceof BaseActivity) ||
                    ((BaseActivity) lastActivity).isActivityStopped()) {
                // Uses the context given to the constructor, since there is no usable activity to
                // host a dialog.
                showToast(mContext, msgBundle);
            } else {
                scheduleDialogTask((BaseActivity) lastActivity, msgBundle);
            }
        }
    }

    @Override
    public void onDialogClose(DialogActions dialog) {
        // Drops the task of the closed dialog, then shows the oldest one still pending.
        final int size = mActiveTasks.size();
        if (size > 0) {
            mActiveTasks.remove(0);
        }
        handleNextDialogTask();
    }

    /**
     * Works from the front of the list. Tasks whose activity is stopped are dropped, and the loop
     * ends at the first dialog shown.
     */
    private void handleNextDialogTask() {
        while (mActiveTasks.size() > 0) {
            final ShowDialogTask task = mActiveTasks.get(0);
            // The message of a dropped task is lost rather than shown as a toast.
            if (task.show()) {
                break;
            } else {
                mActiveTasks.remove(0);
            }
        }
    }

    private void scheduleDialogTask(BaseActivity a, Bundle message) {
        // An empty list means no dialog is up, so the new one is shown at once; otherwise it
        // waits. For example, three messages in a row show the first and queue two, and closing
        // the first shows the second.
        if (mActiveTasks.isEmpty()) {
            mActiveTasks.add(new ShowDialogTask(a, message));
            handleNextDialogTask();
        } else {
            mActiveTasks.add(new ShowDialogTask(a, message));
        }
    }

    private void showDialog(FragmentActivity lastActivity, Bundle msgPage) {
        FragmentManager fMgr = lastActivity.getSupportFragmentManager();
        // Any dialog already under the shared tag is dismissed first, so an activity holds one
        // message dialog at a time.
        DialogFragment dlgMsg = (DialogFragment) fMgr.findFragmentByTag(FR_TAG_DIALOG);
        if (dlgMsg != null)
            dlgMsg.dismiss();
        dlgMsg = DialogActions.newInstance(msgPage);
        ((DialogActions) dlgMsg).setOnDialogCloseListener(this);
        dlgMsg.show(fMgr, FR_TAG_DIALOG);
    }

    private void showToast(Context ctx, Bundle page) {
        final String msg = page.getString("message");
        // A bundle without text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            final Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private class ShowDialogTask {
        private final BaseActivity activity;
        private final Bundle message;

        public ShowDialogTask(BaseActivity activity, Bundle message) {
            this.activity = activity;
            this.message = message;
        }

        public boolean show() {
            boolean res = false;
            // Shows only when the activity has not stopped; false tells the caller to drop this
            // task.
            if (activity != null && !activity.isActivityStopped()) {
                showDialog(activity, message);
                res = true;
            }
            return res;
        }
    }
}
