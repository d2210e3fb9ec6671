/*
 * Reports each lifecycle step it overrides (create, start, resume, pause, stop, save state,
 * destroy and back press) to the application object, and leaves fragment setup to two abstract
 * hooks that onCreate calls in a fixed order. It dismisses whatever dialog fragment sits under
 * frDialog before showing a message or a new dialog. While a progress fragment is present, dialog
 * button clicks turn into back navigation.
 */
package com.talnemex.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.talnemex.R;
import com.talnemex.tv.fragments.behave.BaseBehaveFragment;
import com.talnemex.tv.fragments.dialogs.DialogMessageActivity;
import com.talnemex.utils.ParcelUtil;

public abstract class BaseActivity extends FragmentActivity implements DialogInterface.OnClickListener, BaseBehaveFragment.OnShowMessageListener {
	protected static final String FR_TAG_DIALOG = "frDialog";
	protected static final String FR_TAG_PROGRESS = "frProgress";

	private static final String TAG = "BaseActivity";

	private final TvApplication mApplication;
	
	protected FragmentManager mFrManager;

	public BaseActivity() {
		// The application instance must already exist when the activity is constructed, because
		// the cast and lookup happen here rather than in onCreate.
		mApplication = (TvApplication) Application.getInstance();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A dialog button press while the frProgress fragment is present counts as going back; a
		// subclass that overrides onBackPressed decides what that means.
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_PROGRESS);
		if (fr != null) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		mApplication.dispatchActivityBackPressedCompat(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the fragment hooks run, so anything they trigger that reads this static field
		// sees the current activity's class loader.
		ParcelUtil.mBundleClassLoader = getClassLoader();
		mFrManager = getSupportFragmentManager();
		// UI fragments are added before non-UI ones. Both are added before the application is told
		// the activity was created. On recreation the fragment manager restores the non-UI ones.
		addUiFragments(mFrManager);
		if (savedInstanceState == null) {
			addNoUiFragments(mFrManager);
		}
		mApplication.dispatchActivityCreatedCompat(this, savedInstanceState);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.dispatchActivityDestroyedCompat(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mApplication.dispatchActivityPausedCompat(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		mApplication.dispatchActivityResumedCompat(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mApplication.dispatchActivityStartedCompat(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mApplication.dispatchActivityStoppedCompat(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
	}
	
	@Override
	public void showMessage(String message) {
		
		dismissOldDialog();
        Log.d(TAG, "on message recieved - " + message);
        // Null or empty messages fall back to the cannot_open_channel string, so the dialog body
        // is never blank.
        if(TextUtils.isEmpty(message)) {
            message = getString(R.string.cannot_open_channel);
        }
        // The arguments hold the app name string id under t, the message under m, the ok label id
        // under b1 and the icon drawable id under i.
        Bundle args = new Bundle();
        args.putInt("t", R.string.app_name);
        args.putString("m", message);
        args.putInt("b1", android.R.string.ok);
        args.putInt("i", R.drawable.icon);
        DialogMessageActivity.show(args, mFrManager);
    }

	public void showDialog(DialogFragment dialog) {
		dismissOldDialog();
		if(dialog != null) {
		    dialog.show(mFrManager, FR_TAG_DIALOG);
		}
	}

	private void dismissOldDialog() {
		// Whatever fragment sits under frDialog must be a DialogFragment, because it is cast
		// without a check.
		Fragment oldDialog = mFrManager.findFragmentByTag(FR_TAG_DIALOG);
		if (oldDialog != null) {
			((DialogFragment) oldDialog).dismiss();
		}
	}

	protected abstract void addUiFragments(FragmentManager manager);

	protected abstract void addNoUiFragments(FragmentManager manager);

}
