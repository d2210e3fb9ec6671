/*
 * Preference whose summary shows the app's version name and version code; clicking it opens
 * ActivityAbout instead of a dialog.
 */
package com.talnemex.baselib.prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.talnemex.baselib.R;
import com.talnemex.baselib.activity.ActivityAbout;
import com.talnemex.utils.Util;

import java.util.Locale;

public class PreferenceAbout extends DialogPreference  {
	private static final String TAG = "PreferenceAbout";

	public PreferenceAbout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PreferenceAbout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize() {
		String version = getContext().getResources().getString(
				R.string.version);
		// Locale.US makes the version text independent of the device locale's number formatting.
		setSummary(String.format(Locale.US, version,
				Util.getVersionName(getContext()), Util.getVersionCode(getContext())));
	}

	@Override
	protected void showDialog(Bundle state) {
		// Replaces the dialog display: no dialog appears, and the about activity is started
		// instead.
		Intent intent = new Intent(getContext(), ActivityAbout.class);
		getContext().startActivity(intent);
	}
}
