/*
 * A preference fragment that shows the same registration preferences as ActivityRegistration, for
 * the V11 activity. While resumed it listens to its shared preferences. Each change rewrites the
 * email, birthday and gender summaries, then is forwarded to the host activity if that activity
 * implements the listener interface. A non-empty invalid email triggers a short toast.
 */
package com.talnemex.app.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talnemex.R;
import com.talnemex.baselib.prefs.RegistrationUtils;

public class RegistrationFragmentV11 extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "RegistrationFragment";
	private EditTextPreference mEmail;
	private ListPreference mGender;
	private PreferencePickerBirthday mBirthday;
	private SharedPreferences.OnSharedPreferenceChangeListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that doesn't implement the listener only gets a log line; mListener stays
			// null and changes are not forwarded.
			mListener = (SharedPreferences.OnSharedPreferenceChangeListener) activity;
		} catch (ClassCastException e) {
			Log.i(TAG, activity.toString() + " should implement OnSharedPreferenceChangeListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.tv_registration_preferences);
		mEmail = (EditTextPreference) findPreference(getString(R.string.preferences_email));
		mGender = (ListPreference) findPreference(getString(R.string.preferences_gender));
		mBirthday = (PreferencePickerBirthday) findPreference(getString(R.string.preferences_birthday));
		// Runs before onResume registers the listener, so it gives the summaries their initial
		// values.
		updatePrefsUi();
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The summaries are refreshed before forwarding, so the host is told of the change after
		// the fragment's UI already shows it.
		updatePrefsUi();
		if (mListener != null)
			mListener.onSharedPreferenceChanged(sharedPreferences, key);

	}

	private void updatePrefsUi() {

		Resources res = getResources();
		Activity activity = getActivity();
		// Relies on getActivity(), which is set because every caller runs while the fragment is
		// attached.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		final String email = RegistrationUtils.getEmailSummary(prefs, res);
		// Follows the same rule as the activity: an empty email passes silently, and any other
		// invalid one toasts again on every preference change.
		if (!TextUtils.isEmpty(email) && !RegistrationUtils.isEmailValid(email))
			Toast.makeText(activity, R.string.invalid_email, Toast.LENGTH_SHORT).show();
		mEmail.setSummary(email);

		mBirthday.setSummary(RegistrationUtils.getBirthdaySumary(prefs, res, activity));

		mGender.setSummary(RegistrationUtils.getGenderSummary(prefs, res));
	}

}
