/*
 * Shows a message dialog whose buttons come from a list of Action objects in the arguments, and
 * reports how it closed. A clicked action either sends its intent through LocalBroadcastManager
 * or, if it is of OK type, simply counts as handled; either way the dialog is then not treated as
 * cancelled. On detach an unhandled close is reported to the activity if it implements
 * OnDialogCloseListener, and the listener given to setOnDialogCloseListener is told in every case.
 */
package com.talnemex.tv.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.R;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.fragments.dialogs.BaseDialog;

import java.util.List;

public class DialogActions extends BaseDialog {

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ACTIONS = "actions";

    private OnDialogCloseListener mCloseListener;
    private LocalBroadcastManager mLocalBrManager;

    /**
     * Stays true unless a clicked action sends an intent or is of OK type; onDetach then tells the
     * activity the dialog closed without a result.
     */
    private boolean mIsCancel = true;

    public static final DialogActions newInstance(Bundle data) {

        final DialogActions dialog = new DialogActions();
        dialog.setArguments(data);

        return dialog;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {

        mCloseListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Kept for the click handlers, which can only run once this dialog exists.
        mLocalBrManager = LocalBroadcastManager.getInstance(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();
        builder.setTitle(args.getString(KEY_TITLE));
        builder.setMessage(args.getString(KEY_MESSAGE));

        // At most three actions are used, in the order positive, neutral, negative: four actions
        // give three buttons and the fourth is ignored. With no actions, a single close button
        // carries no action and only dismisses.
        final List<Action> actions = args.getParcelableArrayList(KEY_ACTIONS);
        final int length = (actions == null) ? 0 : actions.size();

        if (length == 0) {

            builder.setPositiveButton(R.string.close, new OnActionListener(null));
        } else {

            if (length > 0) {

                final Action action = actions.get(0);
                builder.setPositiveButton(action.mValue, new OnActionListener(action));
            }

            if (length > 1) {

                final Action action = actions.get(1);
                builder.setNeutralButton(action.mValue, new OnActionListener(action));
            }

            if (length > 2) {

                final Action action = actions.get(2);
                builder.setNegativeButton(action.mValue, new OnActionListener(action));
            }
        }

        return builder.create();
    }

    @Override
    public void onDetach() {

        // handleDialogClose runs before super.onDetach, while getActivity still returns the
        // activity.
        if (mIsCancel) {
            handleDialogClose();
        }

        super.onDetach();

        // The explicit listener hears every close, handled or not, and is cleared so it is called
        // once.
        if (mCloseListener != null) {

            mCloseListener.onDialogClose(this);
            mCloseListener = null;
        }
    }

    private void handleDialogClose() {

        final Activity activity = getActivity();

        if (activity instanceof OnDialogCloseListener) {

            final OnDialogCloseListener listener = (OnDialogCloseListener) activity;
            listener.onDialogClose(this);
        }
    }

    private class OnActionListener implements DialogInterface.OnClickListener {

        private final Action mAction;

        public OnActionListener(Action action) {

            mAction = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Every button closes the dialog first; the action-less close button does nothing more
            // and leaves mIsCancel true.
            dismiss();

            if (mAction != null) {

                final Intent intent = mAction.getIntent();
                if (intent != null) {

                    mIsCancel = false;
                    mLocalBrManager.sendBroadcast(intent);
                } else if (mAction.mType == Action.ACTION_TYPE_OK) {

                    mIsCancel = false;
                }
            }
        }

    }

    public interface OnDialogCloseListener {

        public void onDialogClose(DialogActions dialog);
    }

}
