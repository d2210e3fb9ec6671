/*
 * Shows a fixed info dialog with the privacy policy text and a single OK button, in place of the
 * standard DialogPreference dialog. Its saved state is only a flag recording whether that dialog
 * was open, and restore uses it to reopen the dialog.
 */
package com.talnemex.app.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.talnemex.R;

public class PreferencePrivacyPolicy extends DialogPreference {
	private AlertDialog dialog;
	private static final String DIALOG_SHOWN = "DIALOG_SHOWN";

	public PreferencePrivacyPolicy(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PreferencePrivacyPolicy(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.privacy_policy);
		builder.setMessage(R.string.privacy_policy_text);

		builder.setPositiveButton(android.R.string.ok, null);

		dialog = builder.create();
	}

	@Override
	protected void showDialog(Bundle state) {
		dialog.show();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			boolean isShowing = ((Bundle) state).getBoolean(DIALOG_SHOWN,
					false);
			if (isShowing)
				dialog.show();
		}
		// Passing null still makes the superclass call without handing it the Bundle, which is not
		// its own saved-state type.
		super.onRestoreInstanceState(null);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass result is dropped, and the returned Bundle replaces that state entirely.
		super.onSaveInstanceState();
		Bundle bundle = new Bundle(1);

		final boolean isShowing = dialog.isShowing();
		bundle.putBoolean(DIALOG_SHOWN, isShowing);
		if (isShowing)
			dialog.dismiss();

		return bundle;
	}
}
