/*
 * Covers the screen with an empty touch-catching view and sorts single-finger drags by direction.
 * A mostly vertical drag becomes volume changes sent to the host activity, and a mostly horizontal
 * drag asks the host to show channels. A tap without a drag is re-sent to the main screen view as
 * a down event. onTouch records the start point, touchMove picks a MyTouchHandler once the finger
 * has moved far enough, and that handler gets the rest of the gesture until ACTION_UP. Re-sent
 * events carry EDGE_FLAGS so checkTouch can recognise one arriving here and show the system UI
 * instead.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Util;

public class TvSystemUiVisibilityController extends BaseFragment
		implements
			View.OnTouchListener
{
	private static final String TAG = "TvUiVisibilityHandler";

	/**
	 * Marker put into the edge flags of re-posted taps; checkTouch compares the full value.
	 */
	public static final int EDGE_FLAGS = 0xFFFFFFFF;

	private float mVolumeScaleVlaue;
	/**
	 * Squared pixel distance a finger must travel before a gesture direction is chosen; touchMove
	 * compares squared distances, so no square root is needed.
	 */
	private float mTouchPrecision;

	private Handler mHandler;
	private ViewGroup mMainScreenView;

	private MyTouchHandler mChannelsTouchHandler;
	private MyTouchHandler mVolumeTouchHandler;
	private MyTouchHandler mCurrentTouchHandler;

	private float mTouchX;
	private float mTouchY;

	/**
	 * Bounds on |dx/dy|: below the lower one the drag counts as vertical, and above the upper one
	 * as horizontal. Between them no choice is made yet, so the decision waits for the next move.
	 */
	private static final float ANGLE_TAN_UPPER_LEVEL = 1.1f;
	private static final float ANGLE_TAN_LOWER_LEVEL = 0.9f;

	private OnTvSystemUiVisibilityChangeListener mUiVisibilityChangeListener;
	private OnVolumeChangeListener mVolumeChangeListener;

	public static TvSystemUiVisibilityController newInstance()
	{
		return new TvSystemUiVisibilityController();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Stored squared to match the squared distance in touchMove; for example, a 20 px
		// precision gives 400.
		float precision = activity.getResources().getDimensionPixelSize(R.dimen.player_touch_precision);
		mTouchPrecision = precision * precision;
		mVolumeScaleVlaue = activity.getResources().getDimensionPixelSize(R.dimen.volume_scale_value);
		// Created on the thread calling onAttach, so delayed re-posts run on that thread's looper.
		mHandler = new Handler();
		mUiVisibilityChangeListener = castActivity(OnTvSystemUiVisibilityChangeListener.class);
		mVolumeChangeListener = castActivity(OnVolumeChangeListener.class);
		// The channels handler only claims the gesture; its handleChanges always returns false, so
		// later moves of that drag do nothing further.
		mChannelsTouchHandler = new MyTouchHandler(0, 0)
		{
			@Override
			protected boolean handleChanges(float dx, float dy)
			{
				return false;
			};
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = new View(inflater.getContext());
		view.setOnTouchListener(this);

		if (mUiVisibilityChangeListener != null)
		{
			view.setOnTouchListener(this);
		}

		{
			DisplayMetrics dm = new DisplayMetrics();
			// Fallback volume scale used if the display metrics cannot be read.
			float height = 320;

			try
			{
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Pixels of vertical travel per unit of volume change; for example, a 1080 px
				// screen with a scale value of 54 gives 20.
				height = dm.heightPixels / mVolumeScaleVlaue;
			}
			catch (Exception e)
			{
			}

			mVolumeTouchHandler = new MyTouchHandler(0, height)
			{
				@Override
				protected boolean handleChanges(float px, float py)
				{
					// py is previous minus current progress, so dragging upward gives a positive
					// value; for example, start y 500, now 460, scale 20: progress is -2, so the
					// delta is 0 - (-2) = 2.
					float progress = py;
					return setVolume(progress, true);
				}
			};

		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mMainScreenView = (ViewGroup) getActivity().findViewById(R.id.fullscreen_main);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		LogTv.d(TAG, "on touch. event-" + event);
		// A re-posted tap is handled by checkTouch alone; every event is consumed, since onTouch
		// returns true.
		if (!checkTouch(event))
			switch (Util.getActionMasked(event))
			{
				case MotionEvent.ACTION_DOWN:

					// Each new finger-down clears the previous gesture's handler.
					mCurrentTouchHandler = null;
					touchStart(event.getX(), event.getY());
					break;

				case MotionEvent.ACTION_MOVE:

					if (mCurrentTouchHandler != null)
					{
						mCurrentTouchHandler.onTouch(v, event);
					}
					else
					{
						touchMove(event.getX(), event.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mCurrentTouchHandler != null)
					{
						mCurrentTouchHandler.onTouch(v, event);
					}
					else
					{
						// No direction was chosen, so the gesture counts as a tap and is
						// forwarded, tagged so that it is recognised if it comes back.
						event.setEdgeFlags(EDGE_FLAGS);
						rePostTouchEvent(event);
					}
					mCurrentTouchHandler = null;
					break;
			}
		return true;
	}

	private boolean checkTouch(MotionEvent event)
	{
		int action = Util.getActionMasked(event);
		boolean ok = false;
		if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() == EDGE_FLAGS)
		{
			LogTv.d(TAG, "touch catched. " + getClass().getCanonicalName());
			ok = true;
			showSystemUi();
		}
		return ok;
	}

	private void rePostTouchEvent(MotionEvent event)
	{
		LogTv.d(TAG, "repost touchevent. " + event);
		final MotionEvent proxyEvent = MotionEvent.obtainNoHistory(event);
		// The copy is turned into a down event and dispatched 50 ms later; it is dropped if
		// onResume has not yet found the main screen view.
		proxyEvent.setAction(MotionEvent.ACTION_DOWN);
		int flags = event.getEdgeFlags();
		proxyEvent.setEdgeFlags(flags);
		// re-dispatch the tap as a down event to the main screen view after a short delay
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (mMainScreenView != null)
					mMainScreenView.dispatchTouchEvent(proxyEvent);
			}
		}, 50);
	}

	public interface OnTvSystemUiVisibilityChangeListener
	{
		public void onTvSystemUiVisibilityChange(int visibility);

		public void showChannels();

		boolean isFullscreen();
	}

	public interface OnVolumeChangeListener
	{
		boolean onVolumeChange(float value, boolean changeUiVisibility);
	}

	public interface OnBrightnessChangeListener
	{
		boolean onBrightnessChange(float diff);
	}

	private abstract class MyTouchHandler implements View.OnTouchListener
	{
		private final float mScaleX;
		private final float mScaleY;

		private float mStartPointX;
		private float mStartPointY;
		private float mPrevProgresX;
		private float mPrevProgresY;

		public MyTouchHandler(float scaleX, float scaleY)
		{
			mScaleX = scaleX;
			mScaleY = scaleY;
		}

		public MyTouchHandler start(float x, float y)
		{
			mStartPointX = x;
			mStartPointY = y;
			mPrevProgresX = 0;
			mPrevProgresY = 0;
			return this;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean ok = false;
			switch (Util.getActionMasked(event))
			{
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					move(event.getX(), event.getY());
					ok = true;
					break;
			}
			return ok;
		}

		private void move(float x, float y)
		{
			// Progress is the offset from the start point divided by the scale; a NaN result, as
			// from 0/0, counts as zero.
			float progress_px = (x - mStartPointX) / mScaleX;
			float progress_py = (y - mStartPointY) / mScaleY;

			if (Float.isNaN(progress_px))
				progress_px = 0;
			if (Float.isNaN(progress_py))
				progress_py = 0;

			// Only deltas since the last accepted progress are passed on; when handleChanges
			// returns false, the previous values stay, so the rejected movement is included in the
			// next delta.
			if (mPrevProgresX != progress_px || mPrevProgresY != progress_py)
			{
				if (handleChanges(mPrevProgresX - progress_px, mPrevProgresY - progress_py))
				{
					mPrevProgresX = progress_px;
					mPrevProgresY = progress_py;
				}
			}
		}

		protected abstract boolean handleChanges(float px, float py);
	}

	private boolean setVolume(float progress, boolean changeUiVisibility)
	{
		LogTv.d(TAG, "set volume : " + progress);
		boolean res = false;
		if (mVolumeChangeListener != null)
			res = mVolumeChangeListener.onVolumeChange(progress, changeUiVisibility);
		return res;
	}

	private void callChannels()
	{
		LogTv.d(TAG, "call channels");

		if (mUiVisibilityChangeListener != null)
			mUiVisibilityChangeListener.showChannels();
	}

	private void touchStart(float x, float y)
	{
		mTouchX = x;
		mTouchY = y;
	}

	private void touchMove(float x, float y)
	{
		float dx = mTouchX - x;
		float dy = mTouchY - y;
		float dR = dx * dx + dy * dy;
		if (dR < 0)
			dR = -dR;

		if (dR >= mTouchPrecision)
		{
			// Absolute slope of the drag; for example, dx 10 and dy 40 give 0.25, a vertical drag
			// that starts volume control, while a purely horizontal drag with dy 0 divides to
			// infinity and picks channels.
			float angle = dx / dy;
			if (angle < 0)
				angle = -angle;

			LogTv.d(TAG, "points x/y - " + mTouchX + "/" + mTouchY + "||" + x + "/" + y);
			LogTv.d(TAG, "angle - " + angle);

			if (angle < ANGLE_TAN_LOWER_LEVEL)
			{
				// Handlers start from the down point, not the current one, so progress includes
				// the distance already moved.
				mCurrentTouchHandler = mVolumeTouchHandler.start(mTouchX, mTouchY);
			}
			else if (angle > ANGLE_TAN_UPPER_LEVEL)
			{
				callChannels();
				mCurrentTouchHandler = mChannelsTouchHandler.start(mTouchX, mTouchY);
			}
		}
	}

	private void showSystemUi()
	{
		mUiVisibilityChangeListener.onTvSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
