package com.talnemex.baselibsupport.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.talnemex.baselib.R;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnemex.baselib.activity.OnShowMessageListener;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.IBaseActivity;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.baselibsupport.activity.ActionBarFragmentSupportActivity;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.ParcelUtil;
import com.talnemex.tv.fragments.dialogs.DialogMessageActivity;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Abstract base implementation for activity.
 * Add some predefined code snippets
 */
public abstract class BaseSupportActivity extends ActionBarFragmentSupportActivity implements
        DialogInterface.OnClickListener, OnShowMessageListener, IBaseActivity
{
    /**
     * Log tag shared by every subclass.
     */
    private static final String TAG = "BaseActivity";

    public static final String FR_TAG_DIALOG = "frDialog";
    public static final String FR_TAG_PROGRESS = "frProgress";

    protected FragmentManager mFrManager;
    protected Thread mUiThread;

    private final ApplicationSupportBase mApplication = ApplicationSupportBase.getInstance();

    private boolean mStopped = false;

    /**
     * Cleared in onStop before super.onStop, so setContainerFragment skips commits once state may
     * be saved; commit after that throws.
     */
    private boolean mFragmentTransactionsAllowed = true;

    /**
     * Starts as a reference to null, so get() works before any listener is set and the dispatch
     * needs only a listener null check.
     */
    private Reference<OnUserInteractionListener> mUserInteractionListener =
            new SoftReference<OnUserInteractionListener>(null);

    /**
     * Set on user interraction listener
     */
    public void setOnUserInteractionListener(OnUserInteractionListener listener) {
        // Held weakly: the caller must keep its own strong reference or the listener may stop
        // being called.
        mUserInteractionListener = new WeakReference<OnUserInteractionListener>(listener);
    }

    /**
     * Set or replace container fragment which placed in predefined fragment
     * container view.
     * Old fragment will be replaced by the new fragment.
     * If new fragment is null old fragment will be removed.
     * If old fragment is null new fragment will be added.
     */
    public void setContainerFragment(Bundle args, String tag, int containerId) {
        // If no fragment is built for the tag, the overload below removes the current one.
        setContainerFragment(ApplicationBase.getSupportFragment(tag, this, args), tag, containerId);
    }

    /**
     * Set or replace container fragment which placed in predefined fragment
     * container view.
     * Old fragment will be replaced by the new fragment.
     * If new fragment is null old fragment will be removed.
     * If old fragment is null new fragment will be added.
     */
    public void setContainerFragment(BaseFragment detailsFragment, String tag, int containerId) {
        // ignore if we are about to quit
        if ( mFragmentTransactionsAllowed ) {
            Fragment oldFragment = mFrManager.findFragmentById(containerId);
            // Both null means an empty container with nothing to add, so no transaction is made.
            if ( oldFragment != null || detailsFragment != null ) {
                LogTv.d(TAG, "set container. Tag - " + tag + ". old fragment - " + oldFragment);
                FragmentTransaction frTr = mFrManager.beginTransaction();
                // remove old fragment if exists
                if ( detailsFragment == null ) {
                    frTr.remove(oldFragment);
                    frTr.setTransition(FragmentTransaction.TRANSIT_NONE);
                } else {
                    frTr.replace(containerId, detailsFragment, tag);
                    frTr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                }
                // Not allowed after state loss; mFragmentTransactionsAllowed guards this.
                frTr.commit();
            }
        }
    }

    /**
     * Find fragment by container id
     * Fragment will be cast to clazz class.
     * If fragment is not instance of clazz null will be returned
     *
     * @param id not null container id
     * @param clazz not null
     * @return instance of fragment or null
     */
    public <T> T findFragmentById(int id, Class<T> clazz) {
        Fragment f = mFrManager.findFragmentById(id);
        // Returns null for a wrong type instead of throwing ClassCastException.
        if (f != null && clazz.isInstance(f)) {
            return clazz.cast(f);
        } else {
            return null;
        }
    }

    /**
     * Find fragment by tag
     * Fragment will be cast to clazz class.
     * If fragment is not instance of clazz null will be returned
     *
     * @param tag not null tag id
     * @param clazz not null
     * @return instance of fragment or null
     */
    public <T> T findFragmentByTag(String tag, Class<T> clazz) {
        Fragment f = mFrManager.findFragmentByTag(tag);
        if (f != null && clazz.isInstance(f)) {
            return clazz.cast(f);
        } else {
            return null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        dispatchOnUserInteractionListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        Intent intent = item.getIntent();
        if ( intent != null ) {
            // A menu item carrying an intent is broadcast locally and counted as handled; the
            // superclass never sees it.
            sendLocalBroadcast(intent);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Back is pressed only while the progress fragment is shown.
        Fragment fr = mFrManager.findFragmentByTag(FR_TAG_PROGRESS);
        if ( fr != null ) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // dispatchActivityBackPressed
        mApplication.dispatchActivityBackPressedCompat(this);
    }

    protected abstract void addNoUiFragments(FragmentManager frManager);
    protected abstract void addUiFragments(FragmentManager frManager);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already non-null for anything the superclass's create
        // reaches.
        mFrManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        // Static and shared: it holds the class loader of the last created activity.
        ParcelUtil.mBundleClassLoader = getClassLoader();
        mUiThread = Thread.currentThread();
        ApplicationBase.getInstance().applyLanguage(getResources());
        // On recreation the fragment manager restores fragments itself; adding them again would
        // duplicate them.
        if ( savedInstanceState == null ) {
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
        // Re-enabled before super.onStart so fragment changes made while starting can commit.
        mFragmentTransactionsAllowed = true;
        super.onStart();
        mStopped = false;
        mApplication.dispatchActivityStartedCompat(this);
    }

    @Override
    protected void onStop() {
        // Both flags are set before super.onStop, so the superclass's stop already sees the
        // activity as stopped.
        mStopped = true;
        mFragmentTransactionsAllowed = false;
        super.onStop();
        mApplication.dispatchActivityStoppedCompat(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // NOTE: put some dummy key to empty bundle, so when restoring in onCreate method
        // it can't be null
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // Runs after super, so outState already holds the superclass state and the dummy key.
        mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
    }

    /*
    * Shows passed message.
    * Any old dialog is dismissed first.
    * If isBlocking true message will be shown in a dialog.
    * If isBlocking false message will be shown in toast. Toast will be centered.
    * @see com.talnemex.baselib.activity.OnShowMessageListener#showMessage(java.lang.String, boolean)
    */
    @Override
    public void showMessage(String message, boolean isBlocking) {
        // While stopped the message is dropped, not queued.
        if ( !mStopped ) {
            dismissOldDialog();
            LogTv.d(TAG, "on message recieved - " + message);
            if ( TextUtils.isEmpty(message) )
                    message = getString(R.string.cannot_open_channel);
            if ( isBlocking ) {
                Bundle args = new Bundle();
                // Short keys are passed as-is to DialogMessageActivity.show and must match what it
                // reads.
                args.putInt("t", R.string.app_name);
                args.putString("m", message);
                args.putInt("b1", android.R.string.ok);
                args.putInt("i", R.drawable.icon);
                DialogMessageActivity.show(args, mFrManager);
            } else {
                // Built on the application context, so the toast does not hold this activity.
                Toast toast =  Toast.makeText(mApplication, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }

    /**
     * Shows passed dialog
     */
    public boolean showDialog(DialogFragment fr) {
        boolean res = false;
        if ( !mStopped ) {
            // The old dialog is dismissed even when fr is null and nothing replaces it.
            dismissOldDialog();
            if ( fr != null ) {
                // Tagged FR_TAG_DIALOG so a later dismissOldDialog finds it.
                fr.show(mFrManager, FR_TAG_DIALOG);
                res = true;
            }
        }
        return res;
    }

    @Override
    public boolean isActivityStopped() {
        return mStopped;
    }

    /**
     * Notifies the application but skips super.onSaveInstanceState, so no state is saved.
     */
    protected void doNotSaveInstanceState(Bundle outState) {
        // just dispatch saveIsntance call to application
        mApplication.dispatchActivitySaveInstanceStateCompat(this, outState);
    }

    /**
     * Dismiss and remove old dialog
     */
    protected void dismissOldDialog() {
        // Anything tagged FR_TAG_DIALOG must be a DialogFragment, or the cast throws
        // ClassCastException.
        Fragment oldDialog = mFrManager.findFragmentByTag(FR_TAG_DIALOG);
        if ( oldDialog != null ) {
            ((DialogFragment)oldDialog).dismiss();
        }
    }


    private void dispatchOnUserInteractionListener(BaseSupportActivity activity) {
        OnUserInteractionListener listener = mUserInteractionListener.get();
        if ( listener != null ) {
            listener.onUserInteraction(activity);
        }
    }

    /**
     * Send intent through local broadcast
     */
    protected void sendLocalBroadcast(Intent intent) {
        ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Listener of user interraction
     */
    public interface OnUserInteractionListener {
        void onUserInteraction(BaseSupportActivity activity);
    }
}
