/*
 * Shows video in a view added through mWindowMng. Opening creates an HUDView once, adds it and
 * shows it; closing hides it, stops the call-state listener and reports how long it was open. The
 * view holds the SurfaceView, a dimming BackView with a spinner, and close, full-screen and pause
 * buttons plus a progress bar. A tap shows these controls and they hide again after 4 s. Player
 * callbacks resize the window to the video's aspect ratio and switch the spinner, and a ringing
 * phone closes the window. A double tap or the full-screen button closes it and starts the Intent
 * received at bind time.
 */
package com.talnemex.tv.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talnemex.app.Analytics;
import com.talnemex.baselib.R;
import com.talnemex.tv.fragments.VodControls;
import com.talnemex.utils.Util;
import com.talnemex.widgets.HUDBase;

public class HUD extends HUDBase {

    private SurfaceView mSurface;
    /**
     * Supplies duration, position, pause and play for the controls; it may be null, and every use
     * checks it.
     */
    private VodControls.OnVodControlsListener mControlsListener;
    private OnHUDListener mHUDListener;
    /**
     * Wall-clock time of the last openView, used for the timing sent on close.
     */
    private long mOpenTime;
    private TelephonyManager mTelephony;

    public static final String PARENT_ACTIVITY = "parent_activity";

    private Intent mParentActivity;
    /**
     * Set by the first onInfo while the window is open and never cleared in this class; from then
     * on, buffering percentages no longer drive the spinner.
     */
    private boolean mIgnoreBufferingUpdate = false;

    public interface OnHUDListener {
        void onCloseHUD();

        void onReturnToApp();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getExtras() must not be null here. The PARENT_ACTIVITY extra may be absent, which leaves
        // mParentActivity null and turns off the double-tap return.
        mParentActivity = (Intent) intent.getExtras().getParcelable(PARENT_ACTIVITY);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    @Override
    public void onDestroy() {
        mParentActivity = null;
        mControlsListener = null;
        mHUDListener = null;
        super.onDestroy();
    }

    @Override
    public void openView() {
        super.openView();
        // Listening starts on each open and stops in closeView, so an incoming call only closes a
        // window that is open.
        if (mTelephony != null)
            mTelephony.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The view is built and added only once and is then just shown or hidden. The SurfaceView
        // is created in its constructor, so getSurfaceView returns null before the first open.
        if (mHUDView == null) {
            mHUDView = new HUDView(HUD.this);
            mWindowMng.addView(mHUDView, mLayoutParams);
        }
        // Shown again on each open, with the spinner hidden until the player reports buffering.
        mHUDView.setVisibility(View.VISIBLE);
        ((HUDView) mHUDView).hideProgress();

        mOpenTime = System.currentTimeMillis();
    }

    public void setControlsListener(VodControls.OnVodControlsListener controlsListener, OnHUDListener hudListener) {
        mControlsListener = controlsListener;
        mHUDListener = hudListener;
    }

    @Override
    public void closeView() {
        // Does nothing when the view is missing or already hidden, so repeated closes send one
        // callback and one timing.
        if (isOpened()) {
            Log.w("HUD", "closeView");
            if (mHUDListener != null)
                mHUDListener.onCloseHUD();
            // Hidden rather than removed, so the next openView reuses the same view and surface.
            mHUDView.setVisibility(View.INVISIBLE);
            if (mTelephony != null)
                mTelephony.listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);

            // Sends whole seconds open; for example, 65,400 ms open sends 65.
            Analytics.sendTiming("Playback", (System.currentTimeMillis() - mOpenTime) / 1000, "HUD", "");
        }
    }

    public boolean isOpened() {
        return mHUDView != null && mHUDView.getVisibility() == View.VISIBLE;
    }

