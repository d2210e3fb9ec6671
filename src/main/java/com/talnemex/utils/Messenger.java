package com.talnemex.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * Class for handling different messages, alerts, etc.
 * This class used to set one common dialog or any other message handler only,
 *  so different types of messages wouldn't overlap and show one after another.
 * Also, this handler has priority of 'important' messages and someone can set priority(level of importance),
 *  so that dialogs won't be overwritten by other (less important) messages
 */
public class Messenger {
    /** All messages with PRIORITY_DEFAULT can overwrite each other */
    public static final int PRIORITY_DEFAULT = 0;

    /** Messages with PRIORITY_BLOCKER will never be overwritten by messages with lower priority */
    public static final int PRIORITY_BLOCKER = 100;

    /** Singleton instance */
    private static Messenger sInstance;

    /** Last message that was shown on the screen */
    private WeakReference<AlertDialog> mLastShownDialog;

    /** Priority of dialog that was shown the last */
    private int mLastShowDialogPriority;

    /**
     * Affordable way of getting instance of Messenger class
     * @return Instance of Messenger
     */
    public static Messenger getInstance() {
        if (sInstance == null) {
            sInstance = new Messenger();
        }
        return sInstance;
    }

    /**
     * Alert someone on the screen and handle the messages, if they should be dismissed or not
     * @param context Context to show message in
     * @return Dialog builder of AlertMessageBuilder type
     */
    @NonNull
    public AlertDialog.Builder alert(Context context) {
        return alert(context, PRIORITY_DEFAULT);
    }

    /**
     * @param context Context to show message in
     * @param priority Priority of the message
     * @return Dialog builder of AlertMessageBuilder type
     */
    @NonNull
    public AlertDialog.Builder alert(Context context, int priority) {
        // Priority is checked when show() is called, not here. Only show() applies the check;
        // creating the dialog another way bypasses it.
        return new AlertMessageBuilder(context, priority);
    }

    /**
     * Handle the message that was created last and should be showing to user at the moment.
     * We will show new message only if old one is not visible, or old one is not a blocker
     * and its priority is lower or equal to new one
     * @param messagePriority New message priority
     * @return TRUE, if new dialog could be shown
     */
    private boolean dismissCurrentAlertForNew(int messagePriority) {
        // The weak reference does not keep the dialog alive. A dialog that was collected or is
        // hidden never blocks a new one.
        if (mLastShownDialog != null) {
            AlertDialog dialog = mLastShownDialog.get();
            if (dialog != null && dialog.isShowing()) {
                // A blocker refuses every new message, even another blocker. Otherwise an equal or
                // higher priority replaces the current message.
                if (mLastShowDialogPriority == PRIORITY_BLOCKER || mLastShowDialogPriority > messagePriority)
                    return false;
                else {
                    // The old dialog is dismissed before the new one shows, so the two never
                    // overlap.
                    dialog.dismiss();
                }
            }
        }
        return true;
    }

    private void onDialogShown(AlertDialog dialog, int priority) {
        // Save last displayed dialog
        mLastShownDialog = new WeakReference<>(dialog);
        mLastShowDialogPriority = priority;
    }

    private final class AlertMessageBuilder extends AlertDialog.Builder {
        /** Priority of the message */
        private int mAlertPriority;

        /**
         * Create a new AlertMessageBuilder
         * @param context Context to show alert in
         * @param priority Priority of the messages
         */
        public AlertMessageBuilder(Context context, int priority) {
            super(context);
            mAlertPriority = priority;
        }

        /**
         * Overridden method to handle priorities of messages and display them only if needed
         * {@inheritDoc}
         */
        @Override
        public AlertDialog show() {
            // When blocked, this returns null rather than a dialog, so callers must handle null.
            if (dismissCurrentAlertForNew(mAlertPriority)) {
                AlertDialog dialog = super.show();
                // The dialog is recorded only after it has really been shown, so later checks
                // compare against what is on screen.
                onDialogShown(dialog, mAlertPriority);
                return dialog;
            }
            return null;
        }
    }
}
