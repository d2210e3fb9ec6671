/*
 * Sizes a FrameLayout to a fixed width-to-height ratio, 16:9 unless the layout sets the
 * FrameLayout43 styleable attribute. The frame takes the largest box of that ratio that fits the
 * given width and height inside the padding, and in landscape the width is also capped at half the
 * display width. Children are then measured with exact specs for the resulting size.
 */
package com.talnemex.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talnemex.R;

public class FrameLayout43 extends FrameLayout {

	private final static float DEFAULT_ASPECT_RATIO = 16f / 9f;
	
	private float mAspectRatio = DEFAULT_ASPECT_RATIO;
	
	/**
	 * Skips the attribute lookup, so the ratio stays 16:9.
	 */
	public FrameLayout43(Context context) {
		super(context);
	}
	
	public FrameLayout43(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAspectRatio(context, attrs);
	}
	
	public FrameLayout43(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAspectRatio(context, attrs);
	}
	
	private void initAspectRatio(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FrameLayout43, 0, 0);
		try {
			// Reads the first attribute of the styleable as the ratio; recycle in finally releases
			// the TypedArray even if reading throws.
			mAspectRatio = typedArray.getFloat(0, DEFAULT_ASPECT_RATIO);
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int paddingWidth = getPaddingLeft() + getPaddingRight();
		// Only the spec sizes are used; the spec modes are ignored.
		int w = View.MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			final int surfaceAllowableWidth = windowManager.getDefaultDisplay().getWidth() >> 1;
			if (w > surfaceAllowableWidth)
				w = surfaceAllowableWidth;
		}
		
		final int paddingHeight = getPaddingTop() + getPaddingBottom();
		final int h = View.MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;
		// Example with ratio 16:9: w = 1000 gives hItem = 562. If h = 400, height wins and the
		// result is 400 high and 711 wide; if h = 600, the result is 1000 by 562.
		final int hItem = (int) (w / mAspectRatio);
		final int newWidth, newHeight;
		if (hItem > h)
		{
			newHeight = h;
			newWidth = (int) (h * mAspectRatio);
		}
		else
		{
			newHeight = hItem;
			newWidth = w;
		}
		final int width = newWidth + paddingWidth;
		final int height = newHeight + paddingHeight;
		
		final int widthSub = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		final int heightSub = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		// Children receive exact specs built from the padded frame size, not their own layout
		// params sizes.
		measureChildren(widthSub, heightSub);
		
		setMeasuredDimension(width, height);
	}
}
