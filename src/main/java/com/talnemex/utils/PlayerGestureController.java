/*
 * Picks a touch handler for a player gesture from the angle value and the touch point that
 * GestureController supplies. Values below 0.9 adjust brightness on the left half of the screen's
 * longer side and volume on the right half. Values above 1.1 call onShowChannels. Values in
 * between get no handler. Volume and brightness changes reach the subclass through the abstract
 * callbacks, scaled by 1.4.
 */
package com.talnemex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.talnemex.baselib.R;

public abstract class PlayerGestureController extends GestureController {

	private static final float PLAYER_PROPERTY_MULTIPLIER = 1.4f;
	private static final float ANGLE_TAN_LOWER_LEVEL = 0.9f;
	private static final float ANGLE_TAN_UPPER_LEVEL = 1.1f;

	private GestureTouchHandler mBrightnessTouchHandler;
	private GestureTouchHandler mVolumeTouchHandler;
	private GestureTouchHandler mChannelsTouchHandler;

	private float mVolumeScaleVlaue;

	private int mWidth;

	public PlayerGestureController(Activity activity) {
		super(activity);
		mVolumeScaleVlaue = activity.getResources().getDimensionPixelSize(R.dimen.volume_scale_value);

		mChannelsTouchHandler = new GestureTouchHandler(0, 0) {

			@Override
			protected boolean handleChanges(float scaleX, float scaleY) {
				return false;
			}
		};
		// Used if the display metrics can't be read. In that case mWidth stays 0, so every touch
		// at x 0 or more goes to volume rather than brightness.
		float volumeRange = 320;

		DisplayMetrics metrics = new DisplayMetrics();
		try {
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The shorter screen side divided by the dimension; for example, 1080 px / 4 px gives
			// 270, the second argument of both the volume and brightness handlers.
			volumeRange = Math.min(metrics.widthPixels, metrics.heightPixels) / mVolumeScaleVlaue;
			mWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		} catch (Exception ex) {
			// keep the default range
		}

		mVolumeTouchHandler = new GestureTouchHandler(0, volumeRange) {

			@Override
			protected boolean handleChanges(float scaleX, float scaleY) {
				return PlayerGestureController.this.onSetVolume(scaleY * PLAYER_PROPERTY_MULTIPLIER);
			}
		};
		mBrightnessTouchHandler = new GestureTouchHandler(0, volumeRange) {

			@Override
			protected boolean handleChanges(float scaleX, float scaleY) {
				return PlayerGestureController.this.onSetBrightness(scaleY * PLAYER_PROPERTY_MULTIPLIER);
			}
		};
	}

	@Override
	protected GestureTouchHandler getTouchHandler(float angle) {
		GestureTouchHandler result = null;
		if (angle < ANGLE_TAN_LOWER_LEVEL) {
			if (mTouchX < mWidth / 2) {
				result = mBrightnessTouchHandler.start(mTouchX, mTouchY);
			} else {
				result = mVolumeTouchHandler.start(mTouchX, mTouchY);
			}
		} else if (angle > ANGLE_TAN_UPPER_LEVEL) {
			onShowChannels();
			result = mChannelsTouchHandler.start(mTouchX, mTouchY);
		}
		return result;
	}

	protected abstract boolean onSetBrightness(float valueY);

	protected abstract boolean onSetVolume(float valueY);

	protected abstract void onShowChannels();
}
