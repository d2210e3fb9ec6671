/*
 * Hosts the registration preferences fragment between a skip button and an OK button. OK is
 * enabled only while RegistrationUtils reports the entered data as valid, and it is re-checked
 * whenever a shared-preference change callback arrives. Whichever button is clicked, the same
 * ".main_launcher" local broadcast is sent, and each pause calls fillParams.
 */
package com.talnemex.baselib.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.app.prefs.RegistrationActivityInterface;
import com.talnemex.app.prefs.RegistrationFragmentV11;
import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityRegistrationV11 extends Activity implements
		android.view.View.OnClickListener,
		android.content.SharedPreferences.OnSharedPreferenceChangeListener,
		RegistrationActivityInterface {
	private View mOk;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home, closes the activity.
		finish();
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		// replace() keeps a single registration fragment in the container even when the activity
		// is recreated with a restored fragment.
		getFragmentManager().beginTransaction()
				.replace(R.id.registration_container, new RegistrationFragmentV11()).commit();
		findViewById(R.id.registration_button_skip).setOnClickListener(this);
		findViewById(R.id.registration_button_ok).setOnClickListener(this);
		mOk = findViewById(R.id.registration_button_ok);
		// Sets the initial enabled state; later updates come from onSharedPreferenceChanged.
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
		mOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(".main_launcher"));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ApplicationBase.getInstance().fillParams();
	}
}
