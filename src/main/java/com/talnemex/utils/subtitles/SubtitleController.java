/*
 * Shows timed subtitles in a TextView as playback position reports arrive. onPositionChange walks
 * forward through an iterator over the subtitle list, keeping the current entry and the previous
 * entry's end time, and re-seeks a fresh iterator when the position jumps. Subtitle lists are
 * swapped on a private looper thread under the same lock as position updates. All text changes
 * except disabling are posted to the view's thread. setTextView must come before setSubtitles and
 * enableSubtitles, since both touch the view.
 */
package com.talnemex.utils.subtitles;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.utils.LogTv;

import java.util.Iterator;

public class SubtitleController {
    private IMediaPlayer m_player;

    private TextView mTextView;
    private boolean mSubtitlesEnabled = false;

    private SubtitleFileList mSubtitles;
    private Iterator<SubtitleFileList.Subtitle> mSubtitlesIterator;
    private SubtitleFileList.Subtitle mCurrentSubtitle;
    /**
     * Holds the end time of the entry shown before the current one and stays -1 until the first
     * advance. It is used to spot gaps between entries and to skip entries ending no later than
     * it.
     */
    private long mPrevEndTime = -1;

    private Handler mHandler;

    /**
     * The handler is bound to the looper of a new thread, and setSubtitles does its work there.
     */
    public SubtitleController() {
        HandlerThread subtitleThread = new HandlerThread("subtitleThread");
        subtitleThread.start();
        Looper looper = subtitleThread.getLooper();
        mHandler = new Handler(looper);
    }

    public void setMediaPlayer(IMediaPlayer player) {
        m_player = player;
    }

    public void setTextView(TextView tv) {
        mTextView = tv;
    }

    public void setSubtitles(final SubtitleFileList subs) {
        LogTv.d(this, "setSubtitles() called, subs = ", subs);

        // Clearing both the iterator and the current entry makes the next onPositionChange re-seek
        // in the new list. The lock keeps this from interleaving with onPositionChange.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SubtitleController.this) {
                    mSubtitles = subs;
                    mSubtitlesIterator = null;
                    mCurrentSubtitle = null;
                    showSubtitle("");
                }
            }
        });
    }

    public void enableSubtitles(boolean enable) {
        LogTv.d(this, "enableSubtitles() called with " + enable);
        mSubtitlesEnabled = enable;
        // Disabling clears the view directly on the calling thread. Enabling shows nothing until
        // the next position update.
        if (!mSubtitlesEnabled) {
            mTextView.setText(null);
        }
    }

    public synchronized void onPositionChange(int position) {
        // Updates are ignored until subtitles, player and the enabled flag are all set.
        if (mSubtitles == null || m_player == null || !mSubtitlesEnabled) return;
        if (mSubtitlesIterator == null || mCurrentSubtitle == null)
            receiveIteratorAndShow(position);
        else
            showSubtitle(position);
    }

    /**
     * Moves forward only past overlapping entries, and larger jumps fall back to a re-seek.
     * Example with entries 1000-2000 and 2500-3000, the first current: position 2200 advances to
     * the second, lies in the gap after 2000 and clears the text. Position 5000 is neither in
     * range nor in the gap, so receiveIteratorAndShow re-seeks.
     */
    private void showSubtitle(int position) {
        LogTv.d(this, "showSubtitles() called with position " + position);
        // Null resolves to the String overload, which clears the view.
        if (mCurrentSubtitle == null || position < mSubtitles.getStartPosition()) {
            showSubtitle(null);
            return;
        }

        if (isInRange(position)) {
            showSubtitle(mCurrentSubtitle.text);
        } else if (position >= mCurrentSubtitle.endTime) { // Not in range, end time of current subtitle passed
            if (mSubtitlesIterator.hasNext()) {
                LogTv.d(this, "Not in range, getting next subtitle");
                mPrevEndTime = mCurrentSubtitle.endTime;
                mCurrentSubtitle = mSubtitlesIterator.next();
                if (mCurrentSubtitle == null) {
                    showSubtitle(null);
                    return;
                }
                // Skips entries that end no later than the one just passed, such as overlapping or
                // out-of-order ones.
                while (mPrevEndTime >= mCurrentSubtitle.endTime) {
                    if (!mSubtitlesIterator.hasNext()) {
                        showSubtitle(null);
                        return;
                    }
                    mCurrentSubtitle = mSubtitlesIterator.next();
                }
                if (isInRange(position)) {
                    showSubtitle(mCurrentSubtitle.text);
                } else if (position > mPrevEndTime && position < mCurrentSubtitle.startTime) {
                    showSubtitle(null);
                } else {
                    receiveIteratorAndShow(position);
                }
            } else {
                showSubtitle(null);
            }
        } else {
            // For a position before the current start, a gap after the previous entry just clears
            // the text. Anything earlier means a backward seek and triggers a re-seek.
            if (position > mPrevEndTime && position < mCurrentSubtitle.startTime) {
                showSubtitle(null);
            } else {
                receiveIteratorAndShow(position);
            }
        }
    }

    private void receiveIteratorAndShow(long position) {
        LogTv.d(this, "receiveIteratorAndShow called with position " + position);
        // The old end time is recorded before re-seeking so the gap check still works after the
        // jump.
        if (mCurrentSubtitle != null) {
            mPrevEndTime = mCurrentSubtitle.endTime;
        }

        receiveIterator(position);

        if (mCurrentSubtitle == null || !isInRange(position)) {
            showSubtitle(null);
            if (mCurrentSubtitle == null)
                LogTv.d(this, "receiveIteratorAndShow: current subtitle = null");
        } else {
            showSubtitle(mCurrentSubtitle.text);
        }
    }

    /**
     * The start is inclusive and the end exclusive; mCurrentSubtitle must be non-null.
     */
    private boolean isInRange(long position) {
        return position >= mCurrentSubtitle.startTime &&
                position < mCurrentSubtitle.endTime;
    }

    private void showSubtitle(final String text) {
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                mTextView.setText(text);
            }
        });
    }

    private void receiveIterator(long position) {
        if (position < 0) {
            LogTv.d(this, "position less than 0");
            // A negative position is replaced by the player's own current position.
            position = m_player.getCurrentPosition();
        }

        mSubtitlesIterator = mSubtitles.iteratorFromPosition(position);
        // If the iterator is empty, mCurrentSubtitle keeps its previous value.
        if (mSubtitlesIterator.hasNext()) {
            mCurrentSubtitle = mSubtitlesIterator.next();
        }
    }
}
