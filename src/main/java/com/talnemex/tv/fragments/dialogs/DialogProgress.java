/*
 * Shows a frameless loading dialog that the user cannot cancel and that closes itself once a
 * deadline passes. The deadline is fixed once in onCreate as uptime plus the timeout from the
 * arguments, 15000 ms by default, and it survives recreation through the saved state. onResume
 * schedules the dismissal and onPause removes it, and any resume after the first one dismisses the
 * dialog at once.
 */
package com.talnemex.tv.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import com.talnemex.R;
import com.talnemex.tv.fragments.dialogs.BaseDialog;

public class DialogProgress extends BaseDialog {

    private static final String KEY_FINISH_TIME = "finishTime";

    public static final String TIMEOUT_MS = "timeout";

    private Handler mHandler;
    /**
     * Absolute time on the SystemClock.uptimeMillis clock, the same base that Handler.postAtTime
     * uses.
     */
    private long mFinishTime;
    /**
     * Lets the first onResume wait for the deadline; later resumes of the same instance close the
     * dialog.
     */
    private boolean mFirstResume;

    private static final int DEFAULT_TIMEOUT_MS = 15000;

    public static final DialogProgress newInstance(Bundle args) {

        final DialogProgress dialog = new DialogProgress();
        dialog.setArguments(args);
        // setCancelable(false) blocks cancelling by back key or outside touch, so only the timer
        // or an explicit dismiss closes it.
        dialog.setCancelable(false);

        return dialog;
    }

    public static final DialogProgress newInstance(int timeoutMs) {

        final Bundle args = new Bundle();
        args.putInt(TIMEOUT_MS, timeoutMs);

        return newInstance(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        setStyle(STYLE_NO_FRAME, R.style.TvTheme);

        if (savedInstanceState != null) {
            // A recreated instance keeps its original deadline; the default applies only if the
            // key is missing.
            mFinishTime = savedInstanceState.getLong(KEY_FINISH_TIME, SystemClock.uptimeMillis()
                    + DEFAULT_TIMEOUT_MS);
        } else {
            int timeout = DEFAULT_TIMEOUT_MS;
            Bundle args = getArguments();
            if (args != null) {
                timeout = args.getInt(TIMEOUT_MS, DEFAULT_TIMEOUT_MS);
            }

            // Example: a 15000 ms timeout at uptime 100000 gives a deadline of 115000.
            mFinishTime = SystemClock.uptimeMillis() + timeout;
        }

        mFirstResume = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity aa = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(aa);
        final LayoutInflater inflater = aa.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.loading_dialog, null);
        builder.setView(layout);

        return builder.create();
    }

    @Override
    public void onPause() {

        // Removes the pending dismissal while paused; onResume posts it again.
        mHandler.removeCallbacks(mHide);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (mFirstResume) {
            mFirstResume = false;
        } else {
            // Coming back from a pause dismisses right away, whatever the deadline.
            mHandler.post(mHide);
        }

        // A deadline already passed, for instance while the dialog was paused, dismisses at once;
        // otherwise the dismissal waits until the deadline.
        if (mFinishTime <= SystemClock.uptimeMillis()) {
            mHandler.post(mHide);
        } else {
            mHandler.postAtTime(mHide, mFinishTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putLong(KEY_FINISH_TIME, mFinishTime);
    }

    private final Runnable mHide = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };
}
