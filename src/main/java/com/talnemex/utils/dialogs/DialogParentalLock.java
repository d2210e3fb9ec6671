/*
 * Shows a parental-lock dialog that sets a password when none is stored, or clears the lock when
 * the stored password is typed again. A wrong entry opens a second instance that only shows an
 * error message. show reads the stored password into mPassword and builds mTextInput, and onClick
 * reads both, so a click is only handled correctly after show has built the input variant. After
 * the OK click, a listener is notified: the explicit listener if set, otherwise the activity if it
 * implements the interface, otherwise the first visible fragment that does.
 */
package com.talnemex.utils.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnemex.baselib.R;
import com.talnemex.utils.PreferenceUtil;

public class DialogParentalLock implements DialogInterface.OnClickListener {
	/**
	 * Null means no lock is set; otherwise it holds the stored password as read when the dialog
	 * opened.
	 */
	private String mPassword;

	private TextView mTextInput;
	private Activity mParent;
	private OnParentalLockChangedListener mListener;
	private static final String PREF_KEY_PASSWORD = "newChannelId";

	public void show(Activity parentActivity) {
		show(parentActivity, 0);

	}

	public interface OnParentalLockChangedListener {
		void onParentalLockChanged();
	}

	public void setOnParentalLockChangedListener(OnParentalLockChangedListener listener) {
		mListener = listener;
	}

	/**
	 * An idMsg of 0 builds the password-input dialog; any other value is a string resource shown
	 * as a plain message with a Close button, as used for the bad-password notice.
	 */
	private void show(Activity parentActivity, int idMsg) {
		mParent = parentActivity;

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(R.string.parental_lock);

		Dialog dlg;

		if (idMsg == 0) {
			Context ctx = new ContextThemeWrapper(parentActivity, R.style.SpbDialog);
			View inputView = View.inflate(ctx, R.layout.dialog_password, null);
			mTextInput = (TextView) inputView.findViewById(R.id.password_edit);
			TextView tvLabel = (TextView) inputView.findViewById(R.id.password_label);

			mPassword = PreferenceUtil.getString(PREF_KEY_PASSWORD, null);
			// An empty stored value is turned into null, so onClick's single null check covers
			// both a missing and an empty key.
			if (TextUtils.isEmpty(mPassword)) {
				mPassword = null;
				tvLabel.setText(R.string.set_parental_lock);
			} else {
				tvLabel.setText(R.string.reset_parental_lock);
			}

			builder.setView(inputView);
			builder.setPositiveButton(android.R.string.ok, this);

			dlg = builder.create();
			Window dialogWindow = dlg.getWindow();
			// Opens the keyboard together with the dialog so the password can be typed at once.
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		} else {
			builder.setMessage(idMsg);

			builder.setNeutralButton(R.string.close, null);

			dlg = builder.create();
		}
		dlg.show();
	}

	@Override
	public void onClick(DialogInterface dlg, int btn) {
		if (btn == AlertDialog.BUTTON_POSITIVE) {
			Window dialogWindow = ((Dialog) dlg).getWindow();
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			CharSequence val = mTextInput.getText();
			// No lock yet: a non-empty entry becomes the new password, while an empty entry leaves
			// the lock off.
			if (mPassword == null) {
				if (!TextUtils.isEmpty(val)) {
					PreferenceUtil.setString(PREF_KEY_PASSWORD, val.toString());
				}
			} else if (TextUtils.equals(mPassword, val)) {
				mPassword = null;
				PreferenceUtil.removeKey(PREF_KEY_PASSWORD);
			} else {
				showMessage(R.string.parental_lock_password_bad);
			}
		}
		// Notification runs after the OK click in every case, including a wrong password, so
		// listeners should re-check lockIsActive rather than assume the lock changed.
		try {
			if (mListener != null)
				mListener.onParentalLockChanged();
			else if (mParent != null) {
				if (mParent instanceof OnParentalLockChangedListener)
					((OnParentalLockChangedListener) mParent).onParentalLockChanged();
				else if (mParent instanceof FragmentActivity) {
					// notify only the first visible fragment that listens for lock changes
					for (Fragment fragment : ((FragmentActivity) mParent).getSupportFragmentManager().getFragments()) {
						if (fragment.isVisible() && fragment instanceof OnParentalLockChangedListener) {
							((OnParentalLockChangedListener) fragment).onParentalLockChanged();
							break;
						}
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * The lock counts as active whenever a non-empty value is stored under the key.
	 */
	public static boolean lockIsActive() {
		return !TextUtils.isEmpty(PreferenceUtil.getString(PREF_KEY_PASSWORD, null));
	}

	/**
	 * A fresh instance shows the message, leaving this instance's fields untouched; its Close
	 * button has no listener, so closing it triggers no notification.
	 */
	private void showMessage(int id) {
		(new DialogParentalLock()).show(mParent, id);
	}
}
