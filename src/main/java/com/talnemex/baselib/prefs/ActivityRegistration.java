/*
 * Registration screen built from a preference XML, with Skip and OK buttons below it. The OK
 * button is enabled only while RegistrationUtils judges the stored registration valid. Every
 * preference change refreshes the email, birthday and gender summaries and re-checks OK. The
 * change listener lives only between onResume and onPause. On pause the application's params are
 * refilled from the saved values.
 */
package com.talnemex.baselib.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;

public class ActivityRegistration extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RegistrationActivityInterface {

	private EditTextPreference mEmail;
	private ListPreference	   mGender;
	private PreferencePickerBirthday mBirthday;
	private View mOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.tv_registration_preferences);
		setContentView(R.layout.activity_registration);
		// Skip and OK share one handler, so both send the same broadcast.
		findViewById(R.id.registration_button_skip).setOnClickListener(this);
		mOk = findViewById(R.id.registration_button_ok);
		// The first check runs before any listener exists, so OK starts in the right state after
		// recreation.
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
		mOk.setOnClickListener(this);
		
		mEmail = (EditTextPreference) findPreference(getString(R.string.preferences_email));
		mGender = (ListPreference) findPreference(getString(R.string.preferences_gender));
		mBirthday = (PreferencePickerBirthday) findPreference(getString(R.string.preferences_birthday));
		
		updatePrefsUi();
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; both buttons send the local ".main_launcher" broadcast, and
		// some other code must be listening for it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(".main_launcher"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Runs after unregistering, so edits made on this screen reach the application when it is
		// left.
		ApplicationBase.getInstance().fillParams();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any changed key, not just the email, re-runs the summaries, so the invalid-email toast
		// repeats on each change while the address is bad.
		updatePrefsUi();
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
	}

	private void updatePrefsUi() {
		Resources res = getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String email = RegistrationUtils.getEmailSummary(prefs, res);
		// An empty email gives no toast; only a non-empty, invalid one does.
		if(!TextUtils.isEmpty(email) && !RegistrationUtils.isEmailValid(email)) {
			Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
		}
		mEmail.setSummary(email);
		mBirthday.setSummary(RegistrationUtils.getBirthdaySumaryString(prefs, res));
		mGender.setSummary(RegistrationUtils.getGenderSummary(prefs, res));
	}
}
