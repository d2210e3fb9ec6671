/*
 * Hosts the video SurfaceView in a FrameLayout, sizes and centres it to the video's aspect ratio,
 * and relays surface lifecycle events to a single PlayerCallback. The surface is created on attach
 * unless mNeedCreateSurface is cleared, and destroySurface tears it down together with the
 * callback. mSurfaceCreated records whether a surface exists, so a callback set later still gets
 * onCreated. In fullscreen, layout uses the largest display size seen and shifts children by the
 * view's on-screen offset, so the surface covers the display from its origin; that display size is
 * also what onSizeChanged reports.
 */
package com.talnemex.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnemex.libdeviceutils.DisplayUtils;
import com.talnemex.tv.player.SurfaceAdapter;
import com.talnemex.tv.player.SurfaceAdapterAbstract;
import com.talnemex.utils.LogTv;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlayerHolder extends FrameLayout implements SurfaceHolder.Callback {

    public static final int CENTER_INSIDE = 0;
    public static final int CENTER_CROP = 1;
    public static final int FIT_XY = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CENTER_CROP, CENTER_INSIDE, FIT_XY})
    public @interface ScaleType {
    }

    /**
     * Returned by getGlobalOffset outside fullscreen and shared by every call; onLayout only reads
     * it.
     */
    private static final Point ZERO_POINT = new Point(0, 0);
    protected SurfaceAdapterAbstract mSurfaceAdapter;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mDisplayH;
    private int mDisplayW;
    protected boolean mSurfaceCreated = false;
    private boolean mIsFullscreen = false;
    @ScaleType
    private int mScaleType = CENTER_INSIDE;
    private PlayerCallback mCallback;
    /**
     * Subclasses can clear this to stop onAttachedToWindow from creating the surface, and call
     * createSurfaceIfNeeded themselves.
     */
    protected boolean mNeedCreateSurface = true;
    protected boolean mIsAttachedToWindow = false;
    private Activity mActivity = null;
    public PlayerHolder(Context context) {
        this(context, null);
    }

    public PlayerHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. The display
     * size starts from DisplayUtils and can grow later in onLayout.
     */
    private void init(Context context) {
        mActivity = (Activity) context;
        Point point = DisplayUtils.getDisplaySizeForPlayer(context);
        mDisplayH = point.y;
        mDisplayW = point.x;
    }

    /**
     * Subclasses may override this to supply another surface; the child is added to fill the
     * holder, and onLayout later sizes it.
     */
    protected SurfaceAdapterAbstract createSurface(Context context) {
        SurfaceView surfaceView = new SurfaceView(context);
        SurfaceAdapterAbstract adapter = SurfaceAdapter.init(surfaceView, this);
        addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return adapter;
    }

    /**
     * Does nothing when a surface already exists or the view is detached; onAttachedToWindow calls
     * it again on attach.
     */
    public void createSurfaceIfNeeded() {
        if (mSurfaceAdapter == null && mIsAttachedToWindow)
            mSurfaceAdapter = createSurface(getContext());
    }

    /**
     * The callback is cleared first, so a surfaceDestroyed arriving after this point does not
     * reach onDestroyed. A new callback has to be set once the surface is recreated.
     */
    public void destroySurface() {
        if (mSurfaceAdapter != null) {
            mCallback = null;
            mSurfaceAdapter.onDestroy();
            removeView(mSurfaceAdapter.getSurface());
            mSurfaceCreated = false;
            mSurfaceAdapter = null;
        }
    }

    @Nullable
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Returns the position of the view's top-left corner on screen, which onLayout subtracts so
     * children start at the screen origin.
     */
    public Point getGlobalOffset() {
        if (mIsFullscreen) {
            Point globalOffset = new Point();
            getGlobalVisibleRect(new Rect(), globalOffset);
            return globalOffset;
        } else {
            return ZERO_POINT;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
        if (mNeedCreateSurface) {
            createSurfaceIfNeeded();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttachedToWindow = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogTv.d(this, "onLayout:  ", left, " ", top, " ", right, " ", bottom);
        // Applies only in fullscreen with bottom not beyond right. The remembered display size
        // grows to the largest bounds seen and replaces right and bottom.
        if (mIsFullscreen && bottom <= right) {
            if (bottom > mDisplayH)
                mDisplayH = bottom;
            if (right > mDisplayW)
                mDisplayW = right;
            bottom = mDisplayH;
            right = mDisplayW;
        }

        final Point globalOffset = getGlobalOffset();
        final int count = getChildCount();
        final int parentWidth = right - left;
        final int parentHeight = bottom - top;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidth = parentWidth;
                int childHeight = parentHeight;
                // Aspect sizing needs a known video width; FIT_XY keeps the child at the parent's
                // size.
                if (mVideoWidth > 0) {
                    float aspectRatio = (float) mVideoWidth / mVideoHeight;
                    float parentRatio = (float) parentWidth / parentHeight;

                    // Take a parent of 1920x1200 (ratio 1.6) and a video of 1920x1080 (1.78).
                    // CENTER_INSIDE keeps width 1920 with height 1920*1080/1920 = 1080, placed at
                    // y 60. CENTER_CROP keeps height 1200 with width 1200*1920/1080 = 2133, placed
                    // at x (1920-2133)/2 = -106, so it overflows both sides.
                    if (mScaleType == CENTER_CROP || mScaleType == CENTER_INSIDE) {
                        if (aspectRatio < parentRatio && mScaleType == CENTER_CROP
                                || aspectRatio >= parentRatio && mScaleType == CENTER_INSIDE) {
                            childHeight = parentWidth * mVideoHeight / mVideoWidth;
                        } else {
                            childWidth = parentHeight * mVideoWidth / mVideoHeight;
                        }
                    }
                }

                // Centres the child in the parent, then undoes the global offset in fullscreen.
                final int positionX = (parentWidth - childWidth) / 2 - globalOffset.x;
                final int positionY = (parentHeight - childHeight) / 2 - globalOffset.y;

                final int right1 = positionX + childWidth;
                final int bottom1 = positionY + childHeight;

                LogTv.d(this, "parent: ", parentWidth, "x", parentHeight, " child: ", childWidth, "x", childHeight, " offset: ", globalOffset.x, "x", globalOffset.y, " position: ", positionX, "x", positionY, " expanded: ", mIsFullscreen);
                LogTv.d(this, "layout rect - ", positionX, ", ", positionY, " - ", right1, ", ", bottom1);

                child.layout(positionX, positionY, right1, bottom1);
            }
        }
    }

    public void recreateSurface(Activity activity) {
        if (mSurfaceAdapter != null) {
            mSurfaceAdapter.recreateSurface(activity);
        }
    }

    /**
     * Avoids adding a request when one is already pending.
     */
    public void requestLayoutIfNeeded() {
        if (!isLayoutRequested())
            requestLayout();
    }

    /**
     * Setting the same callback again does nothing. A new callback gets onCreated at once if the
     * surface already exists, so it need not be set before surfaceCreated.
     */
    public void setCallback(PlayerCallback callback) {
        if (mCallback != callback) {
            mCallback = callback;
            //trigger callback if Surface is already created
            if (mCallback != null && mSurfaceAdapter != null && mSurfaceCreated) {
                mCallback.onCreated(this, mSurfaceAdapter);
            }
        }
    }

    public void setFullscreen(boolean expanded) {
        LogTv.d(this, "setFullscreen: ", expanded);
        if (expanded != mIsFullscreen) {
            mIsFullscreen = expanded;
            requestLayoutIfNeeded();
        }
    }

    /**
     * Makes the video aspect equal to the display's, so the child fills the holder in either
     * centring mode when the laid-out size equals the display size.
     */
    public void setFullscreenVideoSize() {
        setVideoSize(mDisplayW, mDisplayH);
    }

    public void setScaleType(@ScaleType int aspectRatioType) {
        LogTv.d(this, "setScaleType: ", aspectRatioType);
        if (mScaleType != aspectRatioType) {
            mScaleType = aspectRatioType;
            // Layout is only redone once a video size is known.
            if (mVideoHeight > 0 && mVideoWidth > 0) {
                requestLayoutIfNeeded();
            }
        }
    }

    /**
     * Non-positive sizes are stored but request no layout.
     */
    public void setVideoSize(int width, int height) {
        LogTv.d(this, "setVideoSize: ", width, "x", height);
        if (mVideoHeight != height || mVideoWidth != width) {
            mVideoWidth = width;
            mVideoHeight = height;
            if(mVideoHeight > 0 && mVideoWidth > 0){
                requestLayoutIfNeeded();
            }
        }
    }

    /**
     * Reports the holder's size, or the display size in fullscreen, rather than the surface's own
     * width and height, which are only logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (mCallback != null) {
            final int surfaceW;
            final int surfaceH;
            if (mIsFullscreen) {
                surfaceW = mDisplayW;
                surfaceH = mDisplayH;
            } else {
                surfaceW = getWidth();
                surfaceH = getHeight();
            }
            LogTv.d(this, "Surface changed f:", format, ",w:", width, ",h:", height, "pw:", surfaceW, ",ph:", surfaceH);
            mCallback.onSizeChanged(mSurfaceAdapter, surfaceW, surfaceH);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Set even without a callback, so setCallback can replay onCreated.
        mSurfaceCreated = true;

        if (mCallback != null) {
            mCallback.onCreated(this, mSurfaceAdapter);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mSurfaceCreated = false;

        if (mSurfaceAdapter != null && mCallback != null) {
            mCallback.onDestroyed(mSurfaceAdapter);
        }
    }

    /**
     * Receives surface lifecycle events; onSizeChanged gets the container size computed in
     * surfaceChanged.
     */
    public interface PlayerCallback {

        void onCreated(PlayerHolder holder, SurfaceAdapterAbstract mSurfaceAdapter);

        void onSizeChanged(SurfaceAdapterAbstract holder, int width, int height);

        void onDestroyed(SurfaceAdapterAbstract mSurfaceAdapter);
    }

}
