/*
 * Keeps the position and duration the timeline shows by polling the active player once a second on
 * the main thread. onResume starts the loop and onPause stops it. Each tick calls update, which
 * reads the player only while the controller's state reports playing. Subclasses change what is
 * read, and how a timeline position maps to a player position, through the protected hooks. For
 * content that is not live, each reading also becomes the last played position.
 */
package com.talnemex.viewmodel.player;

import android.databinding.Bindable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

/**
 * The playback position and duration of the active player, read every second while the screen is resumed and the
 * player plays; the last played position is where playback starts again.
 */
public class VideoTimeline extends ContextDependentViewModel implements ContextDependentViewModel.LifecycleDependent {
    private static final long UPDATE_INTERVAL_MS = 1000L;

    private final PlayerController mPlayerController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself only while resumed, and onPause also removes any pending
            // tick, so no loop outlives the pause.
            update();
            if (mResumed)
                mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };
    protected boolean mResumed;
    private int mCurrentPosition;
    private int mDuration;
    private int mLastPlayedPosition;

    public VideoTimeline(final ViewModelContextDeprecated context, final PlayerController playerController) {
        super(context);
        mPlayerController = playerController;
    }

    protected PlayerController getPlayerController() {
        return mPlayerController;
    }

    protected int calculateCurrentPosition() {
        return mPlayerController.getActivePlayer().getCurrentPosition();
    }

    protected int calculateDuration() {
        return mPlayerController.getActivePlayer().getDuration();
    }

    /** The player's position for a position on the timeline. */
    protected int getSeekProgress(final int seekPosition) {
        return seekPosition;
    }

    protected boolean isPlayerStateForUpdate() {
        return mPlayerController.getState().isPlaying();
    }

    public void update() {
        // Outside playing (paused, buffering or idle) the last values stay, so a paused timeline
        // keeps showing where playback stopped. The guard also keeps the calculate methods from
        // running while no player is active, because the controller's state then reports not
        // playing.
        if (!isPlayerStateForUpdate())
            return;
        mCurrentPosition = calculateCurrentPosition();
        mDuration = calculateDuration();
        // Live content leaves the last played position alone, so it keeps whatever the last
        // non-live reading or setLastPlayedPosition gave it.
        if (!mPlayerController.getContent().isLive())
            mLastPlayedPosition = mCurrentPosition;
        notifyChange();
    }

    @Bindable
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Bindable
    public int getDuration() {
        return mDuration;
    }

    public int getLastPlayedPosition() {
        return mLastPlayedPosition;
    }

    public void setLastPlayedPosition(final int position) {
        mLastPlayedPosition = position;
    }

    public void seekToProgress(final int progress) {
        mPlayerController.getActivePlayer().seekTo(progress);
    }

    /** A rewind button: on release it seeks by seekLimit from the current position. */
    protected boolean onTouchRewinding(final View view, final MotionEvent event, final int seekLimit) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // seekLimit is added to the position, so a negative limit rewinds. At 5000 ms with
            // seekLimit -10000, the seek goes to max(0, -5000) = 0.
            seekToProgress(Math.max(0, getCurrentPosition() + seekLimit));
            view.performClick();
        }
        return true;
    }

    @Override
    public void onResume() {
        mResumed = true;
        // Removing first keeps a repeated onResume from starting a second loop. post runs the
        // first update at once rather than a second later.
        mHandler.removeCallbacks(mUpdate);
        mHandler.post(mUpdate);
    }

    @Override
    public void onPause() {
        mResumed = false;
        mHandler.removeCallbacks(mUpdate);
    }
}
