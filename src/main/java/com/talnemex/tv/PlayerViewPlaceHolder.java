/*
 * Positions children relative to a remembered landscape display size rather than to this view's
 * own bounds. The constructor loads the stored size from preferences, putting the smaller value in
 * height and the larger in width. Each landscape layout pass grows that size if the bounds exceed
 * it and saves the new size. Children are then placed in a box from (0,0) to that size, using
 * gravity and margins. The box is shifted back by the view's global offset, so positions are in
 * screen (root) coordinates rather than local ones. Subclasses can change the child sizes and the
 * offset through the protected hooks.
 */
package com.talnemex.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

public class PlayerViewPlaceHolder extends FrameLayout{

    protected int mDisplayW;
    protected int mDisplayH;
    private static final String TAG = "PlayerViewPlaceHolder";

    private static final int DEFAULT_CHILD_GRAVITY = Gravity.TOP|Gravity.START;

    public PlayerViewPlaceHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A missing preference gives 0; min/max makes the result independent of which key held the
        // larger value.
        int h = PreferenceUtil.getInt("dispHv2", 0);
        int w = PreferenceUtil.getInt("dispWv2", 0);



        mDisplayH= Math.min(h,  w);
        mDisplayW = Math.max(h,  w);
    }

    public PlayerViewPlaceHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerViewPlaceHolder(Context context) {
        this(context, null);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //prevent rotation portrait
        if(right < bottom)return;

        final Point globalOffset = getGlobalOffset();

        // The stored size only ever grows: with 1280x720 stored, a pass with bottom 800 raises the
        // height to 800 and saves 1280x800. The right and bottom values are in parent coordinates,
        // and left and top are ignored.
        if(bottom > mDisplayH){
            mDisplayH = bottom;
            saveSizePreferences(mDisplayW, mDisplayH);
        }
        if(right > mDisplayW){
            mDisplayW = right;
            saveSizePreferences(mDisplayW, mDisplayH);
        }


        final int displayH = mDisplayH;
        final int displayW = mDisplayW;

        final int count = getChildCount();

        // The box starts at 0, so this view's padding never offsets the children.
        int parentLeft = 0;
        int parentRight = displayW - parentLeft;
        int parentTop = 0;
        int parentBottom = displayH - parentTop;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final FrameLayout.LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                final int width = getChildWidth(child);
                final int height = getChildHeight(child);

                int gravity = lp.gravity;
                // -1 means the child set no gravity, so it falls back to top-start.
                if (gravity == -1) {
                    gravity = DEFAULT_CHILD_GRAVITY;
                }

                // The horizontal mask drops the relative-direction bit, so START is handled as
                // LEFT and END as RIGHT, with no right-to-left mirroring.
                final int layoutDirection = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                int childLeft;
                int childTop;

                switch (layoutDirection) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centering ignores margins: a width of 1280 and a child of 400 give 440.
                        childLeft = (parentRight + parentLeft - width) / 2;
                        break;

                    case Gravity.RIGHT:
                        childLeft = parentRight - width - lp.rightMargin;
                        break;

                    case Gravity.LEFT:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }

                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = (parentBottom + parentLeft - height) / 2;
                        break;

                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;

                    case Gravity.TOP:
                    default:
                        childTop = parentTop + lp.topMargin;
                }

                // If this view sits at screen (0,100), a top child gets local top -100, so it
                // lands at the screen's top edge.
                childLeft -= globalOffset.x;
                childTop -= globalOffset.y;

                LogTv.d(TAG, "layout: " + childLeft + "/" + childTop + "/" + (childLeft + width) + "/" + (childTop + height) + " gravity: hor/vert - " + layoutDirection + "/" + verticalGravity);
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    /**
     * Returns the measured size; the two hooks let a subclass lay children out at another size.
     */
    protected int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    protected int getChildWidth(View child) {
        return child.getMeasuredWidth();
    }
     private void saveSizePreferences(int width, int height){
         // A square size is not saved, since height and width could not be told apart.
         if(height == width)return;

         int maxw = Math.max(width,  height);
         int minh = Math.min(width,  height);


         PreferenceUtil.setInt("dispHv2", minh);
         PreferenceUtil.setInt("dispWv2", maxw);
     }

    /**
     * getGlobalVisibleRect fills the Point with this view's origin in root coordinates; the
     * rectangle itself is discarded.
     */
    protected Point getGlobalOffset() {
        final Point offset = new Point();
        final Rect globalVisibleRect = new Rect();
        getGlobalVisibleRect(globalVisibleRect, offset);
        return offset;
    }
}
