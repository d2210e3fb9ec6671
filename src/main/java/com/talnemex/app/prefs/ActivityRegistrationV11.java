/*
 * Hosts the registration preferences in a RegistrationFragmentV11, using the same layout and two
 * buttons that both close the screen, and calls FillParams on stop. The activity registers no
 * preference listener itself. The fragment forwards each change here, and the OK button's enabled
 * state is recomputed.
 */
package com.talnemex.app.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.baselib.prefs.RegistrationUtils;

public class ActivityRegistrationV11 extends Activity implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, RegistrationActivityInterface {

	private View mOk;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);

		getFragmentManager().beginTransaction().replace(R.id.registration_container, new RegistrationFragmentV11())
				.commit();

		findViewById(R.id.registration_button_skip).setOnClickListener(this);
		findViewById(R.id.registration_button_ok).setOnClickListener(this);
		mOk = findViewById(R.id.registration_button_ok);
		// Computed from the values stored now; later updates arrive only through the callback the
		// fragment forwards.
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
		mOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		mOk.setEnabled(RegistrationUtils.isRegistrationValid(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Application.getInstance().FillParams();
	}

}
