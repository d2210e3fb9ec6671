/*
 * Shows a preference screen for email, gender and birthday, keeps each field's summary in step
 * with the stored preferences, and enables the OK button only while RegistrationUtils judges the
 * stored data valid. The change listener is registered in onResume and removed in onPause, so
 * summaries and the button refresh only while the screen is in the foreground. Both buttons send
 * the same local broadcast. Every lifecycle callback is also forwarded to the application object's
 * dispatch methods.
 */
package com.talnemex.baselib.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.talnemex.baselib.R;
import com.talnemex.app.prefs.PreferencePickerBirthday;
import com.talnemex.app.prefs.RegistrationActivityInterface;
import com.talnemex.baselib.prefs.RegistrationUtils;

public class ActivityRegistration extends PreferenceActivity
		implements OnSharedPreferenceChangeListener, OnClickListener, RegistrationActivityInterface {
	/**
	 * Taken when the activity object is constructed, so an ApplicationBase instance must already
	 * exist by then.
	 */
	private final ApplicationBase mApplication = ApplicationBase.getInstance();
	private EditTextPreference mEmail;
	private PreferencePickerBirthday mBirthday;
	private ListPreference mGender;
	private View mOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.tv_registration_preferences);
		setContentView(R.layout.activity_registration);

		findViewById(R.id.registration_button_skip).setOnClickListener(this);
		mOk = findViewById(R.id.registration_button_ok);
		// The initial state comes from the stored preferences, because the change listener only
		// reacts to later edits.
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
		mOk.setOnClickListener(this);

		// These casts rely on the XML loaded above declaring each key with that exact preference
		// type; they must run after addPreferencesFromResource, and updatePrefsUi needs all three
		// set.
		mEmail = (EditTextPreference) findPreference(getString(R.string.preferences_email));
		mGender = (ListPreference) findPreference(getString(R.string.preferences_gender));
		mBirthday = (PreferencePickerBirthday) findPreference(getString(R.string.preferences_birthday));

		updatePrefsUi();
		mApplication.dispatchActivityCreatedCompat(this, savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so Skip and OK send the identical broadcast; OK merely
		// cannot be clicked while disabled.
		ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(".main_launcher"));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the registration in onResume; fillParams then runs after the listener is
		// gone.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		ApplicationBase.getInstance().fillParams();
		mApplication.dispatchActivityPausedCompat(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mApplication.dispatchActivityResumedCompat(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// The changed key is ignored: any change rebuilds all three summaries and re-checks
		// validity.
		updatePrefsUi();
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mApplication.dispatchActivityBackPressedCompat(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.dispatchActivityDestroyedCompat(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mApplication.dispatchActivityStartedCompat(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Puts a constant entry in outState before the framework saves into it, so the bundle
		// always holds at least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
		mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mApplication.dispatchActivityStoppedCompat(this);
	}

	private void updatePrefsUi() {
		Resources res = getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String email = RegistrationUtils.getEmailSummary(prefs, res);
		// An empty email passes silently. Because this runs on every preference change, an invalid
		// email shows the toast again whenever gender or birthday changes too.
		if (!TextUtils.isEmpty(email) && !RegistrationUtils.isEmailValid(email)) {
			Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();

		}
		// The summary is set even when the email is invalid, so the user still sees what was
		// typed.
		mEmail.setSummary(email);
		mBirthday.setSummary(RegistrationUtils.getBirthdaySumaryString(prefs, res));
		mGender.setSummary(RegistrationUtils.getGenderSummary(prefs, res));
	}
}
