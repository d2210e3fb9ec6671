/*
 * Builds the settings screen from an XML preference hierarchy, then prunes or adjusts entries
 * according to boolean and string resources: player choice, parental lock, push notifications,
 * restore-subscriptions, the language list and the registration fields. While the activity is
 * resumed it listens to shared-preference changes. Each change refreshes the registration
 * summaries, then reacts to the player, language or parental-lock key. A language or parental-lock
 * change puts the RESTART_APP extra on the activity's intent, and onPause restarts the whole app
 * when it finds that extra. mHandleChange lets this code change a preference without its own
 * listener reacting.
 */
package com.talnemex.baselib.prefs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnemex.app.prefs.PreferencePickerBirthday;
import com.talnemex.app.prefs.RegistrationActivityInterface;
import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.info.PlInfoUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.RestartHelper;
import com.talnemex.utils.Util;
import com.talnemex.utils.dialogs.DialogParentalLock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jraf.android.backport.switchwidget.SwitchPreference;

@SuppressLint("NewApi")
public class ActivityPreferences extends PreferenceActivityBase implements
		SharedPreferences.OnSharedPreferenceChangeListener, RegistrationActivityInterface,
		DialogParentalLock.OnParentalLockChangedListener, Preference.OnPreferenceClickListener {

	/**
	 * Boolean intent extra read in onPause; when it is true, leaving the screen restarts the app.
	 */
	private static final String RESTART_APP = "restart_app";

	private PreferencePickerBirthday mBirthday;
	private EditTextPreference mEmail;
	private ListPreference mGender;
	private ListPreference mPlayers = null;
	private SwitchPreference mParental = null;
	private SwitchPreference mPushNotificationsOn = null;

	/**
	 * Cleared only while onParentalLockChanged updates the switch, so onSharedPreferenceChanged
	 * ignores any change that update causes.
	 */
	private boolean mHandleChange = true;

	private String FEEDBACK_FIELD;
	private String SWITCH_PLAYER;
	private String SWITCH_LANGUAGE;
	private String SWITCH_PARENTAL_LOCK;
	private String SWITCH_PUSH_NOTIFICATIONS;
	private ListPreference mLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		// The language is applied to the resources before the XML is inflated, so titles and
		// summaries come out in the chosen language.
		ApplicationBase.getInstance().applyLanguage(res);
		addPreferencesFromResource(R.xml.tv_preferences);
		setContentView(R.layout.activity_preferences);
		setTitle(R.string.settings);
		String RESTORE_SUBSCRIBTIONS = res
				.getString(R.string.preferences_restore);
		SWITCH_PLAYER = res.getString(R.string.switch_player);
		SWITCH_LANGUAGE = res.getString(R.string.switch_language);
		SWITCH_PARENTAL_LOCK = res.getString(R.string.switch_parental_lock);
		SWITCH_PUSH_NOTIFICATIONS = res
				.getString(R.string.switch_push_notifications);
		PreferenceCategory prefApp = (PreferenceCategory) findPreference(res
				.getString(R.string.settings_general));
		mPlayers = (ListPreference) findPreference(SWITCH_PLAYER);
		PlInfoUtils.setupPlayersPreferences(ApplicationBase.getInstance(),
				mPlayers, prefApp);
		mParental = (SwitchPreference) findPreference(SWITCH_PARENTAL_LOCK);
		// When the parental feature is disabled by resource, the switch is removed and the field
		// is nulled, so the later setChecked and any other null checks skip it.
		if (mParental != null && !res.getBoolean(R.bool.parental_enabled)) {
			prefApp.removePreference(mParental);
			mParental = null;
		}
		// Push notifications count as on when the key was never stored.
		boolean pushNotificationsOn = PreferenceUtil.getBool(
				SWITCH_PUSH_NOTIFICATIONS, true);
		mPushNotificationsOn = (SwitchPreference) findPreference(SWITCH_PUSH_NOTIFICATIONS);
		PreferenceRestoreSubcribtions restore = (PreferenceRestoreSubcribtions) findPreference(RESTORE_SUBSCRIBTIONS);
		if (restore != null) {
			// Without in-app purchase the restore entry is removed; otherwise it receives this
			// activity's intent, which it copies into the purchase request it broadcasts.
			if (!res.getBoolean(R.bool.in_app_purchase)) {
				prefApp.removePreference(restore);
			} else {
				restore.setIntent(getIntent());
			}
		}
		if (mPushNotificationsOn != null) {
			mPushNotificationsOn.setChecked(pushNotificationsOn);
		}
		if (mParental != null) {
			mParental.setChecked(DialogParentalLock.lockIsActive());
		}

		String supported = res.getString(R.string.supported_languages);
		mLanguage = (ListPreference) findPreference(res
				.getString(R.string.switch_language));
		// An empty supported_languages removes the picker, and "all" keeps every entry. Any other
		// value is matched by substring against each entry value, with the device language
		// appended. Example: "en,ru" on a device set to "de" becomes "en,ru,de", so entry values
		// en, fr, de keep en and de and drop fr.
		if (!TextUtils.isEmpty(supported)) {
			CharSequence[] entries = mLanguage.getEntries();
			CharSequence[] entryValues = mLanguage.getEntryValues();
			if (!supported.equals("all")) {
				supported = supported + ","
						+ Locale.getDefault().getLanguage();
				List<CharSequence> entriesList = new ArrayList<CharSequence>(
						entries.length);
				List<CharSequence> entryValuesList = new ArrayList<CharSequence>(
						entryValues.length);
				for (int n = 0, l = entryValues.length; n < l; n++) {
					if (supported.contains(entryValues[n])) {
						entryValuesList.add(entryValues[n]);
						entriesList.add(entries[n]);
					}
				}
				mLanguage.setEntries(entriesList
						.toArray(new CharSequence[entriesList.size()]));
				mLanguage.setEntryValues(entryValuesList
						.toArray(new CharSequence[entryValuesList.size()]));
			}
			// The summary lookup walks the arrays read before filtering, so the current language's
			// label is found even if filtering dropped it; with no match the summary stays as
			// defined in XML.
			String langCode = ApplicationBase.getInstance().getLanguage();
			mLanguage.setValue(langCode);
			for (int i = 0, l = entries.length; i < l; i++) {
				if (TextUtils.equals(entryValues[i], langCode)) {
					mLanguage.setSummary(entries[i]);
					break;
				}
			}

		} else {
			prefApp.removePreference(mLanguage);
		}

		// With registration disabled the auth category is dropped and mEmail stays null, which
		// makes updatePrefsUi do nothing.
		if (!res.getBoolean(R.bool.registration_enabled)) {
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getResources()
					.getString(R.string.settings_screen));
			PreferenceCategory prefAuth = (PreferenceCategory) findPreference(res
					.getString(R.string.settings_auth));
			if (prefAuth != null)
				preferenceScreen.removePreference(prefAuth);
		} else {
			mEmail = (EditTextPreference) findPreference(res
					.getString(R.string.preferences_email));
			mGender = (ListPreference) findPreference(res
					.getString(R.string.preferences_gender));
			mBirthday = (PreferencePickerBirthday) findPreference(res
					.getString(R.string.preferences_birthday));
		}

		PackageInfo pi;
		// Any failure while reading the package info or setting the about summary is only logged
		// and leaves that summary unchanged.
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			findPreference(res.getString(R.string.preferences_about))
					.setSummary(
							res.getString(R.string.version,
									Util.getVersionName(this),
									pi.versionCode));
		} catch (Exception e) {
			LogTv.e(this, e);
		}

		Preference feedback = new Preference(this);
		feedback.setKey(FEEDBACK_FIELD);
		feedback.setTitle(res.getString(R.string.feedback));
		// The high order value places the feedback entry after the category's entries that have
		// lower order values.
		feedback.setOrder(999);
		feedback.setOnPreferenceClickListener(this);
		prefApp.addPreference(feedback);
		if (LogTv.isLogEnabled()) {
			Preference sendLog = createSendLogPreference();
			prefApp.addPreference(sendLog);
		}
		updatePrefsUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume, so preference changes made while this screen is
		// paused are not handled here.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		ApplicationBase.getInstance().fillParams();
		// fillParams runs on each pause, before any restart that the RESTART_APP extra requests.
		if (getIntent().getBooleanExtra(RESTART_APP, false)) {
			RestartHelper.restartApp(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Every handled key refreshes the registration summaries first; the key-specific reactions
		// follow.
		if (mHandleChange) {
			updatePrefsUi();
			if (SWITCH_PLAYER.equals(key)) {
				PlInfoUtils.handlePlayerPrefSelect(mPlayers);
			} else if (SWITCH_LANGUAGE.equals(key)) {
				// The stale flag is cleared, then the activity finishes and restarts itself with
				// the flag set. The extra goes on the intent object this activity holds, so the
				// onPause that follows finish() sees it and restarts the app in the new language.
				getIntent().removeExtra(RESTART_APP);
				Intent intent = getIntent();
				finish();
				intent.putExtra(RESTART_APP, true);
				startActivity(intent);
			} else if (SWITCH_PARENTAL_LOCK.equals(key)) {
				// The switch is synced with the lock's current state right after the dialog is
				// shown; the dialog reports later changes through onParentalLockChanged.
				new DialogParentalLock().show(this);
				onParentalLockChanged();
			}
		}
	}

	@Override
	public void onParentalLockChanged() {
		mHandleChange = false;
		mParental.setChecked(DialogParentalLock.lockIsActive());
		mHandleChange = true;
		// Marks the intent so the app restarts when this screen pauses.
		getIntent().putExtra(RESTART_APP, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes the activity, but every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void updatePrefsUi() {
		if (mEmail != null) {
			Resources res = getResources();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String email = RegistrationUtils.getEmailSummary(prefs, res);
			// A warning toast appears only for a non-empty email that fails validation; an empty
			// one just becomes the summary.
			if (!TextUtils.isEmpty(email)
					&& !RegistrationUtils.isEmailValid(email)) {
				Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT)
						.show();
			}
			mEmail.setSummary(email);
			mBirthday.setSummary(RegistrationUtils
					.getBirthdaySumaryString(prefs, res));
			mGender.setSummary(RegistrationUtils.getGenderSummary(prefs, res));
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		// Reports a click as handled only for the feedback entry; other entries keep their default
		// click handling.
		if (preference.getKey() == FEEDBACK_FIELD) {
			ApplicationBase.getInstance().showFeedbackView();
			handled = true;
		}
		return handled;
	}

}
