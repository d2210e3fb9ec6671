/*
 * Keeps a screen brightness between 0.02 and 1.0 and applies it to the activity window only in
 * fullscreen after the user has changed it; otherwise the window value is set to -1 so the system
 * level applies. On resume it reads the window or system brightness, and changeBrightness adds a
 * user delta unless the screen is locked or the active player is remote. A fullscreen change
 * reapplies the stored value.
 */
package com.talnemex.viewmodel.player;

import android.app.Activity;
import android.databinding.Bindable;
import android.databinding.Observable;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.view.WindowManager;

import com.talnemex.smartphone.BR;
import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

public class Brightness extends ContextDependentViewModel implements ContextDependentViewModel.LifecycleDependent {
    private static final float MIN_SYSTEM_BRIGHTNESS = 0.02f;
    /**
     * The system setting is on a 0 to 255 scale, so for example 128 becomes about 0.502.
     */
    private static final float MAX_SYSTEM_BRIGHTNESS = 255.0f;

    private final PlayerController mPlayerController;
    private boolean mOverrideDefaultBrightness = false;
    private float mBrightness = 1.0f;


    public Brightness(final ViewModelContextDeprecated context, final PlayerController playerController) {
        super(context);
        mPlayerController = playerController;
        mPlayerController.getControls().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(final Observable sender, final int propertyId) {
                if (propertyId == BR.fullscreen) {
                    setBrightnessInternal(mBrightness);
                }
            }
        });
    }

    private float getCurrentBrightness() {
        final Activity activity = getContext().getActivity();
        if (activity == null) {
            // Without an activity the result is -1, which setBrightness clamps to 0.02.
            return -1.0f;
        }
        float result = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window has no brightness of its own, so the system
        // setting is read. If that setting is missing, the result stays negative and is later
        // clamped to 0.02.
        if (result < 0.0f) {
            try {
                result = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / MAX_SYSTEM_BRIGHTNESS;
            } catch (final Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean setBrightness(float brightness) {
        final boolean locked = mPlayerController.getScreenLocker().isLocked();
        if (!locked) {
            // For example, 1.3 becomes 1.0 and -0.5 becomes 0.02.
            if (brightness < MIN_SYSTEM_BRIGHTNESS) {
                brightness = MIN_SYSTEM_BRIGHTNESS;
            } else if (brightness > 1.0f) {
                brightness = 1.0f;
            }
            final boolean changed = mBrightness != brightness;
            if (changed) {
                mBrightness = brightness;
                setBrightnessInternal(mBrightness);
                // Bindings are notified only when the clamped value differs from the stored one.
                notifyPropertyChanged(BR.brightness);
            }
            return changed;
        } else {
            return false;
        }
    }

    private void setBrightnessByUser(final float brightness) {
        // The flag is set even when the lock rejects the change, and nothing in this class clears
        // it.
        mOverrideDefaultBrightness = true;
        if (setBrightness(brightness)) {
            mPlayerController.getOverlay().setProgressBrightness(mBrightness);
        }
    }

    private void setBrightnessInternal(final float brightness) {
        // Leaving fullscreen, or a value the user never changed, hands brightness back to the
        // system with -1.
        final boolean override = !mPlayerController.getControls().isFullscreen() || !mOverrideDefaultBrightness;
        final Activity activity = getContext().getActivity();
        if (activity != null) {
            final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Window attributes are rewritten only when the target value differs.
            if (params.screenBrightness != (override ? -1.0f : brightness)) {
                params.screenBrightness = override ? -1.0f : brightness;
                activity.getWindow().setAttributes(params);
            }
        }
    }

    public void changeBrightness(final float value) {
        if (!mPlayerController.getScreenLocker().isLocked() && !mPlayerController.getActivePlayer().isRemote()) {
            setBrightnessByUser(mBrightness + value);
        }
    }

    @Bindable
    public float getBrightness() {
        return mBrightness;
    }

    @Override
    @CallSuper
    public void onPause() {
        // do nothing by default
    }

    @Override
    @CallSuper
    public void onResume() {
        setBrightness(getCurrentBrightness());
    }
}
