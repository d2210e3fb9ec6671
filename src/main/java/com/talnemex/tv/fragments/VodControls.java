/*
 * Fragment of on-screen controls for on-demand playback: a pause toggle, a seek bar, and four
 * buttons that seek by a fixed offset. All timing runs on one Handler. UpdateTimeline polls the
 * position from the parent's OnVodControlsListener and reposts itself. A held seek button reposts
 * SeekTimeUpdateRunnable, which grows the pending offset mRelativeSeekTime and pauses playback.
 * Releasing the button posts ExecuteSeekRunnable 500 ms later, which sends current position plus
 * offset to onSeekTo. The listener comes from onAttach, so onAttach must run before onViewCreated
 * wires the pause button and timeline.
 */
package com.talnemex.tv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talnemex.baselib.R;
import com.talnemex.tv.player.fragments.BaseHidablePlayerControl;
import com.talnemex.tv.player.IMediaPlayer;

/**
 * Play VOD controls
 */
public class VodControls extends BaseHidablePlayerControl implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // work around broken/unreliable MediaPlayer.getDuration() on RTSP streams
    private static final int STRANGE_DURATION_RETURNED_FOR_LIVE_RTSP_STREAMING = 3600000;
    /**
     * Fallback of 60 s, used when the player reports a non-positive duration, reports the odd RTSP
     * value, or throws.
     */
    private static final int DEFAULT_STREAM_DURATION_MS = 60 * 1000;

    // Intervals used for relative seek
    public static final int SEEK_INTERVAL_SMALL = 5000;
    /**
     * Per-step offsets in ms; onViewCreated passes them negated for the two rewind buttons.
     */
    public static final int SEEK_INTERVAL_LARGE = 20000;
    /**
     * Wait after a seek button is released before the offset is applied, so quick repeated presses
     * add up to one seek.
     */
    public static final int SEEK_EXECUTE_DELAY = 500;
    /**
     * How long the relative-offset label stays visible once the offset is back to zero.
     */
    public static final int SEEK_RELATIVE_TIME_DISAPPEAR_DELAY = 700;
    /**
     * Argument keys written by newInstance(int, boolean) and read back in onViewCreated.
     */
    public static final String KAY_IS_PAUSED = "isPause";
    public static final String KEY_DURATION = "dur";

    //Limits for updating timeline delay
    private static final int TIMELINEUPDATE_TIMEOUT_MIN_MS = 200;
    /**
     * Bounds for the polling interval computed in startSeekCurrentPosition.
     */
    private static final int TIMELINEUPDATE_TIMEOUT_MAX_MS = 950;

    //Timeline item step
    private int mVodTimelineStep;

    /**
     * True while the user drags the bar or moves it with DPAD; polled positions then go to
     * secondary progress so they don't fight the user's thumb.
     */
    private boolean mIsTracking = false;

    private ToggleButton mPauseButton;
    private SeekBar mTimeline;
    private TextView mElapsedTimeTextView;
    private TextView mTotalTimeTextView;
    private TextView mSeekTimeTextView;

    private UpdateTimeline mUpdateTimeline = new UpdateTimeline();
    private SeekTimeUpdateRunnable mSeekTimeUpdateRunnable = new SeekTimeUpdateRunnable();
    private SeekTimeDisappearRunnable mSeekTimeDisappearRunnable = new SeekTimeDisappearRunnable();
    private ExecuteSeekRunnable mExecuteSeekRunnable = new ExecuteSeekRunnable();

    /**
     * Timeline maximum, and the exclusive upper bound a relative seek target must stay below.
     */
    private int mDuration;
    private boolean mIsPaused;

    /**
     * Offset in ms from the current position that has not yet been applied; zero means no seek is
     * pending.
     */
    private int mRelativeSeekTime;
    private OnVodControlsListener mControlsListener;
    /**
     * Created in onAttach without a Looper, so it posts to the thread that attached the fragment;
     * every runnable here runs on it.
     */
    private Handler mHandler;

    public static VodControls newInstance(IMediaPlayer mediaPlayer) {
        int dur;
        boolean isPause=true;
        try {
            // E.g. a reported 3600000 or -1 becomes 60000.
            dur = mediaPlayer.getDuration();
            if (dur <= 0 || dur == STRANGE_DURATION_RETURNED_FOR_LIVE_RTSP_STREAMING) {
                dur = DEFAULT_STREAM_DURATION_MS;
            }
            // If this throws after getDuration succeeded, the catch still resets the duration and
            // isPause stays true.
            isPause = !mediaPlayer.isPlaying();
        }catch(Exception e)
        {
            dur = DEFAULT_STREAM_DURATION_MS;
        }
        return newInstance(dur, isPause);
    }

    /**
     * Values travel in the arguments bundle so they are read back when the view is built.
     */
    public static VodControls newInstance(int duration, boolean isPaused) {
        VodControls controls = new VodControls();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_DURATION, duration);
        arguments.putBoolean(KAY_IS_PAUSED, isPaused);
        controls.setArguments(arguments);

        return controls;
    }

    /**
     * Sets VOD progress on timeline
     *
     * @param progress progress in ms
     */
    public void setVodTimelineProgress(int progress) {
        // While tracking, the elapsed label and thumb are left to the user; only the secondary
        // marker moves.
        if (mIsTracking) {
            // If user is tracking progress bar (using DPAD for example), secondary progress will be
            // used to show this progress
            mTimeline.setSecondaryProgress(progress);
        } else {
            setElapsedTime(progress);
            mTimeline.setProgress(progress);
            // Clears any marker left from tracking.
            mTimeline.setSecondaryProgress(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Pixel width of one timeline item; startSeekCurrentPosition divides the screen width by
        // it.
        mVodTimelineStep = activity.getResources().getDimensionPixelOffset(R.dimen.vod_timeline_step);
        mHandler = new Handler();

        // May leave the listener null; onViewCreated checks for that before wiring the pause
        // button and timeline.
        mControlsListener = castParent(OnVodControlsListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fullscreen_vod_controls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTimeline = (SeekBar) view.findViewById(R.id.fullscreen_vod_timeline);
        mPauseButton = (ToggleButton) view.findViewById(R.id.fullscreen_buttons_pause);

        // Negative intervals make these two buttons rewind.
        buildVodControl(R.id.fullscreen_buttons_fast_rewind, view, -SEEK_INTERVAL_LARGE);
        buildVodControl(R.id.fullscreen_buttons_rewind, view, -SEEK_INTERVAL_SMALL);
        buildVodControl(R.id.fullscreen_buttons_forward, view, SEEK_INTERVAL_SMALL);
        buildVodControl(R.id.fullscreen_buttons_fast_forward, view, SEEK_INTERVAL_LARGE);

        mElapsedTimeTextView = (TextView) view.findViewById(R.id.fullscreen_elapsed_time);
        mTotalTimeTextView = (TextView) view.findViewById(R.id.fullscreen_total_time);

        view.setOnTouchListener(this);

        if (mControlsListener != null) {
            mPauseButton.setOnClickListener(this);
            mTimeline.setOnSeekBarChangeListener(this);
            mTimeline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the bar ends DPAD tracking without seeking and refreshes the offset
                    // label.
                    if (!hasFocus) {
                        mIsTracking = false;
                        updateSeekTime();
                    }
                }
            });

            mTimeline.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The first left or right press starts tracking and returns false so the
                    // SeekBar still moves its thumb; center or Enter then commits the seek.
                    if (!mIsTracking && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                        mIsTracking = true;
                        cancelHide();
                        return false;
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && mIsTracking) {
                        stopTrackingAndSeek(mTimeline);
                        return true;
                    }
                    return false;
                }
            });
        }

        mSeekTimeTextView = (TextView) view.findViewById(R.id.fullscreen_seek_relative_time);
        final Bundle args = getArguments();
        if (args != null) {
            // A missing key gives duration 0, so the bar has no range and no relative seek target
            // is accepted.
            mDuration = args.getInt(KEY_DURATION, 0);
            mTimeline.setMax(mDuration);
            // With no arguments mIsPaused keeps its false default.
            mIsPaused = args.getBoolean(KAY_IS_PAUSED, false);
        } else {
            mDuration = 0;
        }

        mTotalTimeTextView.setText(formatTime(mDuration));
        mPauseButton.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling if playing; an offset left pending when the fragment paused is applied
        // again after the usual delay.
        handlePauseButton(mIsPaused);
        if (mRelativeSeekTime != 0) {
            mHandler.postDelayed(mExecuteSeekRunnable, SEEK_EXECUTE_DELAY);
        }
    }

    @Override
    public void onPause() {
        // Timeline polling and relative seek runnables are cancelled here; a pending offset is
        // applied again on resume.
        mHandler.removeCallbacks(mUpdateTimeline);
        mHandler.removeCallbacks(mSeekTimeUpdateRunnable);
        mHandler.removeCallbacks(mExecuteSeekRunnable);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Toggles from the locally kept state rather than asking the player.
        if (mIsPaused) {
            mControlsListener.onVodPlay();
        } else {
            mControlsListener.onVodPause();
        }
        mIsPaused = !mIsPaused;
        handlePauseButton(mIsPaused);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves while tracking change the label; programmatic setProgress calls update
        // it through setVodTimelineProgress instead.
        if (mIsTracking && fromUser) {
            setElapsedTime(progress);
        }
    }

    /**
     * Marks playback as running and restarts polling; removing first keeps a single polling loop.
     */
    public void onSeekComplete() {
        mIsPaused = false;
        handlePauseButton(false);
        mHandler.removeCallbacks(mUpdateTimeline);
        mHandler.post(mUpdateTimeline);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsTracking = true;
        cancelHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopTrackingAndSeek(seekBar);
    }

    @Override
    protected void preventJumping(boolean transparent) {
        // INVISIBLE rather than GONE keeps their space, so the layout doesn't shift.
        int visibility = transparent ? View.INVISIBLE : View.VISIBLE;
        mTimeline.setVisibility(visibility);
        mPauseButton.setVisibility(visibility);
    }

    public interface OnVodControlsListener {
        int getCurrentPosition();

        int getVodDuration();

        void onSeekTo(int position);

        boolean isComplete();

        void onVodPause();

        void onVodPlay();
    }

    /**
     * A button absent from the layout is skipped.
     */
    private void buildVodControl(int resId, View root, int interval) {
        View buttonView = root.findViewById(resId);
        if (buttonView != null) {
            final OnSeekTouchListener listener = new OnSeekTouchListener(interval);
            buttonView.setOnTouchListener(listener);
            // One listener handles touch and key input with the same interval.
            buttonView.setOnKeyListener(listener);
        }
    }

    private void stopTrackingAndSeek(SeekBar seekBar) {
        // Read before tracking ends, so the user's chosen position is the one sent.
        final int progress = seekBar.getProgress();
        mIsTracking = false;
        mHandler.removeCallbacks(mUpdateTimeline);
        mControlsListener.onSeekTo(progress);
        scheduleHide(-1);
    }

    private void startSeekCurrentPosition() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth();
        // E.g. width 1920 and step 16 give 120 items; a 60000 ms max gives 500 ms, while 7200000
        // ms gives 60000, clamped to 950.
        final int timelineItemCount = screenWidth / mVodTimelineStep;
        final int timeline = mTimeline.getMax() / timelineItemCount;
        final int updateTimelineDelayMs;

        if (timeline > TIMELINEUPDATE_TIMEOUT_MAX_MS)
            updateTimelineDelayMs = TIMELINEUPDATE_TIMEOUT_MAX_MS;
        else if (timeline < TIMELINEUPDATE_TIMEOUT_MIN_MS)
            updateTimelineDelayMs = TIMELINEUPDATE_TIMEOUT_MIN_MS;
        else
            updateTimelineDelayMs = timeline;

        mUpdateTimeline.updateIntervalMs = updateTimelineDelayMs;
        mHandler.removeCallbacks(mUpdateTimeline);
        mHandler.post(mUpdateTimeline);
    }

    private void relativeSeek(int interval) {
        // E.g. position 10000, offset 5000, interval 5000: offset 10000, target 20000. A target
        // outside [0, mDuration) leaves the offset unchanged, so holding a button at either end
        // stops growing it.
        int newSeekTime = mRelativeSeekTime + interval;
        int seekPosition = mControlsListener.getCurrentPosition() + newSeekTime;
        if (seekPosition >= 0 && seekPosition < mDuration) {
            mRelativeSeekTime = newSeekTime;
            // Pausing keeps the current position fixed, so the previewed target stays correct
            // while the offset grows.
            if (!mIsPaused) {
                mControlsListener.onVodPause();
                mIsPaused = true;
            }
            updateSeekTime();
        }
    }

    private void setElapsedTime(int progress) {
        final String elapsedTime = formatTime(progress);
        mElapsedTimeTextView.setText(elapsedTime);
    }

    private void handlePauseButton(boolean isPaused) {
        mPauseButton.setChecked(!isPaused);

        if (!isPaused) {
            startSeekCurrentPosition();
            // Schedule hide only if playing is resumed
            scheduleHide(-1);
        } else {
            mHandler.removeCallbacks(mUpdateTimeline);
            cancelHide();
        }
    }

    private void updateSeekTime() {
        // A zero offset hides the label after a delay instead of at once.
        if (mRelativeSeekTime == 0) {
            mHandler.postDelayed(mSeekTimeDisappearRunnable, SEEK_RELATIVE_TIME_DISAPPEAR_DELAY);
        } else {
            // Shows the target on the timeline as a preview before any seek is sent.
            setVodTimelineProgress(mControlsListener.getCurrentPosition() + mRelativeSeekTime);
            mSeekTimeTextView.setVisibility(View.VISIBLE);

            final StringBuilder builder = new StringBuilder();
            if (mRelativeSeekTime > 0) {
                // E.g. -15000 shows as "-00:15"; the sign is added here because formatTime gets
                // the magnitude.
                builder.append("+").append(formatTime(mRelativeSeekTime));
            } else {
                builder.append("-").append(formatTime(-mRelativeSeekTime));
            }
            mSeekTimeTextView.setText(builder.toString());
        }
    }

    private String formatTime(int millis) {
        // Integer division drops the sub-second part; formatElapsedTime gives MM:SS, or H:MM:SS
        // past an hour.
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    private class OnSeekTouchListener implements View.OnTouchListener, View.OnKeyListener {

        private int mInterval;

        public OnSeekTouchListener(int interval) {
            mInterval = interval;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = true;
            // Only press, release and cancel are consumed; moves fall through to other
            // handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Pressing starts accumulation; release or cancel ends it and schedules the seek.
                onViewPressed(v);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onViewReleased(v);
            } else {
                handled = false;
            }
            return handled;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Auto-repeat events are consumed but ignored; SeekTimeUpdateRunnable already
                    // repeats on its own.
                    if (event.getRepeatCount() == 0) {
                        onViewPressed(v);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    onViewReleased(v);
                    return true;
                }
            }
            return false;
        }

        private void onViewPressed(View v) {
            // Keeps a label from a previous press visible, starts accumulation right away, and
            // stops polling so it doesn't overwrite the preview.
            mHandler.removeCallbacks(mSeekTimeDisappearRunnable);
            mSeekTimeUpdateRunnable.setInterval(mInterval);
            mHandler.post(mSeekTimeUpdateRunnable);
            mHandler.removeCallbacks(mUpdateTimeline);

            cancelHide();
            v.setPressed(true);
        }

        private void onViewReleased(View v) {
            mHandler.removeCallbacks(mSeekTimeUpdateRunnable);
            mHandler.removeCallbacks(mExecuteSeekRunnable);
            // Removing first restarts the delay on each release, so presses within 500 ms combine.
            mHandler.postDelayed(mExecuteSeekRunnable, SEEK_EXECUTE_DELAY);

            v.setPressed(false);
        }
    }

    private final class UpdateTimeline implements Runnable {

        private int updateIntervalMs;

        {
            // Used until startSeekCurrentPosition sets an interval scaled to the duration.
            updateIntervalMs = TIMELINEUPDATE_TIMEOUT_MIN_MS;
        }

        @Override
        public void run() {
            // Reposts itself until removed by pause, a press, onPause or stopTrackingAndSeek.
            setVodTimelineProgress(mControlsListener.getCurrentPosition());
            mHandler.postDelayed(this, updateIntervalMs);
        }
    }

    final class SeekTimeUpdateRunnable implements Runnable {

        /**
         * Each run adds one interval, e.g. holding the 20 s button for about a second adds roughly
         * 100 s.
         */
        private static final int SEEK_TIME_UPDATE_DELAY_MILLIS = 200;

        private int mSeekInterval = SEEK_INTERVAL_SMALL;

        public void setInterval(int seekInterval) {
            mSeekInterval = seekInterval;
        }

        @Override
        public void run() {
            relativeSeek(mSeekInterval);
            mHandler.postDelayed(this, SEEK_TIME_UPDATE_DELAY_MILLIS);
        }
    }

    final class SeekTimeDisappearRunnable implements Runnable {
        @Override
        public void run() {
            mSeekTimeTextView.setVisibility(View.GONE);
        }
    }

    final class ExecuteSeekRunnable implements Runnable {
        @Override
        public void run() {
            // Ends accumulation in case the release was never delivered.
            mHandler.removeCallbacks(mSeekTimeUpdateRunnable);

            if (mRelativeSeekTime != 0) {
                int currPos = mControlsListener.getCurrentPosition();
                int seekPos = currPos + mRelativeSeekTime;
                // Cleared before updateSeekTime so the label is hidden after its delay and
                // onResume doesn't apply the same offset again.
                mRelativeSeekTime = 0;

                updateSeekTime();
                mControlsListener.onSeekTo(seekPos);
            } else {
                // No offset: only restarts the polling that the press stopped.
                mHandler.removeCallbacks(mUpdateTimeline);
                mHandler.post(mUpdateTimeline);
            }
            scheduleHide(-1);
        }
    }
}
