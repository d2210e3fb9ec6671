/*
 * Registration screen that hosts RegistrationFragmentV11 in a container and offers Skip and OK
 * buttons. OK is enabled only while RegistrationUtils reports the registration valid. That check
 * runs on creation and again on each preference change this listener receives. Either button ends
 * in a local broadcast with the action ".main_launcher", and Skip first has the fragment restore
 * its preferences. Pausing the screen calls fillParams on the application.
 */
package com.talnemex.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.app.prefs.RegistrationActivityInterface;
import com.talnemex.app.prefs.RegistrationFragmentV11;
import com.talnemex.baselib.prefs.RegistrationUtils;

@TargetApi(11)
public class ActivityRegistrationV11 extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        RegistrationActivityInterface{

	private View mOk;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, not only Home, closes the screen and is reported as handled.
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		// Replace removes whatever fragment the container already holds, so a recreated activity
		// keeps a single registration fragment there.
		getFragmentManager().beginTransaction().replace(R.id.registration_container, new RegistrationFragmentV11()).commit();
		findViewById(R.id.registration_button_skip).setOnClickListener(this);
		findViewById(R.id.registration_button_ok).setOnClickListener(this);
		
		mOk = findViewById(R.id.registration_button_ok);
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
		mOk.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.registration_button_skip){
			RegistrationFragmentV11 mFragment = (RegistrationFragmentV11) getFragmentManager().findFragmentById(R.id.registration_container);
			if (mFragment!=null){
				// Skip has the fragment restore its preferences before the broadcast.
				// findFragmentById returns null if no fragment sits in the container, and then the
				// restore is skipped.
				mFragment.restorePreferences();
			}
		}
		ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(".main_launcher"));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when the screen is only partly covered.
		ApplicationBase.getInstance().fillParams();
	}
}
