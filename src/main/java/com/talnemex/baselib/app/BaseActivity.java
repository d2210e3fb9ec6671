/*
 * Base activity that forwards each lifecycle callback, state save and back press to the
 * application object, tracks whether it is stopped, and routes fragment, dialog and message work
 * through one fragment manager. The stopped and transactions-allowed flags change in onStart and
 * onStop. While the activity is stopped, showMessage, showDialog and setContainerFragment do
 * nothing. Only one dialog is kept at a time, under FR_TAG_DIALOG, and each new dialog or message
 * first dismisses the previous one. Menu items that carry an intent, and subclasses, send intents
 * through the application's local broadcast manager.
 */
package com.talnemex.baselib.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnemex.actionbarcompat.ActionBarFragmentActivity;
import com.talnemex.baselib.R;
import com.talnemex.baselib.activity.ActivityUtils;
import com.talnemex.baselib.activity.OnShowMessageListener;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.ParcelUtil;
import com.talnemex.tv.fragments.dialogs.DialogMessageActivity;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public abstract class BaseActivity extends ActionBarFragmentActivity implements DialogInterface.OnClickListener, OnShowMessageListener, IBaseActivity {

    private static final String TAG = "BaseActivity";
    private final ApplicationBase mApplication = ApplicationBase.getInstance();
    public static final String FR_TAG_PROGRESS = "frProgress";
    public static final String FR_TAG_DIALOG = "frDialog";

    protected Thread mUiThread;

    protected FragmentManager mFrManager;
    private boolean mStopped = false;
    private boolean mFragmentTransactionsAllowed = true;
    
    /**
     * Starts as an empty reference so get() returns null and the field needs no null check. The
     * setter holds the listener only weakly, so the caller must keep its own strong reference to
     * it.
     */
    private Reference<OnUserInteractionListener> mUserInteractionListener = new SoftReference<OnUserInteractionListener>(null);

    public interface OnUserInteractionListener{
        public void onUserInteraction(IBaseActivity baseActivity);
    }

    public void setOnUserInteractionListener(OnUserInteractionListener listener){
        mUserInteractionListener = new WeakReference<OnUserInteractionListener>(listener);
    }
    
    protected abstract void addNoUiFragments(FragmentManager fm);

    protected abstract void addUiFragments(FragmentManager fm);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate so the field is already set for anything that runs during
        // the superclass's creation.
        mFrManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        mUiThread = Thread.currentThread();
        ParcelUtil.setClassLoader(getClassLoader());
        ApplicationBase.getInstance().applyLanguage(getResources());
        // Fragments are added only on a fresh start. On re-creation the fragment manager restores
        // them, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            addUiFragments(mFrManager);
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
        // Transactions are allowed again before super.onStart and forbidden before super.onStop,
        // so no container change is committed after the state has been saved.
        mFragmentTransactionsAllowed = true;
        super.onStart();
        mStopped = false;
        mApplication.dispatchActivityStartedCompat(this);
    }
    
    @Override
    protected void onStop() {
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
    
    @Override
    public void showMessage(String message, boolean isBlocking) {
        // Messages that arrive while the activity is stopped are dropped, not queued. An empty or
        // null message is replaced by the cannot_open_channel string.
        if (!mStopped) {
            dismissOldDialog();
            LogTv.d(TAG, "on message recieved - " + message);
            if(TextUtils.isEmpty(message)){
                message = getString(R.string.cannot_open_channel);
            }
            if (isBlocking) {
                // A blocking message goes to a dialog built from the app name, the message, the OK
                // label and the app icon. Other messages become a centred long toast on the
                // application context.
                Bundle bundle = new Bundle();
                bundle.putInt("t", R.string.app_name);
                bundle.putString("m", message);
                bundle.putInt("b1", android.R.string.ok);
                bundle.putInt("i", R.drawable.icon);
                DialogMessageActivity.show(bundle, mFrManager);
            } else {
                Toast message_toast = Toast.makeText(mApplication, message, Toast.LENGTH_LONG);
                message_toast.setGravity(Gravity.CENTER, 0, 0);
                message_toast.show();
            }
        }
    }
    
    public void setContainerFragment(Bundle args, String name, int container) {
        BaseFragment fragment = ApplicationBase.getSupportFragment(name, this, args);
        setContainerFragment(fragment, name, container);
    }

    /**
     * A null fragment removes whatever is in the container, without animation. A non-null fragment
     * replaces it under the tag name. If the container is empty and the fragment is null, nothing
     * is committed.
     */
    public void setContainerFragment(BaseFragment fragment, String name, int container) {
        if (!mFragmentTransactionsAllowed) {
            return;
        }
        Fragment old = mFrManager.findFragmentById(container);
        if (old != null || fragment != null) {
            LogTv.d(TAG, "set container. Tag - " + name + ". old fragment - " + old);
            FragmentTransaction frTr = mFrManager.beginTransaction();
            if (fragment == null) {
                frTr.remove(old);
                frTr.setTransition(FragmentTransaction.TRANSIT_NONE);
            } else {
                frTr.replace(container, fragment, name);
                frTr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            frTr.commit();
        }
    }
    
    public <T> T findFragmentById(int id, Class<T> clazz) {
        return ActivityUtils.findFragmentById(mFrManager, id, clazz);
    }
    
    public <T> T findFragmentByTag(String tag, Class<T> clazz) {
        return ActivityUtils.findFragmentByTag(mFrManager, tag, clazz);
    }

    /**
     * Returns true only when the dialog was shown. A stopped activity or a null dialog gives
     * false, though a null dialog still dismisses the current one.
     */
    public boolean showDialog(DialogFragment dialogFragment) {
        if (!mStopped) {
            dismissOldDialog();
            if (dialogFragment != null) {
                dialogFragment.show(mFrManager, FR_TAG_DIALOG);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUserInteraction() {
    	super.onUserInteraction();
    	dispatchOnUserInteractionListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with an attached intent is consumed here by broadcasting that intent locally.
        // All other items fall through to the default handling.
        Intent intent = item.getIntent();
        if (intent != null) {
            sendLocalBroadcast(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons act as back only while a fragment tagged FR_TAG_PROGRESS is present.
        Fragment old = mFrManager.findFragmentByTag(FR_TAG_PROGRESS);
        if (old != null) {
            onBackPressed();
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	mApplication.dispatchActivityBackPressedCompat(this);
    }

    @Override
    public boolean isActivityStopped() {
        return mStopped;
    }

    /**
     * Sends the save event to the application without calling super.onSaveInstanceState, for
     * subclasses that want to skip the framework's state saving.
     */
    protected void doNotSaveInstanceState(Bundle outState) {
    	mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
    }

    protected void dismissOldDialog() {
        // Assumes any fragment under FR_TAG_DIALOG is a DialogFragment; the cast below fails
        // otherwise.
        Fragment old = mFrManager.findFragmentByTag(FR_TAG_DIALOG);
        if (old != null) {
        	((DialogFragment)old).dismiss();
            mFrManager.beginTransaction().detach(old).commit();
        }
    }
    
    private void dispatchOnUserInteractionListener(IBaseActivity baseActivity){
    	OnUserInteractionListener listener = mUserInteractionListener.get();
    	if(listener!=null){
    		listener.onUserInteraction(baseActivity);
    	}
    }

    protected void sendLocalBroadcast(Intent intent) {
        ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
    }


}
