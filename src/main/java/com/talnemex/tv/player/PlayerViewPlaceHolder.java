/*
 * Lays out children like a FrameLayout, but against the largest display size seen so far rather
 * than the current bounds, and shifts them by the view's own on-screen offset. onLayout compares
 * the new right and bottom edges with the stored size and saves a bigger one through
 * PreferenceUtil under the keys the constructor reads. It then places each visible child inside
 * that size by its gravity and margins, and subtracts the global offset. Children therefore keep
 * window-relative positions even when this view moves or shrinks.
 */
package com.talnemex.tv.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

public class PlayerViewPlaceHolder extends FrameLayout {
	
	private static final String TAG = "PlayerViewPlaceHolder";
	
	private static final int DEFAULT_CHILD_GRAVITY = Gravity.TOP | Gravity.START;
	
	/**
	 * Largest known layout size, loaded from preferences at construction and zero on first run, so
	 * the first non-empty layout replaces it.
	 */
	private int mDisplayH;
	private int mDisplayW;

	public PlayerViewPlaceHolder(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mDisplayH = PreferenceUtil.getInt("dispH", 0);
		mDisplayW = PreferenceUtil.getInt("dispW", 0);
	}
	
	public PlayerViewPlaceHolder(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PlayerViewPlaceHolder(Context context) {
		this(context, null, 0);
	}
	
	 @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 // Offset of this view's top-left corner within the window; subtracting it below cancels
		 // the view's own position, e.g. a child computed at x 760 with offset.x 100 is laid out
		 // at 660.
		 Point offset = getGlobalOffset();
		 // Keep the largest known display size so children don't jump when the view shrinks
		 if((b > mDisplayH) || (r > mDisplayW)) {
			 // Both dimensions are replaced together when either grows: a stored 1920x1080 and a
			 // layout of 1280x1200 leave 1280x1200, so the stored width can get smaller.
			 mDisplayH = b;
			 mDisplayW = r;
			 saveSizePreferences(r, b);
		 } else {
			 // Smaller layouts reuse the stored size, e.g. a stored 1920x1080 with r 1280 and b
			 // 720 still places children within 1920x1080.
			 r = mDisplayW;
			 b = mDisplayH;
		 }
		
        int count = getChildCount();

        // r and b are edges relative to the parent; with left and top fixed at 0 they act directly
        // as width and height.
        final int parentLeft = 0;
        final int parentRight = r;

        final int parentTop = 0;
        final int parentBottom = b;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped; INVISIBLE ones are still positioned.
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                // -1 means the child set no gravity; it is treated as TOP|START, which puts the
                // child at its left and top margins.
                if (gravity == -1) {
                    gravity = DEFAULT_CHILD_GRAVITY;
                }

                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

                switch (horizontalGravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centring ignores margins: with parentRight 1920 and width 400, childLeft
                        // is 760.
                        childLeft = (parentRight + parentLeft - width) / 2;
                        break;
                    case Gravity.RIGHT:
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    case Gravity.LEFT:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                        break;
                }

                switch (verticalGravity) {
                    case Gravity.TOP:
                        childTop = parentTop + lp.topMargin;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        childTop = (parentBottom + parentTop - height) / 2;
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    // Any other vertical gravity, such as FILL_VERTICAL, falls back to top
                    // alignment.
                    default:
                        childTop = parentTop + lp.topMargin;
                }
                
                childLeft -= offset.x;
                childTop -= offset.y;
                
                LogTv.d(TAG, "layout: " + childLeft + "/" + childTop + "/" + (childLeft + width) +
                		"/" + (childTop + height) + " gravity: hor/vert - " + horizontalGravity +
                		"/" + verticalGravity);

                // Children keep their measured size; only their position is decided here.
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

	/**
	 * Uses the same keys the constructor reads, so the largest size carries over to new instances.
	 */
	private void saveSizePreferences(int w, int h) {
		PreferenceUtil.setInt("dispH", h);
		PreferenceUtil.setInt("dispW", w);
	}
	
	/**
	 * getGlobalVisibleRect fills res with the offset; the rectangle itself is discarded.
	 */
	private Point getGlobalOffset() {
		Point res = new Point();
		Rect r = new Rect();
		getGlobalVisibleRect(r, res);
		return res;
    }
}
