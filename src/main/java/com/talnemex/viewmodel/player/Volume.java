/*
 * Keeps the player volume as a float from 0 to 2 and applies it to the system music stream and to
 * the local player's gain. The part up to 1 becomes a fraction of the stream's maximum, and
 * anything above 1 is passed to the local player as gain. onResume fetches the AudioManager and
 * seeds the value from the current stream level; onPause drops it, after which stream changes are
 * skipped. Both changeVolume forms go through setVolumeByUser, which also moves the fullscreen
 * overlay's volume bar.
 */
package com.talnemex.viewmodel.player;

import android.content.Context;
import android.databinding.Bindable;
import android.media.AudioManager;
import android.support.annotation.CallSuper;
import android.widget.Toast;

import com.talnemex.app.TvApplication;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.smartphone.BR;
import com.talnemex.smartphone.R;
import com.talnemex.utils.LogTv;
import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

public class Volume extends ContextDependentViewModel implements ContextDependentViewModel.LifecycleDependent {
    private static final int PROPERTY_SCROLL_MULTIPLIER = 2;

    private static final int VOLUME_TYPE = AudioManager.STREAM_MUSIC;
    private final String mVolumeText;
    private final PlayerController mPlayerController;
    private float mVolume = 1;
    private AudioManager mAudioManager;

    public Volume(ViewModelContextDeprecated context, PlayerController playerController) {
        super(context);
        mPlayerController = playerController;
        mVolumeText = context.getViewContext().getString(R.string.volume);
    }

    /**
     * Returns 0 while paused (no AudioManager); otherwise the level as a fraction of the maximum,
     * e.g. 7 of 15 gives about 0.47.
     */
    private float getCurrentVolume() {
        if (mAudioManager == null) return 0;
        float max = mAudioManager.getStreamMaxVolume(VOLUME_TYPE);
        float current = mAudioManager.getStreamVolume(VOLUME_TYPE);

        return current / max;
    }

    private boolean setVolume(float newVolume) {
        // Clamps to 0..2, or to 0..1 when gain is disabled in resources, when there is no local
        // player, or when the player type is 1 or lower.
        if (newVolume > PROPERTY_SCROLL_MULTIPLIER)
            newVolume = PROPERTY_SCROLL_MULTIPLIER;
        if(!TvApplication.getInstance().getResources().getBoolean(R.bool.volume_gain_enabled)
                || mPlayerController.getLocalPlayer() == null || PlayerUtils.getPlayerType() <= 1){
            if (newVolume > 1) newVolume = 1;
        }
        if (newVolume < 0) newVolume = 0;

        boolean changeAccepted = mVolume != newVolume;
        if (changeAccepted) {
            mVolume = newVolume;
            notifyPropertyChanged(BR.volume);
            LogTv.d(this, "volume: ", mVolume);

            // The stream only takes the part up to 1: with max 15 and volume 0.5 the wanted level
            // is (int) 7.5 = 7; with volume 1.6 it is 15, and the 1.6 goes to the player as gain
            // below.
            float amplification = mVolume > 1 ? 1 : mVolume;
            if (mAudioManager != null) {
                int max = mAudioManager.getStreamMaxVolume(VOLUME_TYPE);
                final int currentVolume = mAudioManager.getStreamVolume(VOLUME_TYPE);
                final int wantedVolume = (int) (max * amplification);

                if(currentVolume != wantedVolume){
                    try {
                        mAudioManager.setStreamVolume(VOLUME_TYPE, wantedVolume, 0);
                    } catch (SecurityException e) {
                        LogTv.e(this, e);
                        final Context viewContext = getContext().getViewContext();
                        Toast.makeText(viewContext, viewContext.getString(R.string.cannot_raise_volume_above_safe), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            // System volume covers the range up to 1, the player gain covers the rest
            if (mPlayerController.getLocalPlayer() != null)
                mPlayerController.getLocalPlayer().setVolume(mVolume > 1 ? mVolume : 1);
        }
        return changeAccepted;
    }

    private void setVolumeByUser(float newVolume) {
        if (setVolume(newVolume)) {
            if (mPlayerController.getControls().isFullscreen())
                mPlayerController.getOverlay().setProgressVolume(mVolume);
        }
    }

    public void changeVolume(float change) {
        // Ignored while the screen is locked or the active player is remote; setVolume clamps the
        // sum.
        if (mPlayerController.getScreenLocker().isLocked() || mPlayerController.getActivePlayer().isRemote())
            return;
        setVolumeByUser(mVolume + change);
    }

    @Bindable
    public float getVolume() {
        return mVolume;
    }

    @CallSuper
    @Override
    public void onPause() {
        mAudioManager = null;
    }

    @CallSuper
    @Override
    public void onResume() {
        mAudioManager = (AudioManager) getContext().getViewContext().getSystemService(Context.AUDIO_SERVICE);
        setVolume(getCurrentVolume());
    }

    /**
     * Moves the stream by whole steps relative to its actual level: at 7 of 15, a step of +1
     * yields 8/15, about 0.53. Returns false before onResume has supplied an AudioManager, or
     * while the active player is remote.
     */
    public boolean changeVolume(final int volumeStep) {
        if (mAudioManager == null) {
            return false;
        }
        if (mPlayerController.getActivePlayer().isRemote()) {
            return false;
        }
        float max = mAudioManager.getStreamMaxVolume(VOLUME_TYPE);
        float current = ((float) mAudioManager.getStreamVolume(VOLUME_TYPE) + volumeStep);
        float percent = current / max;
        setVolumeByUser(percent);
        return true;
    }
}