    public SurfaceView getSurfaceView() {
        return mSurface;
    }

    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        if (mWindowMng != null && isOpened()) {
            // Both sides must be positive, which also keeps the division below from dividing by
            // zero.
            if (width > 0 && height > 0) {
                if (mLayoutParams.height != mLayoutParams.width * height / width) {
                    // Keeps the window width and derives the height by integer division; for
                    // example, width 640 and a 1280x720 video give 640 * 720 / 1280 = 360. The
                    // layout is only updated when that value differs.
                    mLayoutParams.height = mLayoutParams.width * height / width;
                    mWindowMng.updateViewLayout(mHUDView, mLayoutParams);
                    ((HUDView) mHUDView).hideProgress();
                }
            }
        }
    }

    public void onPrepared(IMediaPlayer mp) {
        if (mWindowMng != null && isOpened()) {
            ((HUDView) mHUDView).hideProgress();
        }
    }

    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returns false, leaving the info unhandled, while the window is closed.
        if (mWindowMng == null || !isOpened())
            return false;

        mIgnoreBufferingUpdate = true;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                ((HUDView) mHUDView).showProgress();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                ((HUDView) mHUDView).hideProgress();
                break;
            default:
                break;
        }
        // Every info received while open is reported as handled, including the kinds the switch
        // ignores.
        return true;
    }

    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mWindowMng != null && isOpened() && !mIgnoreBufferingUpdate) {
            // 100 or more hides the spinner and any lower value shows it; for example, 40 shows it
            // and 100 hides it.
            if (percent >= 100) {
                ((HUDView) mHUDView).hideProgress();
            } else {
                ((HUDView) mHUDView).showProgress();
            }
        }
    }

    private class HUDView extends HUDViewBase {
        /**
         * Milliseconds before the controls shown by a tap hide again, and between progress bar
         * refreshes.
         */
        private static final int CONTROLS_HIDE_PERIOD = 4000;
        private static final int PROGRESS_UPDATE_PERIOD = 400;

        private BackView mBackView;
        private ProgressBar mWait;
        private Button mBtnClose;
        private Button mBtnBack;
        private Button mBtnPause;
        private ProgressBar mProgressBar;

        private long mClickTime = 0;
        private boolean mControlsIsVisible = false;
        private Handler mHandler = new Handler();
        private Runnable mHideCotrols = new Runnable() {
            @Override
            public void run() {
                showControls(false);
            }
        };

        private Runnable mProgressUpdater = new Runnable() {
            @Override
            public void run() {
                // Reposts itself every 400 ms while the listener and bar exist. showControls and
                // onDetachedFromWindow remove it, and a null listener ends the loop.
                if (mControlsListener != null && mProgressBar != null) {
                    mProgressBar.setProgress(mControlsListener.getCurrentPosition());
                    mHandler.postDelayed(mProgressUpdater, PROGRESS_UPDATE_PERIOD);
                }
            }
        };

        @SuppressLint("NewApi")
        public HUDView(Context context) {
            super(context);
            // Sets the outer mSurface, which getSurfaceView hands out.
            mSurface = new SurfaceView(context);
            mBackView = new BackView(context, Color.BLACK);

            mBtnClose = new Button(context);
            // The three buttons and the progress bar start outside the view tree; showControls
            // adds and removes them.
            mBtnClose.setVisibility(View.INVISIBLE);
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeView();
                }
            });
            mBtnClose.setBackgroundResource(R.drawable.ic_action_cancel);

            mBtnBack = new Button(context);
            mBtnBack.setVisibility(View.INVISIBLE);
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDoubleClick();
                }
            });
            mBtnBack.setBackgroundResource(R.drawable.ic_full_screen);

            mBtnPause = new Button(context);
            mBtnPause.setVisibility(View.INVISIBLE);
            mBtnPause.setOnClickListener(new View.OnClickListener() {
                // Each pause listener keeps its own pause state, which starts as playing.
                private boolean mPause = false;

                @Override
                public void onClick(View v) {
                    if (mControlsListener != null) {
                        if (!mPause) {
                            // Cancelling the auto-hide keeps the controls on screen while paused.
                            mHandler.removeCallbacks(mHideCotrols);
                            mControlsListener.onVodPause();
                            mPause = true;
                            mBtnPause.setBackgroundResource(R.drawable.ic_action_play);
                        } else {
                            // On resume, the controls' visibility is toggled rather than forced
                            // on, and no new hide is scheduled here.
                            showControls(!mControlsIsVisible);
                            mControlsListener.onVodPlay();
                            mPause = false;
                            mBtnPause.setBackgroundResource(R.drawable.ic_action_pause);
                        }
                    }
                }
            });
            mBtnPause.setBackgroundResource(R.drawable.ic_action_pause);


            mWait = new ProgressBar(context);
            mWait.setIndeterminate(true);
            mWait.setVisibility(View.VISIBLE);

            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setVisibility(View.VISIBLE);

            // Any error while setting alpha is swallowed, so construction continues.
            try {
                Util.setAlpha(mBackView, 0.5f);
                Util.setAlpha(mBtnClose, 0.8f);
                Util.setAlpha(mBtnBack, 0.8f);
                Util.setAlpha(mBtnPause, 0.8f);
            } catch (Throwable e) {
            }

            // Stacking order: the video surface, then the dimming back view, then the spinner on
            // top.
            addView(mSurface);
            addView(mBackView);
            addView(mWait);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // The close and back buttons are squares 45% of mDensity wide in the top corners; for
            // example, mDensity 200 gives 90 px.
            int size = mDensity * 45 / 100;
            mBtnClose.layout(getWidth() - size, 0, getWidth(), size);
            mBtnBack.layout(0, 0, size, size);
            size = mDensity * 55 / 100;
            // If centering a 55% pause button leaves less than a 45% margin on each side, a 45%
            // button is centered just below the top buttons instead. For example, with mDensity
            // 200 and width 280, (280 - 110) / 2 = 85 < 90, so it spans x 95 to 185 and y 90 to
            // 180.
            if ((getWidth() - size) / 2 < mDensity * 45 / 100) {
                mBtnPause.layout((getWidth() - mDensity * 45 / 100) / 2, mDensity * 45 / 100, (getWidth() - mDensity * 45 / 100) / 2 + mDensity * 45 / 100, mDensity * 45 / 100 + mDensity * 45 / 100);
            } else {
                mBtnPause.layout((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() - size) / 2 + size, (getHeight() - size) / 2 + size);
            }

            mBackView.layout(0, 0, getWidth(), getHeight());

            mSurface.layout(0, 0, getWidth(), getHeight());

            size = mDensity * 55 / 100;
            int lleft = (getWidth() - size) / 2;
            int ltop = (getHeight() - size) / 2;
            // A negative top means the spinner is taller than the view, so it shrinks to the view
            // height and is centered again.
            if (ltop < 0) {
                size = getHeight();
                lleft = (getWidth() - size) / 2;
                ltop = (getHeight() - size) / 2;
            }
            mWait.layout(lleft, ltop, lleft + size, ltop + size);

            // The progress bar is 6% of mDensity high and inset by 3% from the left, right and
            // bottom.
            size = mDensity * 6 / 100;
            int pad = mDensity * 3 / 100;
            mProgressBar.layout(pad, getHeight() - size - pad, getWidth() - pad, getHeight() - pad);
        }

        @SuppressLint("InlinedApi")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean rc = true;
            // The base handler always sees the event. With more than two pointers its result is
            // returned; otherwise the touch is always consumed.
            boolean baseRc = super.onTouchEvent(event);
            if (event.getPointerCount() > 2) {
                rc = baseRc;
            } else {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                // The pointer index is only logged.
                int pointerIndex = Build.VERSION.SDK_INT >= 8 ? (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0;
                switch (action) {
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        final long ct = System.currentTimeMillis();

                        Log.w("HUD", "onTouchEvent ACTION_UP x:" + (int) event.getX() + " y: " + (int) event.getY() + " pointerIndex:" + pointerIndex + " count:" + event.getPointerCount() + " time " + (ct - mClickTime));
                        // Only when mAction is 0 does a release toggle the controls and restart
                        // the 4 s hide timer.
                        if (mAction == 0) {
                            showControls(!mControlsIsVisible);
                            mHandler.removeCallbacks(mHideCotrols);
                            mHandler.postDelayed(mHideCotrols, CONTROLS_HIDE_PERIOD);
                            // two taps within 500 ms return to the parent activity
                            if (mParentActivity != null && (ct - mClickTime) < 500) {
                                onDoubleClick();
                            }
                            // Every qualifying release updates the time, so a third quick tap is
                            // measured against the second.
                            mClickTime = ct;
                        }
                    }
                    break;
                }
            }
            return rc;
        }

        private void onDoubleClick() {
            // Closing first means onCloseHUD is sent before the parent activity starts;
            // onReturnToApp follows.
            closeView();
            if (mParentActivity != null)
                getContext().startActivity(mParentActivity);
            if (mHUDListener != null)
                mHUDListener.onReturnToApp();
        }

        private void showControls(boolean visible) {
            // Each branch only acts on a real change, so repeated calls with the same value just
            // trigger a new layout.
            if (!visible && mControlsIsVisible) {
                mControlsIsVisible = false;
                mBtnClose.setVisibility(View.INVISIBLE);
                mBtnBack.setVisibility(View.INVISIBLE);

                // The pause button and progress bar are only removed when they were added, which
                // the pause button's visibility marks.
                if (mBtnPause.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    removeView(mProgressBar);
                    mHandler.removeCallbacks(mProgressUpdater);

                    mBtnPause.setVisibility(View.INVISIBLE);
                    removeView(mBtnPause);
                }
                removeView(mBtnClose);
                removeView(mBtnBack);

            } else if (visible && !mControlsIsVisible) {
                mControlsIsVisible = true;
                mBtnClose.setVisibility(View.VISIBLE);
                mBtnBack.setVisibility(View.VISIBLE);

                // The seek controls are added only when the spinner is hidden, a listener is set
                // and the duration is positive; with a duration of 0, only close and full-screen
                // appear.
                if (mWait.getVisibility() == View.INVISIBLE && mControlsListener != null && mControlsListener.getVodDuration() > 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    addView(mProgressBar);
                    mProgressBar.setMax(mControlsListener.getVodDuration());
                    mProgressBar.setProgress(mControlsListener.getCurrentPosition());
                    mHandler.postDelayed(mProgressUpdater, PROGRESS_UPDATE_PERIOD);

                    mBtnPause.setVisibility(View.VISIBLE);
                    addView(mBtnPause);
                }
                addView(mBtnClose);
                addView(mBtnBack);
            }
            requestLayout();
            invalidate();
        }

        public void showProgress() {
            mBackView.setInvisible(false);
            mWait.setVisibility(View.VISIBLE);
            requestLayout();
            invalidate();
        }

        public void hideProgress() {
            mBackView.setInvisible(true);
            mWait.setVisibility(View.INVISIBLE);
            requestLayout();
            invalidate();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Removes the hide timer and the progress updater, so neither runs after the view
            // leaves the window.
            mHandler.removeCallbacksAndMessages(null);
            super.onDetachedFromWindow();
        }
    }

    private final PhoneStateListener mPhoneCallListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Only a ringing phone closes the window; every state is still passed to the base
                // listener.
                case TelephonyManager.CALL_STATE_RINGING:
                    closeView();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
