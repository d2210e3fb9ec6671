/*
 * Builds the fullscreen on-demand playback controls: a fragment with a pause toggle and a seek
 * timeline whose progress drawable also paints the elapsed and total time above the bar. The
 * factory methods put the duration and pause state into the fragment arguments, and onCreateView
 * and onResume read them back. The hosting activity receives play, pause and seek requests through
 * OnVodControlsListener. The player pushes positions in through setVodTimelineProgress. The hide
 * timer is cancelled while paused or dragging and rescheduled otherwise.
 */
package com.talnemex.tv.player.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.talnemex.R;
import com.talnemex.tv.player.IMediaPlayer;

public class VodControls extends BaseHidablePlayerControl implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String KEY_DURATION = "dur";
    public static final String KAY_IS_PAUSED = "isPause";

    /**
     * Used as the timeline maximum whenever the player reports no usable duration.
     */
    private static final int DEFAULT_STREAM_DURATION_MS = 60 * 1000;
    // Duration reported by the player for live streams; treated as unknown
    private static final int STRANGE_DURATION_RETURNED_FOR_LIVE_RTSP_STREAMING = 60 * 60 * 1000;

    private SeekBar mTimeline;
    private ToggleButton mPauseButton;
    private OnVodControlsListener mControlsListener;
    private boolean mIsPaused;
    private boolean mIsTracking = false;
    private TimeSeekDrawable mTimelineDrawable;

    /**
     * Reads duration and play state from a live player. A duration of zero or less, or exactly one
     * hour, becomes 60000 ms; for example 3600000 becomes 60000. Any exception from the player
     * falls back to 60000 ms and "not paused".
     */
    public static VodControls newInstance(IMediaPlayer mediaPlayer) {
        int duration;
        boolean isPaused;
        try {
            duration = mediaPlayer.getDuration();
            if (duration <= 0 || duration == STRANGE_DURATION_RETURNED_FOR_LIVE_RTSP_STREAMING) {
                duration = DEFAULT_STREAM_DURATION_MS;
            }
            isPaused = !mediaPlayer.isPlaying();
        } catch (Exception exc) {
            duration = DEFAULT_STREAM_DURATION_MS;
            isPaused = false;
        }
        return newInstance(duration, isPaused);
    }

    /**
     * Stores both values in the arguments Bundle instead of fields, so a fragment the framework
     * recreates gets them back in onCreateView.
     */
    public static VodControls newInstance(final int duration, final boolean isPaused) {
        VodControls vc = new VodControls();
        Bundle bb = new Bundle();
        bb.putInt(KEY_DURATION, duration);
        bb.putBoolean(KAY_IS_PAUSED, isPaused);
        vc.setArguments(bb);
        return vc;
    }

    /**
     * Requires onCreateView to have run, since it uses the timeline and its drawable. While the
     * user drags the thumb, player updates go to the secondary progress so the thumb is not pulled
     * from under the finger. The time label follows the player in both cases.
     */
    public void setVodTimelineProgress(int progress) {
        if (mIsTracking) {
            mTimeline.setSecondaryProgress(progress);
        } else {
            mTimeline.setProgress(progress);
        }
        mTimelineDrawable.setTimePosition(progress, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener comes from the hosting activity; if it is null, onCreateView attaches no
        // click or seek callbacks, which keeps onClick and onStopTrackingTouch from dereferencing
        // it.
        mControlsListener = castActivity(OnVodControlsListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fullscreen_vod_controls, container, false);

        mTimeline = (SeekBar) view.findViewById(R.id.fullscreen_vod_timeline);
        mPauseButton = (ToggleButton) view.findViewById(R.id.fullscreen_buttons_pause);

        // The fragment itself receives touches on the root view.
        view.setOnTouchListener(this);

        if (mControlsListener != null) {
            mPauseButton.setOnClickListener(this);

            mTimeline.setOnSeekBarChangeListener(this);
        }

        // Without arguments the duration stays 0, the SeekBar keeps its default maximum and the
        // label shows no total time.
        int duration = 0;
        Bundle args;
        if ((args = getArguments()) != null) {
            duration = args.getInt(KEY_DURATION, 0);
            mTimeline.setMax(duration);

            mIsPaused = args.getBoolean(KAY_IS_PAUSED, false);
        }
        // Wraps the layout's own progress drawable, so the original layers still draw the bar and
        // the wrapper adds the time text.
        mTimelineDrawable = new TimeSeekDrawable(mTimeline.getProgressDrawable(), inflater.getContext(), duration);
        mTimeline.setProgressDrawable(mTimelineDrawable);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the stored pause state to the button and the hide timer each time the fragment
        // becomes visible again.
        handlePauseButton(mIsPaused);
    }

    @Override
    public void onClick(View v) {
        // Sends the opposite of the current state: a paused player is asked to play, a playing one
        // to pause.
        if (mIsPaused) {
            mControlsListener.onVodPlay();
        } else {
            mControlsListener.onVodPause();
        }

        mIsPaused = !mIsPaused;
        // Writes the new state back into the arguments so a recreated fragment restores the same
        // button state.
        final Bundle args = getArguments();
        if (args != null) {
            args.putBoolean(KAY_IS_PAUSED, mIsPaused);
        }

        handlePauseButton(mIsPaused);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsTracking = true;
        // Keeps the controls visible for the whole drag.
        cancelHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The timeline maximum is the duration in milliseconds, so the thumb position is passed on
        // as a millisecond offset.
        final int progress = seekBar.getProgress();
        mIsTracking = false;
        mControlsListener.onSeekTo(progress);
        scheduleHide(-1);
    }

    @Override
    protected void preventJumping(boolean hide) {
        // INVISIBLE rather than GONE keeps the views' space in the layout while they are hidden.
        final int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        mTimeline.setVisibility(visibility);

        mPauseButton.setVisibility(visibility);
    }

    private void handlePauseButton(boolean isPaused) {
        // Checked means playing. The controls auto-hide only while playing; when paused they stay
        // on screen.
        mPauseButton.setChecked(!isPaused);

        if (!isPaused) {
            scheduleHide(-1);
        } else {
            cancelHide();
        }
    }

    /**
     * Extracts list of layers for LayerDrawable arguments
     *
     * @param other
     * @return new Drawable[] { other } if not LayerDrawable, else Drawable[] of all layers
     */
    private static Drawable[] GetLayers(Drawable other) {
        // Static because it runs inside the super(...) argument of TimeSeekDrawable, before an
        // instance exists.
        Drawable[] layers;

        if (other instanceof LayerDrawable) {
            final LayerDrawable ld = (LayerDrawable) other;

            final int ctLayers = ld.getNumberOfLayers();
            layers = new Drawable[ctLayers];
            for (int i = 0; i < ctLayers; i++)
                layers[i] = ld.getDrawable(i);
        } else {
            layers = new Drawable[]{other};
        }
        return layers;
    }


    /**
     * Drawable to wrap on seekbar's progress drawable which will print played time above the seekbar
     */
    private final class TimeSeekDrawable extends LayerDrawable {

        private final TextPaint m_txtPaint = new TextPaint();
        /**
         * -1 marks that no position has been set yet; m_labelX and m_labelY use -1 to mean no
         * label position has been computed.
         */
        private int m_time = -1;
        private final String mTotalTime;
        private String m_formattedTime;
        private float m_labelX, m_labelY;

        public TimeSeekDrawable(Drawable seekDrawable, Context ctx, int totalTime) {
            super(GetLayers(seekDrawable));
            mTotalTime = formatTime(totalTime);
            m_labelY = m_labelX = -1.0f;

            // Copies each layer's id onto the wrapper, because ProgressBar finds its progress and
            // secondary-progress layers by id. A single non-layer drawable is tagged as the
            // background.
            if (seekDrawable instanceof LayerDrawable) {
                final int ctLayers = getNumberOfLayers();
                final LayerDrawable ld = (LayerDrawable) seekDrawable;
                for (int i = 0; i < ctLayers; i++)
                    setId(i, ld.getId(i));
            } else
                setId(0, android.R.id.background);

            // paint for fonts
            m_txtPaint.setAntiAlias(true);
            m_txtPaint.setColor(0xffffffff);
            m_txtPaint.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.content_entry_medium_size));
            m_txtPaint.setShadowLayer(4.0f, 0.0f, 0.0f, 0xff000000);
        }

        /**
         * Calculates (X, Y) coordinates of time label and invalidate to enable redraw
         *
         * @param time        new time of currently played media
         * @param forceUpdate whether to force recalculations or skip it if <b>time</b> is equals to current
         */
        public void setTimePosition(int time, boolean forceUpdate) {
            // With empty bounds the label cannot be placed, so its position is reset to -1 and
            // draw skips it.
            final Rect r = getBounds();
            if (r != null && !r.isEmpty()) {
                if (m_time != time || forceUpdate) {
                    m_time = time;
                    m_formattedTime = formatTime(m_time);

                    final Rect rTxt = new Rect();
                    final String label = m_formattedTime + "/" + mTotalTime;
                    m_txtPaint.getTextBounds(label, 0, label.length(), rTxt);

                    // Centres the label horizontally and places its baseline so the text is
                    // vertically centred. Example: bounds 0..400 by 0..40 and text 100 wide and 20
                    // high give x = (400 - 100) / 2 = 150 and y = (40 + 20) / 2 = 30.
                    m_labelX = ((r.right + r.left - rTxt.right + rTxt.left) >> 1);
                    m_labelY = ((r.top + r.bottom + rTxt.bottom - rTxt.top) >> 1);
                    invalidateSelf();
                }
            } else
                m_labelY = m_labelX = -1.0f;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // New bounds move the centre point, so the position is recomputed even though the time
            // is unchanged.
            setTimePosition(m_time, true);
            super.onBoundsChange(bounds);
        }

        private String formatTime(int time) {
            // Converts milliseconds to whole seconds for DateUtils. Example: 65000 ms becomes 65
            // s, shown as "01:05". Zero or negative gives an empty string, which hides the label
            // in draw.
            return (time > 0)
                    ? DateUtils.formatElapsedTime(time / 1000)
                    : "";
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // The label is drawn only once a positive time is set and its position is known. An
            // empty total still yields text such as "01:05/".
            if (!TextUtils.isEmpty(m_formattedTime) && m_labelX != -1.0f) {
                final StringBuilder sb = new StringBuilder(m_formattedTime).append("/")
                        .append(mTotalTime);
                canvas.drawText(sb.toString(), m_labelX, m_labelY, m_txtPaint);
            }
        }
    }

    public interface OnVodControlsListener {
        public void onVodPause();

        public void onVodPlay();

        /**
         * The offset is the timeline position in milliseconds.
         */
        public void onSeekTo(int msec);
    }
}
