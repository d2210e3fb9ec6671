package com.talnemex.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.talnemex.baselib.R;

/**
 * Turns a swipe on the view it listens to into changes for one touch handler. Once the finger
 * has moved past the touch precision, getTouchHandler picks the handler by the swipe's angle
 * (|dx / dy|: small for vertical swipes, large for horizontal ones); that handler then gets the
 * moves until the finger is lifted.
 */
public abstract class GestureController implements View.OnTouchListener {

	/** Where the current touch went down. */
	protected float mTouchX;
	protected float mTouchY;

	private final float mTouchPrecision;
	private GestureTouchHandler mCurrentTouchHandler;

	public GestureController(Activity activity) {
		final float precision = activity.getResources().getDimensionPixelSize(R.dimen.player_touch_precision);
		mTouchPrecision = precision * precision;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (Util.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN:
				mCurrentTouchHandler = null;
				mTouchX = event.getX();
				mTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mCurrentTouchHandler != null) {
					mCurrentTouchHandler.move(event.getX(), event.getY());
				} else {
					touchMove(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mCurrentTouchHandler != null) {
					mCurrentTouchHandler.move(event.getX(), event.getY());
				}
				mCurrentTouchHandler = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				mCurrentTouchHandler = null;
				break;
		}
		return true;
	}

	private void touchMove(float x, float y) {
		final float dx = mTouchX - x;
		final float dy = mTouchY - y;
		if (dx * dx + dy * dy >= mTouchPrecision) {
			// A purely horizontal swipe divides by zero and gets an infinite angle.
			mCurrentTouchHandler = getTouchHandler(Math.abs(dx / dy));
		}
	}

	/** The handler for a swipe at this angle, started at the touch point; null ignores the swipe. */
	protected abstract GestureTouchHandler getTouchHandler(float angle);

	/**
	 * Gets the swipe as changes since the last accepted one, in units of its scales (a move of
	 * scaleY pixels upwards gives 1). A zero scale gives no change along that axis.
	 */
	public static abstract class GestureTouchHandler {
		private final float mScaleX;
		private final float mScaleY;
		private float mStartX;
		private float mStartY;
		private float mPrevProgressX;
		private float mPrevProgressY;

		public GestureTouchHandler(float scaleX, float scaleY) {
			mScaleX = scaleX;
			mScaleY = scaleY;
		}

		public GestureTouchHandler start(float x, float y) {
			mStartX = x;
			mStartY = y;
			mPrevProgressX = 0;
			mPrevProgressY = 0;
			return this;
		}

		void move(float x, float y) {
			final float progressX = mScaleX == 0 ? 0 : (x - mStartX) / mScaleX;
			final float progressY = mScaleY == 0 ? 0 : (y - mStartY) / mScaleY;
			if (progressX != mPrevProgressX || progressY != mPrevProgressY) {
				// A change the handler refuses is offered again, summed with the next move.
				if (handleChanges(mPrevProgressX - progressX, mPrevProgressY - progressY)) {
					mPrevProgressX = progressX;
					mPrevProgressY = progressY;
				}
			}
		}

		protected abstract boolean handleChanges(float scaleX, float scaleY);
	}
}
