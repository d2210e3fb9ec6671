/*
 * Chooses the activity's requested screen orientation for the player. It weighs the player's
 * state, whether the controls are maximized, the system auto-rotate setting and two kinds of lock.
 * Listeners on the player state and controls, the temporary lock helper's unlock callback and
 * onResume all lead to resetOrientation. That method changes nothing while a forced lock or a
 * helper lock is active, or before onResume has recorded the default orientation.
 * forceLockLandscape and disableForceLock set and lift the forced lock; lockLandscape and
 * lockPortrait set helper locks. Delayed restores run through mHandler.
 */
package com.talnemex.viewmodel.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.databinding.Observable;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.talnemex.smartphone.BR;
import com.talnemex.utils.OrientationUnlockHelper;
import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

public class OrientationController extends ContextDependentViewModel implements ContextDependentViewModel.LifecycleDependent {
    /**
     * Delay in milliseconds, given to Handler.postDelayed, before the orientation is restored
     * after the player goes idle or the helper unlocks.
     */
    private static final int ORIENTATION_RESTORE_DELAY = 1000;

    private final PlayerController mPlayerController;
    /**
     * Orientation the activity requested when first resumed; it stays UNSPECIFIED until then, and
     * while it does, resetOrientation requests nothing.
     */
    private int mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private OrientationUnlockHelper mOrientationUnlockHelper;
    /**
     * While true, resetOrientation leaves the orientation alone, so the landscape set by
     * forceLockLandscape holds.
     */
    private boolean mForceLock;
    private boolean mForceRotationEnabled = true;

    public OrientationController(@NonNull ViewModelContextDeprecated context, PlayerController playerController) {
        super(context);
        mPlayerController = playerController;
        // Any property change on the player state, not one chosen property, reruns the orientation
        // decision.
        mPlayerController.getState().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                onPlayerStateChanged();
            }
        });
        mPlayerController.getControls().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Only the maximized property matters here, because resetOrientation uses it to
                // choose between free rotation and the default orientation.
                if (propertyId == BR.maximized) {
                    resetOrientation();
                }
            }
        });
    }

    private final OrientationUnlockHelper.OrientationUnlockCallback mOrientationUnlockCallback = new OrientationUnlockHelper.OrientationUnlockCallback() {
        @Override
        public void unlock() {
            // With auto-rotate off the restore is skipped, and the orientation set for the helper
            // lock stays until resetOrientation runs for another reason.
            if (isAutorotateEnabled()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetOrientation();
                    }
                }, ORIENTATION_RESTORE_DELAY);
            }
        }
    };
    /**
     * Created on the constructing thread, whose Looper then runs the delayed restores; the
     * callback above reads this field only when unlock runs, after construction.
     */
    private final Handler mHandler = new Handler();

    public void disableForceLock() {
        // Does nothing unless a forced lock is on; otherwise it also turns off any helper lock, so
        // that lock can't keep resetOrientation from applying.
        if (mForceLock) {
            mForceLock = false;
            if (mOrientationUnlockHelper != null) {
                mOrientationUnlockHelper.disable();
            }
            resetOrientation();
        }
    }

    public void forceLockLandscape() {
        // Any temporary helper lock is turned off first, leaving mForceLock as the only lock in
        // effect.
        disableTemporaryLock();
        final Activity activity = getContext().getActivity();
        if (activity != null) {
            mForceLock = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public boolean isForceRotationEnabled() {
        return mForceRotationEnabled;
    }

    private void disableTemporaryLock() {
        if (mOrientationUnlockHelper != null) {
            mOrientationUnlockHelper.disable();
        }
    }

    private boolean isAutorotateEnabled() {
        final Activity activity = getContext().getActivity();
        // Reads the system auto-rotate setting; a missing value counts as 0, so only a stored 1
        // means enabled.
        return activity != null && Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void lockLandscape() {
        final Activity activity = getContext().getActivity();
        if (activity != null) {
            // The helper is created on first use and marked locked, which makes resetOrientation
            // skip until the helper unlocks.
            getOrientationHelper().lockLandscape();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void lockPortrait() {
        final Activity activity = getContext().getActivity();
        if (activity != null) {
            getOrientationHelper().lockPortrait();
            // With auto-rotate on, the sensor chooses between the two portrait sides; with it off,
            // USER is requested instead of following the sensor.
            if (isAutorotateEnabled()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    @Override
    public void onPause() {
        disableTemporaryLock();
    }

    @Override
    public void onResume() {
        // The default is recorded only once; if the activity's requested orientation is itself
        // UNSPECIFIED, it is read again on the next resume.
        if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            final Activity activity = getContext().getActivity();
            if (activity != null) {
                mDefaultOrientation = activity.getRequestedOrientation();
            }
        }
        resetOrientation();
    }

    /**
     * Created lazily with this class's unlock callback; disableTemporaryLock and resetOrientation
     * treat a null helper as no lock.
     */
    private OrientationUnlockHelper getOrientationHelper() {
        if (mOrientationUnlockHelper == null) {
            final FragmentActivity activity = getContext().getActivity();
            mOrientationUnlockHelper = new OrientationUnlockHelper(activity, mOrientationUnlockCallback);
        }
        return mOrientationUnlockHelper;
    }

    private void onPlayerStateChanged() {
        // Going idle restores after a delay, and any other state change applies at once. Example:
        // playback goes idle while maximized with auto-rotate on, so the USER orientation holds
        // for 1000 ms and then the default returns.
        if (mPlayerController.getState().isIdle()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetOrientation();
                }
            }, ORIENTATION_RESTORE_DELAY);
        } else {
            resetOrientation();
        }
    }

    private void resetOrientation() {
        final Activity activity = getContext().getActivity();
        if (mPlayerController == null || activity == null) {
            return;
        }

        if (!mForceLock && (mOrientationUnlockHelper == null || !mOrientationUnlockHelper.isLocked()) && mDefaultOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // Only active, maximized playback frees rotation, and only with auto-rotate on; with
            // it off this branch requests nothing and the current orientation stays.
            if (!mPlayerController.getState().isIdle() && mPlayerController.getControls().isMaximized()) {
                if (isAutorotateEnabled()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            } else {
                // When idle or not maximized, the activity returns to the orientation recorded in
                // onResume.
                activity.setRequestedOrientation(mDefaultOrientation);
            }
        }
    }

    public void setForceRotationEnabled(boolean forceRotationEnabled) {
        mForceRotationEnabled = forceRotationEnabled;
    }

    /**
     * Unlike disableForceLock, only the flag changes: no helper is turned off and no orientation
     * is applied until resetOrientation next runs.
     */
    public void setForceLockEnabled(boolean enabled) {
        mForceLock = enabled;
    }
}
