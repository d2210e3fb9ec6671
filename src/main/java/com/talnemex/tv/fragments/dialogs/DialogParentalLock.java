/*
 * Sets or clears a parental-lock password kept as a plain string preference, and shows the outcome
 * in a second instance of the same class. With no message id in the arguments it asks for a
 * password: if none is stored, any non-empty entry becomes the password; if one is stored,
 * entering it again removes it. With a message id it shows only that text and a close button,
 * which, when the lock state changed, resets the account, broadcasts an account request and
 * notifies the activity. lockIsActive reads the same preference.
 */
package com.talnemex.tv.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.app.ApplicationInit;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.tv.fragments.dialogs.BaseDialog;

public class DialogParentalLock extends BaseDialog implements DialogInterface.OnClickListener {

    private static final String PREF_KEY_PASSWORD =
            "newChannelId";
    private static final String TAG_OK =
            "MSG_OK";
    private static final String KEY_MSG =
            "m";
    private static final String KEY_UPDATE =
            "u";

    private TextView mTextInput;
    private String mPassword;

    public static final DialogParentalLock newInstance() {

        return new DialogParentalLock();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = null;
        final Activity owner = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle(R.string.parental_lock);

        final Bundle args = getArguments();
        // A message id of 0, or no arguments at all, selects password mode; showMessage always
        // passes a real resource id, which is never 0.
        final int idMsg = (args == null) ? 0 : args.getInt(KEY_MSG);

        if (idMsg == 0) {

            final View view = owner.getLayoutInflater().inflate(R.layout.dialog_password, null);
            mTextInput = (TextView) view.findViewById(R.id.password_edit);
            TextView label = (TextView) view.findViewById(R.id.password_label);

            mPassword = PreferenceUtil.getString(PREF_KEY_PASSWORD, null);

            // An empty stored string counts as no password; a null mPassword tells onClick to set
            // rather than check.
            if (TextUtils.isEmpty(mPassword)) {

                mPassword = null;
                label.setText(R.string.set_parental_lock);
            } else {

                label.setText(R.string.reset_parental_lock);
            }

            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, this);
            dialog = builder.create();
            // Asks for the keyboard to show when the window appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {

            builder.setMessage(idMsg);
            // Only messages that report a state change get this as their click listener, so only
            // they reach the account-refresh branch in onClick; the others just close.
            builder.setNeutralButton(R.string.close, (args.getBoolean(KEY_UPDATE)) ? this : null);
            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public void onClick(
            DialogInterface dlg,
            int btn) {

        // The positive button exists only in password mode, so mTextInput is set whenever this
        // branch runs.
        if (btn == Dialog.BUTTON_POSITIVE) {

            ((Dialog) dlg).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            CharSequence input = mTextInput.getText();

            if (mPassword == null) {

                // An empty entry when setting saves nothing and shows no message; the dialog just
                // closes.
                if (!TextUtils.isEmpty(input)) {

                    PreferenceUtil.setString(PREF_KEY_PASSWORD, input.toString());
                    showMessage(R.string.parental_lock_enabled, true);
                }
            } else if (TextUtils.equals(mPassword, input)) {

                // A matching entry disables the lock.
                mPassword = null;
                PreferenceUtil.removeKey(PREF_KEY_PASSWORD);
                showMessage(R.string.parental_lock_disabled, true);
            } else {

                // On a wrong password the lock stays, and the message carries no update flag, so
                // closing it refreshes nothing.
                showMessage(R.string.parental_lock_password_bad, false);
            }
        } else {

            // Reached from the close button of a state-change message; the account is cleared so
            // the broadcast below requests it again with forceDwnl and applnch set.
            ApplicationInit.setAccount(null);
            Application.getInstance().FillParams();

            final Activity owner = getActivity();
            final Intent req = new Intent(".request_account");
            req.putExtra("forceDwnl", true);
            req.putExtra("applnch", true);

            LocalBroadcastManager.getInstance(owner).sendBroadcast(req);

            // An activity that does not implement OnParentalLockChangedListener, or any error from
            // the call, is ignored.
            try {
                ((OnParentalLockChangedListener) owner).onParentalLockChanged();
            } catch (Throwable e) {}
        }
    }

    public static boolean lockIsActive() {

        // Same emptiness rule as onCreateDialog, so an empty stored string means no lock.
        return !TextUtils.isEmpty(PreferenceUtil.getString(PREF_KEY_PASSWORD, null));
    }

    private void showMessage(int idMsg, boolean updateState) {

        final Bundle args = new Bundle(2);
        args.putInt(KEY_MSG, idMsg);

        if (updateState)
            args.putBoolean(KEY_UPDATE, true);

        final DialogParentalLock msg = new DialogParentalLock();
        msg.setArguments(args);
        // Shown through the same fragment manager as this dialog, under TAG_OK.
        msg.show(getFragmentManager(), TAG_OK);
    }

    public interface OnParentalLockChangedListener {

        public void onParentalLockChanged();
    }
}
