/*
 * Shows the registration preferences (email, gender and birthday) from an XML resource, with skip
 * and OK buttons that both just close the screen. While the activity is resumed it listens to its
 * shared preferences. Each change rewrites the three summaries and rechecks whether OK is enabled
 * through RegistrationUtils. On stop it calls FillParams on the application instance, whether the
 * user skipped or confirmed.
 */
package com.talnemex.app.prefs;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talnemex.R;
import com.talnemex.app.Application;

@SuppressWarnings("deprecation")
public class ActivityRegistration extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, RegistrationActivityInterface {

	/**
	 * Enabled only while RegistrationUtils.isRegistrationValid reports true; it is set at creation
	 * and again on every preference change.
	 */
	private View mOk;
	private EditTextPreference mEmail;
	private ListPreference mGender;
	private PreferencePickerBirthday mBirthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.tv_registration_preferences);
		setContentView(R.layout.activity_registration);

		findViewById(R.id.registration_button_skip).setOnClickListener(this);
		mOk = findViewById(R.id.registration_button_ok);
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
		mOk.setOnClickListener(this);

		mEmail = (EditTextPreference) findPreference(getString(R.string.preferences_email));
		mGender = (ListPreference) findPreference(getString(R.string.preferences_gender));
		mBirthday = (PreferencePickerBirthday) findPreference(getString(R.string.preferences_birthday));
		// Needs the three preference fields looked up first, and gives the summaries their initial
		// values before onResume registers the listener.
		updatePrefsUi();
	}

	@Override
	public void onClick(View v) {
		// Skip and OK both land here, so neither button reads or writes any values itself.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no change callbacks reach a paused
		// activity.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updatePrefsUi();
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Application.getInstance().FillParams();
	}

	private void updatePrefsUi() {

		Resources res = getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		final String email = RegistrationUtils.getEmailSummary(prefs, res);
		// This runs on a change to any key, so the toast reappears whenever another preference
		// changes while the stored email is invalid; an empty email shows no toast.
		if (!TextUtils.isEmpty(email) && !RegistrationUtils.isEmailValid(email))
			Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
		mEmail.setSummary(email);

		mBirthday.setSummary(RegistrationUtils.getBirthdaySumary(prefs, res, this));

		mGender.setSummary(RegistrationUtils.getGenderSummary(prefs, res));
	}
}
