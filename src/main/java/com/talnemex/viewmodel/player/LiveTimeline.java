/*
 * Timeline for live channels with two modes chosen by mTimeShiftWindow. When the base duration is
 * below -1, timeshift is on and position and duration come from the player's window. Otherwise
 * they come from the current EPG event and the wall clock, corrected by an NTP offset. A change to
 * the current event triggers an update and a duration recompute, and update does nothing unless
 * the content is live.
 */
package com.talnemex.viewmodel.player;

import android.databinding.Bindable;
import android.databinding.Observable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.talnemex.api.Ntp;
import com.talnemex.app.TvApplication;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.SuppressErrorSubscriber;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

public class LiveTimeline extends VideoTimeline {
    /**
     * Rewind step, in milliseconds, for the timeshift seek touch listener.
     */
    public static final int TIMESHIFT_SEEK_INTERVAL = 30000;
    /**
     * Positions up to 20 seconds behind live count as live, both for the label and for
     * isTimeshiftActive.
     */
    public static final int TIMESHIFT_LIVE_INTERVAL = 20000;
    private static final String EMPTY_TIME = "-- : --";

    private final CurrentEvent mCurrentEvent;
    private PlayerContentWrapper mContentController;
    private int mTimeShiftWindow;
    /**
     * NTP offset in milliseconds; it stays 0 until the subscription delivers a value.
     */
    private long mTimeOffset;

    public LiveTimeline(@NonNull final ViewModelContextDeprecated context, final PlayerController playerController, PlayerContentWrapper controller) {
        super(context, playerController);
        mContentController = controller;
        mCurrentEvent = controller.getCurrentEvent();
        mCurrentEvent.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(final Observable sender, final int propertyId) {
                onCurrentEventChanged();
            }
        });
        Ntp.getInstance(TvApplication.getInstance())
                .getTimeOffset()
                .subscribe(new SuppressErrorSubscriber<Long>() {
                    @Override
                    public void call(final Long aLong) {
                        mTimeOffset = aLong;
                        LogTv.d(LiveTimeline.this, "time offset - ", mTimeOffset);
                    }
                });
    }

    private void onCurrentEventChanged() {
        super.update();
        calculateDuration();
    }

    /**
     * For example, 3725000 ms is 3725 s, which gives "- 1:02:05". Hours wrap at 24, and 0 gives
     * EMPTY_TIME.
     */
    private static String formatTimeshift(final long timeshift) {
        if (timeshift == 0)
            return EMPTY_TIME;
        final long seconds = timeshift / 1000;
        final long sec = seconds % 60;
        final long min = seconds / 60 % 60;
        final long hour = seconds / 60 / 60 % 24;
        return String.format("- %d:%02d:%02d", hour, min, sec);
    }

    @Override
    protected int calculateCurrentPosition() {
        // Outside timeshift, with a known event start, position is the time elapsed in the event.
        if (!isTimeshiftEnabled() && mCurrentEvent.getStartTime() > 0) {
            return getCurrentEventPosition();
        }
        return super.calculateCurrentPosition();
    }

    @Override
    protected int calculateDuration() {
        if (isTimeshiftEnabled()) {
            // For example, a window of -7200000 gives 7200000, while -1 or above gives 0.
            final int duration = super.calculateDuration();
            /*
            * Duration value is less than zero in case of timeshift
            */
            return duration < -1 ? -duration : 0;
        }
        return getCurrentEventDuration();
    }

    public CurrentEvent getCurrentEvent() {
        return mCurrentEvent;
    }

    public int getCurrentEventDuration() {
        // The millisecond gap is cast to int.
        return (int) (mCurrentEvent.getEndTime() - mCurrentEvent.getStartTime());
    }

    public int getCurrentEventPosition() {
        // For example, 600000 ms since the event start with no offset gives 600000. In timeshift
        // with a position of 60000, it gives 540000.
        final int progress = (int) (System.currentTimeMillis() - mCurrentEvent.getStartTime() - mTimeOffset);
        return isTimeshiftEnabled() ? progress - getCurrentPosition() : progress;
    }

    @Override
    protected int getSeekProgress(final int seekPosition) {
        // Seek positions count back from the end; for example, a duration of 3600000 and a seek of
        // 600000 give 3000000.
        return getDuration() - seekPosition;
    }

    public int getTimeShiftOffset() {
        return isTimeshiftEnabled() ? getCurrentPosition() : 0;
    }

    @Bindable
    public String getTimeshift() {
        if (isTimeshiftEnabled()) {
            final int timeShift = getCurrentPosition();
            // A shift of 20000 ms or less is shown as EMPTY_TIME.
            return formatTimeshift(!(timeShift > TIMESHIFT_LIVE_INTERVAL) ? 0 : timeShift);
        } else
            return "";
    }

    @Override
    protected boolean isPlayerStateForUpdate() {
        return super.isPlayerStateForUpdate() ||
                isTimeshiftEnabled() && getPlayerController().getState().isPaused() && getPlayerController().getControls().isPlaybackControlsVisible();
    }

    @Bindable
    public boolean isTimeshiftActive() {
        return isTimeshiftEnabled() && getCurrentPosition() > TIMESHIFT_LIVE_INTERVAL;
    }

    @Bindable
    public boolean isTimeshiftEnabled() {
        // The window is the base duration stored in update while resumed.
        return mTimeShiftWindow < -1;
    }

    @Override
    public void update() {
        if (!mContentController.isLive()) {
            return;
        }

        super.update();

        // The window and bindings are refreshed only while resumed.
        if (mResumed) {
            mTimeShiftWindow = super.calculateDuration();
            notifyChange();
        }
    }

    @Override
    protected boolean onTouchRewinding(final View view, final MotionEvent event, final int seekLimit) {
        // The limit is negated, so the -30000 passed by the touch listener reaches the base class
        // as 30000.
        return super.onTouchRewinding(view, event, -seekLimit);
    }

    public final View.OnTouchListener onTimeshiftSeekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            return onTouchRewinding(v, event, -TIMESHIFT_SEEK_INTERVAL);
        }
    };

    public final View.OnClickListener onLiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Going back to live is a seek to progress 0.
            seekToProgress(0);
        }
    };
}
