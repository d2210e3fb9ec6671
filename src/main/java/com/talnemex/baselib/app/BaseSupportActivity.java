/*
 * Base activity for support-library fragments that tracks whether it is stopped and, from that,
 * whether fragment transactions may be committed. Container fragments are swapped through one
 * transaction path, and messages and dialogs share a single dialog tag so at most one is shown.
 * Menu items carrying an intent become local broadcasts. Subclasses add their UI and non-UI
 * fragments only on first creation, and every lifecycle step is forwarded to the application
 * object.
 */
package com.talnemex.baselib.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnemex.baselib.R;
import com.talnemex.baselib.activity.ActionBarFragmentSupportActivity;
import com.talnemex.baselib.activity.ActivityUtils;
import com.talnemex.baselib.activity.OnShowMessageListener;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.ParcelUtil;
import com.talnemex.tv.fragments.dialogs.DialogMessageActivity;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Projects base activity class.
 */

public abstract class BaseSupportActivity
		extends ActionBarFragmentSupportActivity
		implements
		android.content.DialogInterface.OnClickListener,
		OnShowMessageListener,
		IBaseActivity {

	public static final String FR_TAG_PROGRESS = "frProgress";
	/**
	 * The single slot for dialogs: showMessage and showDialog dismiss whatever is under this tag
	 * before showing anything new.
	 */
	public static final String FR_TAG_DIALOG = "frDialog";
	private static final String TAG = "BaseActivity";

	private final ApplicationBase mApplication = ApplicationBase.getInstance();

	protected android.support.v4.app.FragmentManager mFrManager;
	protected Thread mUiThread;
	/**
	 * Both flags are flipped in onStop and reset in onStart; transactions start out allowed.
	 */
	private boolean mStopped = false;
	private boolean mFragmentTransactionsAllowed = true;
	/**
	 * Starts as a reference to null, so dispatch does nothing until a listener is set.
	 */
	private Reference<OnUserInteractionListener> mUserInteractionListener = new SoftReference<OnUserInteractionListener>(null);


	/**
	 * Returns flag, that means fragment transaction can be performed. Shall check this flag before showing any
	 * fragments/dialogs in members that can be invoked from non-UI thread.
	 *
	 * @return true, if transactions supported
	 */
	public boolean isFragmentTransactionAlowed() {
		return mFragmentTransactionsAllowed;
	}

	public void setOnUserInteractionListener(OnUserInteractionListener userInteractionListener) {
		// Held weakly, so the caller must keep its own strong reference or the listener can be
		// collected and silently stop firing.
		mUserInteractionListener = new WeakReference<OnUserInteractionListener>(userInteractionListener);
	}

	/**
	 * Sets container (outer) fragment to main activity
	 *
	 * @param args - parameters for fragment
	 * @param tag  - fragment container tag
	 * @param id   - resource id for fragment that should be set as container.
	 */
	public void setContainerFragment(Bundle args, final String tag, final int id) {
		// If getSupportFragment returns null for the tag, the overload below removes the current
		// fragment instead.
		setContainerFragment(ApplicationBase.getSupportFragment(tag, this, args), tag, id);
	}

	@SuppressLint("CommitTransaction")
	public void setContainerFragment(BaseFragment container, final String tag, final int id) {

		// Between onStop and onStart the request is dropped without error, not queued.
		if (mFragmentTransactionsAllowed) {
			final android.support.v4.app.Fragment oldFragment = mFrManager.findFragmentById(id);
			// Three cases: both null does nothing; a null container removes the old fragment;
			// otherwise the container replaces whatever sits in id.
			if (oldFragment != null || container != null) {
				LogTv.d(BaseSupportActivity.this, "set container. Tag - ", tag, ". old fragment - ", oldFragment);
				android.support.v4.app.FragmentTransaction ft = mFrManager.beginTransaction();
				if (container == null) {
					ft.remove(oldFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				} else {
					ft.replace(id, container, tag);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				}
				ft.commit();
			}
		}
	}

	public <T> T findFragmentById(int id, Class<T> clall) {
		return ActivityUtils.findFragmentById(mFrManager, id, clall);
	}

	public <T> T findFragmentByTag(String tag, Class<T> clall) {
		return ActivityUtils.findFragmentByTag(mFrManager, tag, clall);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		dispatchOnUserInteractionListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent itemIntent = item.getIntent();
		boolean isHandled;
		// Intent-carrying items are broadcast locally and reported handled without reaching super.
		if (itemIntent != null) {
			sendLocalBroadcast(itemIntent);
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);

		}
		return isHandled;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any dialog button counts as back only while a progress fragment exists; which is
		// ignored.
		Fragment frProgress = mFrManager.findFragmentByTag(FR_TAG_PROGRESS);
		if (frProgress != null) {
            /* on cancel dialog - should be treated as back pressed for this
			* dialog type only!
            */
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
		// Assigned before super.onCreate so it is already set for any callback running inside it.
		mFrManager = getSupportFragmentManager();
		super.onCreate(savedInstanceState);
		mUiThread = Thread.currentThread();
		ParcelUtil.setClassLoader(getClassLoader());
		ApplicationBase.getInstance().applyLanguage(getResources());
		// On recreation the fragment manager restores existing fragments, so adding them again
		// would create duplicates.
		if (savedInstanceState == null) {
			/** init ui */
			addUiFragments(mFrManager);
			addNoUiFragments(mFrManager);
		}
		mApplication.dispatchActivityCreatedCompat(this, savedInstanceState);
	}

	protected abstract void addUiFragments(android.support.v4.app.FragmentManager frManager);

	protected abstract void addNoUiFragments(android.support.v4.app.FragmentManager frManager);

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

	@SuppressLint("CommitTransaction")
	@Override
	protected void onResume() {
		super.onResume();
		mApplication.dispatchActivityResumedCompat(this);
	}

	@Override
	protected void onStart() {
		// Set before super.onStart so fragment callbacks running inside it may already commit
		// transactions.
		mFragmentTransactionsAllowed = true;
		mFrManager = getSupportFragmentManager();
		super.onStart();
		mStopped = false;
		mApplication.dispatchActivityStartedCompat(this);
	}

	@Override
	protected void onStop() {
		// Cleared before super.onStop so code running during the stop sees transactions as
		// disallowed.
		mStopped = true;
		mFragmentTransactionsAllowed = false;
		super.onStop();
		mApplication.dispatchActivityStoppedCompat(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
		mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
	}

	/**
	 * shows non-blocking (toast) or blocking (dialog) message.
	 *
	 * @param message  - message to show
	 * @param blocking - if true - creates dialog, if false - toast
	 */
	@Override
	public void showMessage(String message, boolean blocking) {
		// While stopped, messages are dropped rather than queued.
		if (!mStopped) {
			dismissOldDialog();
			LogTv.d(TAG, "on message recieved - " + message);
			// A null or empty message is replaced by the cannot_open_channel text.
			if (TextUtils.isEmpty(message)) {
				message = this.getString(R.string.cannot_open_channel);
			}
			if (blocking) {
				// The bundle carries the app name, the message, the OK label and the icon
				// resource.
				Bundle args = new Bundle();
				args.putInt("t", R.string.app_name);
				args.putString("m", message);
				args.putInt("b1", android.R.string.ok);
				args.putInt("i", R.drawable.icon);
				DialogMessageActivity.show(args, mFrManager);
			} else {
				// Uses the application context, so the toast holds no reference to this activity.
				Toast toast = Toast.makeText(mApplication, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Helper method to show dialog fragments
	 *
	 * @param dlg - dialog to show. if null, returns false.
	 * @return true id dialog shown, or false otherwise
	 */
	public boolean showDialog(DialogFragment dlg) {
		// Returns false when stopped or when dlg is null; a null dlg still dismisses the old
		// dialog if not stopped.
		boolean result = false;
		if (!mStopped) {
			dismissOldDialog();
			if (dlg != null) {
				dlg.show(mFrManager, FR_TAG_DIALOG);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean isActivityStopped() {
		return mStopped;
	}

	/**
	 * Forwards to the application without calling super, so a subclass can call this from
	 * onSaveInstanceState to skip the framework's save.
	 */
	protected void doNotSaveInstanceState(Bundle outState) {
		mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
	}

	/**
	 * Dismisses old dialog fragment
	 */
	public void dismissOldDialog() {
		Fragment oldDlg = mFrManager.findFragmentByTag(FR_TAG_DIALOG);
		if (oldDlg != null) {
			((DialogFragment) oldDlg).dismiss();
			mFrManager.beginTransaction().detach(oldDlg).commit();
		}
	}

	private void dispatchOnUserInteractionListener(BaseSupportActivity baseActivity) {
		// Null if no listener was ever set or the weak reference was cleared.
		OnUserInteractionListener listener = mUserInteractionListener.get();
		if (listener != null) {
			listener.onUserInteraction(baseActivity);
		}
	}

	protected void sendLocalBroadcast(Intent intent) {
		mApplication.getLocalBroadcastManager().sendBroadcast(intent);
	}

	public interface OnUserInteractionListener {
		void onUserInteraction(BaseSupportActivity activity);
	}

}
