/*
 * Bound service that manages a floating system-alert overlay window. Clients bind through
 * LocalBinder to reach the service and call openView and closeView. openView computes window
 * LayoutParams sized from a stored width and a landscape aspect ratio, and closeView removes
 * whatever view mHUDView holds. HUDViewBase moves that window by dragging. It resizes it after a
 * 1.5 s press or with a second finger, and writes the new width back to the preference that
 * openView reads. Screen density is kept as an integer scaled by 100 for pixel arithmetic.
 */
package com.talnemex.widgets;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.talnemex.utils.PreferenceUtil;

public class HUDBase extends Service {

    public static final String TAG = "HUD";
    /**
     * Preference key for the overlay width in pixels; Scale writes it and openView reads it as the
     * starting width.
     */
    public static final String VIEW_WIDTH_PREF = "HUD_WIDTH";
    /**
     * Fixed-point density scale: mDensity is density times 100, so density 1.5 gives 150, and
     * sizes are computed as dp * mDensity / DENSITY_BASE in integer math.
     */
    protected static final int DENSITY_BASE = 100;
    protected final IBinder mBinder = new LocalBinder();
    protected ViewGroup mHUDView;
    // Layout & view
    protected LayoutParams mLayoutParams;
    protected WindowManager mWindowMng;
    DisplayMetrics mDspMetrics = new DisplayMetrics();
    protected int mDensity;

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    void updateDisplayMetrics() {
        // mWindowMng must already be set by onCreate. A non-positive density falls back to 100,
        // which means 1x.
        mWindowMng.getDefaultDisplay().getMetrics(mDspMetrics);
        if (mDspMetrics.density <= 0) {
            mDensity = DENSITY_BASE;
        } else {
            mDensity = (int) (mDspMetrics.density * DENSITY_BASE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowMng = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeView();
    }

    public void openView() {
        // A view that is already open is removed before new params are built, so at most one
        // overlay is attached at a time.
        if (mHUDView != null) {
            closeView();
        }

        updateDisplayMetrics();
        // landscape view
        if (mDspMetrics.widthPixels < mDspMetrics.heightPixels) {
            // After the swap the width is the longer side, so the default size uses landscape
            // proportions in either orientation.
            int temp = mDspMetrics.widthPixels;
            mDspMetrics.widthPixels = mDspMetrics.heightPixels;
            mDspMetrics.heightPixels = temp;
        }

        // The default is half the long side; for example, on a 1920x1080 screen the width is 960
        // and the height is 960*1080/1920 = 540.
        int width = PreferenceUtil.getInt(VIEW_WIDTH_PREF, mDspMetrics.widthPixels / 2);
        int height = width * mDspMetrics.heightPixels / mDspMetrics.widthPixels;
        // Reloading the metrics undoes the swap, so mDspMetrics matches the real orientation again
        // for the clamping in Scale.
        updateDisplayMetrics();

        // The window starts at offset 0,0 from the top-left. Not focusable and not touch-modal, it
        // passes touches outside its bounds to the windows behind and is still told about them.
        mLayoutParams =
                new LayoutParams(width, height, 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.setTitle(TAG);
    }

    public void closeView() {
        if (mHUDView != null) {
            mWindowMng.removeView(mHUDView);
            mHUDView = null;
        }
    }

    // background
    protected class BackView extends View {
        /**
         * setInvisible only changes this flag; the change shows at the next draw because it does
         * not invalidate the view.
         */
        private boolean mInvisible = false;
        private int mColor = Color.BLACK;

        public BackView(Context context, int color) {
            super(context);
            mColor = color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!mInvisible) {
                canvas.drawColor(mColor);
            }
        }

        public void setInvisible(boolean b) {
            mInvisible = b;
        }
    }

    protected class HUDViewBase extends ViewGroup {

        static final int ACTION_MOVE = 1;
        static final int ACTION_SCALE = 2;
        /**
         * Gesture state: ACTION_CLICK on first-finger down, ACTION_MOVE once the finger travels
         * more than 1 px, and ACTION_SCALE when a second finger goes down.
         */
        protected static final int ACTION_CLICK = 0;
        protected float mTouchStartX;
        protected float mTouchStartY;
        Point mSizeStart = new Point();
        protected Point mPosStart;
        float mDistanceStart;
        protected int mAction;
        private View mScaleView;
        /**
         * Screen location at the first layout, used as the origin so that getPosition matches the
         * LayoutParams x and y offsets, which start at 0,0.
         */
        int mInitPos[] = null;
        private Handler mHandler;
        private long mActionDownTime = 0;
        private boolean mScaleMode = false;
        /**
         * Runs 1500 ms after the first finger goes down. It enters one-finger scale mode and shows
         * the zoom icon only if the finger has not moved, meaning mAction is still ACTION_CLICK.
         */
        private final Runnable mScaleTimer = new Runnable() {
            public void run() {
                if (mAction == ACTION_CLICK) { // check if not move is set
                    mScaleMode = true;
                    mScaleView.setVisibility(View.VISIBLE);

                    addView(mScaleView);
                    requestLayout();
                    invalidate();
                }
            }
        };

        public HUDViewBase(Context context) {
            super(context);
            mScaleView = new View(context);
            mScaleView.setBackgroundResource(android.R.drawable.ic_menu_zoom);
            mHandler = new Handler();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            updateDisplayMetrics();
            // The origin is captured once; later layouts keep the first value.
            if (mInitPos == null) {
                mInitPos = new int[2];
                getLocationOnScreen(mInitPos);
            }
            // The zoom icon is 55 dp, centred; for example, at mDensity 200 it is 110 px.
            int piconSize = 55 * mDensity / DENSITY_BASE;
            int leftPos = (getWidth() - piconSize) / 2;
            int topPos = (getHeight() - piconSize) / 2;
            mScaleView.layout(leftPos, topPos, leftPos + piconSize, topPos + piconSize);
        }

        @SuppressLint("InlinedApi")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean res = true;
            // Gestures with more than two pointers go to the default handling and do not move or
            // resize.
            if (event.getPointerCount() > 2) {
                res = super.onTouchEvent(event);
            } else {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                int index = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Index of the pointer that went down, taken from the action bits; before
                    // Froyo it stays 0.
                    index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.w(TAG, "onTouchEvent ACTION_DOWN x:" + (int) event.getX() + " y: " + (int) event.getY() + " count:" + event.getPointerCount() + " pointerIndex:" + index);
                        mSizeStart.x = getWidth();
                        mSizeStart.y = getHeight();
                        // First finger: this records the raw touch point and window position, and
                        // arms the long-press timer.
                        if (index == 0) {
                            mAction = ACTION_CLICK;
                            mActionDownTime = System.currentTimeMillis();
                            mTouchStartX = (int) event.getRawX();
                            mTouchStartY = (int) event.getRawY();
                            mPosStart = getPosition();
                            mScaleMode = false;
                            int dx = (int) (mTouchStartX - mPosStart.x);
                            int dy = (int) (mTouchStartY - mPosStart.y);
                            // Distance from the window offset to the finger is the baseline for
                            // one-finger scaling, where growth in this distance widens the window.
                            mDistanceStart = (float) Math.sqrt(dx * dx + dy * dy);
                            mHandler.postDelayed(mScaleTimer, 1500L);
                        } else {
                            mAction = ACTION_SCALE;
                            // getX and getRawX refer to pointer 0, so their difference converts
                            // local to screen coordinates. The second pointer's screen position is
                            // its local coordinate minus this offset.
                            float offsetX = (event.getX() - event.getRawX());
                            float offsetY = (event.getY() - event.getRawY());
                            float touchStartX = event.getX(index) - offsetX;
                            float touchStartY = event.getY(index) - offsetY;
                            float dx = (event.getRawX() - touchStartX);
                            float dy = (event.getRawY() - touchStartY);
                            // The baseline for two-finger scaling is the on-screen distance
                            // between the two pointers.
                            mDistanceStart = (float) Math.sqrt(dx * dx + dy * dy);
                            Log.w(TAG, "onTouchEvent ACTION_DOWN x:" + touchStartX + " y:" + touchStartY + " d:" + mDistanceStart);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mAction == ACTION_CLICK || mAction == ACTION_MOVE) {
                            int dx = (int) (event.getRawX() - mTouchStartX);
                            int dy = (int) (event.getRawY() - mTouchStartY);
                            // Moving more than 1 px on either axis turns the gesture into a move,
                            // which also stops the long-press timer from entering scale mode.
                            if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                                mAction = ACTION_MOVE;
                            }
                            if (mScaleMode) {
                                if (dx != 0 && dy != 0) {
                                    dx = (int) (event.getRawX() - mPosStart.x);
                                    dy = (int) (event.getRawY() - mPosStart.y);
                                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                                    Scale(distance);
                                }
                            } else {
                                // Drag: the new window offset is the start offset plus the finger
                                // delta. For example, a start of (100,200) and a move of (30,-10)
                                // gives (130,190).
                                HUDBase.this.mLayoutParams.x = mPosStart.x + dx;
                                HUDBase.this.mLayoutParams.y = mPosStart.y + dy;
                                mWindowMng.updateViewLayout(mHUDView, HUDBase.this.mLayoutParams);
                                requestLayout();
                                invalidate();
                            }
                            Log.w(TAG,
                                    "onTouchEvent ACTION_MOVE x:" + (int) event.getX() + " y: " + (int) event.getY() + " dx:" + dx + " dy:" + dy + " pointerIndex:" + index + " count:" + event.getPointerCount());
                        } else if (mAction == ACTION_SCALE && event.getPointerCount() > 1) {
                            float offsetX = (event.getX() - event.getRawX());
                            float offsetY = (event.getY() - event.getRawY());
                            // Pointer index 1 is treated as the second finger while scaling.
                            float touchStartX = event.getX(1) - offsetX;
                            float touchStartY = event.getY(1) - offsetY;
                            float dx = (event.getRawX() - touchStartX);
                            float dy = (event.getRawY() - touchStartY);
                            float distance = (float) Math.sqrt(dx * dx + dy * dy);
                            Scale(distance);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mAction == ACTION_MOVE) {
                            // A move ending within 200 ms of the down is reclassified as a click;
                            // mAction keeps the gesture's result after the finger lifts.
                            if ((System.currentTimeMillis() - mActionDownTime) < 200) {
                                mAction = ACTION_CLICK;
                            }
                        }
                        // Every up or cancel, including a second finger lifting, cancels the
                        // long-press timer and takes down the zoom icon.
                        mHandler.removeCallbacks(mScaleTimer);
                        mScaleView.setVisibility(View.INVISIBLE);
                        removeView(mScaleView);
                        requestLayout();
                        invalidate();
                        break;
                    default:
                        Log.w(TAG, "onTouchEvent x:" + (int) event.getX() + " y: " + (int) event.getY() + " act:" + event.getAction() + " count:" + event.getPointerCount() + " x " + HUDBase.this.mLayoutParams.x + " y " + HUDBase.this.mLayoutParams.y);
                        break;
                }
            }
            return res;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {

            Log.w(TAG, "onKeyUp keyCode:" + keyCode + " ScanCode: " + event.getScanCode());
            return super.onKeyUp(keyCode, event);
        }

        protected void Scale(float distance) {
            // Width is the start width plus the change in finger distance, clamped to between 140
            // dp and the screen width. For example, a start of 480x270 and a distance growth of
            // 100 give width 580 and height 270*580/480 = 326.
            HUDBase.this.mLayoutParams.width = mSizeStart.x + (int) (distance - mDistanceStart);
            if (HUDBase.this.mLayoutParams.width > mDspMetrics.widthPixels) {
                HUDBase.this.mLayoutParams.width = mDspMetrics.widthPixels;
            } else if (HUDBase.this.mLayoutParams.width < mDensity * 140 / DENSITY_BASE) {
                HUDBase.this.mLayoutParams.width = mDensity * 140 / DENSITY_BASE;
            }
            HUDBase.this.mLayoutParams.height = mSizeStart.y * HUDBase.this.mLayoutParams.width / mSizeStart.x;
            // If the aspect-kept height would pass the screen height, the height is capped and the
            // width is recomputed from the start ratio.
            if (HUDBase.this.mLayoutParams.height > mDspMetrics.heightPixels) {
                HUDBase.this.mLayoutParams.height = mDspMetrics.heightPixels;
                HUDBase.this.mLayoutParams.width = mSizeStart.x * HUDBase.this.mLayoutParams.height / mSizeStart.y;
            }
            // The offset is pinned to the drag-start position, so resizing grows from the top-left
            // corner instead of shifting the window.
            HUDBase.this.mLayoutParams.x = mPosStart.x;
            HUDBase.this.mLayoutParams.y = mPosStart.y;
            mWindowMng.updateViewLayout(mHUDView, HUDBase.this.mLayoutParams);
            // Saving the width here means the next openView restores this size.
            PreferenceUtil.setInt(VIEW_WIDTH_PREF, HUDBase.this.mLayoutParams.width);
            Log.w(TAG, "onTouchEvent RESIZE d:" + (int) (distance - mDistanceStart));

        }

        protected Point getPosition() {
            Point res = new Point();
            int loc[] = new int[2];
            getLocationOnScreen(loc);
            // This needs mInitPos, which is set in onLayout, so it is only valid after the first
            // layout.
            res.x = loc[0] - mInitPos[0];
            res.y = loc[1] - mInitPos[1];
            return res;
        }

    }

    public class LocalBinder extends Binder {
        /**
         * Because the binder returns the service object itself, bound clients in the same process
         * can call its public methods directly.
         */
        public HUDBase getService() {
            // Return this instance so clients can call public methods
            return HUDBase.this;
        }
    }
}
