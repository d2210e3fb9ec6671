/*
 * Wraps a drawable that can be swapped after the wrapper is attached to a view, so a placeholder
 * can later be replaced by the loaded image. Drawing, bounds, state, alpha, filter and visibility
 * go to the current inner drawable. The inner drawable's invalidate and schedule requests go to
 * this wrapper's own callback. When a swap changes the intrinsic size, the host view is given the
 * wrapper again so it measures anew. Constant state is shared through DrawableState, which builds
 * a new inner drawable for each copy.
 */
package com.talnemex.utils.imagemanager;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnemex.actionbarcompat.utils.ApiHelper;

import java.lang.reflect.Field;

final class DynamicDrawable extends Drawable implements Drawable.Callback
{
	/**
	 * Reflective handle on the platform's private callback field, or null if the lookup failed;
	 * read only when ApiHelper reports no getCallback.
	 */
	private static final Field mFldCallback;
	
	static
	{
		Field cb;
		try
		{
			(cb = Drawable.class.getDeclaredField("mCallback")).setAccessible(true);
		}
		catch (Throwable ignored)
		{
			cb = null;
		}
		
		mFldCallback = cb;
	}
	
	private boolean mMutated;
	private DrawableState mState;
	
	public DynamicDrawable(Drawable drawable)
	{
		// The private constructor creates an empty DrawableState, so mState is set before
		// setDrawable installs the first image.
		this(null, null);
		setDrawable(drawable);
	}
	
	public void setDrawable(Drawable drawable)
	{
		if (mState.mDrawable != drawable)
		{
			boolean sizeChanged = false;
			
			// Intrinsic size before the swap (-1 with no inner drawable), compared afterwards to
			// decide whether the host needs a new layout.
			int cx = getIntrinsicWidth();
			int cy = getIntrinsicHeight();
			
			if (mState.mDrawable != null)
			{
				// The old drawable is detached, hidden and any animation stopped, so it no longer
				// invalidates or schedules through this wrapper.
				mState.mDrawable.setCallback(null);
				mState.mDrawable.setVisible(false, false);
				
				if (mState.mDrawable instanceof Animatable)
				{
					Animatable anim = (Animatable)mState.mDrawable;
					
					anim.stop();
				}
			}
			
			mState.mDrawable = drawable;
			
			if (drawable != null)
			{
				drawable.setCallback(this);
				// The new drawable takes this wrapper's visibility and bounds, and an animation is
				// restarted.
				drawable.setVisible(isVisible(), true);
				drawable.setBounds(getBounds());
				
				if (drawable instanceof Animatable)
				{
					Animatable anim = (Animatable)drawable;
					
					anim.start();
				}
			}

			Callback cb = _getCallback();
			if (cb != null)
			{
				if (cb instanceof View)
				{
					sizeChanged = (getIntrinsicWidth() != cx) ||
									 (getIntrinsicHeight() != cy);
					
					if (sizeChanged)
					{
						if (cb instanceof ImageView)
						{
							ImageView iv = (ImageView)cb;
							// Clearing and setting the wrapper again makes the ImageView take the
							// new intrinsic size; the early return skips the plain invalidate
							// below.
							if (iv.getDrawable() == this)
							{
								iv.setImageDrawable(null);
								iv.setImageDrawable(this);
								
								// requestLayout, invalidate
								return;
							}
						}
						
						if (cb instanceof FrameLayout)
						{
							FrameLayout fl = (FrameLayout)cb;
							if (fl.getForeground() == this)
							{
								fl.setForeground(null);
								fl.setForeground(this);
								
								// requestLayout, invalidate
								return;
							}
						}
						
						// Otherwise, if the wrapper is the view's background, the background is
						// reset the same way.
						View v = (View)cb;
						if (v.getBackground() == this)
						{
							v.setBackgroundDrawable(null);
							v.setBackgroundDrawable(this);
							
							// requestLayout, invalidate
							return;
						}
					}
				}
				
				// Reached when the size is unchanged, the host is not a View, or the wrapper is
				// not the image, foreground or background of the view; only a redraw is then asked
				// for.
				cb.invalidateDrawable(this);
			}
		}
	}
	
	/**
	 * Returns the host by the public getter where ApiHelper allows it, else by reading the private
	 * field; null if neither works.
	 */
	protected Callback _getCallback()
	{
		if (ApiHelper.HAS_GET_CALLBACK)
		{
			return getCallback();
		}
		else
		{
			try
			{
				if (mFldCallback != null)
				{
					return (Callback)mFldCallback.get(this);
				}
			}
			catch (Throwable ignored) { }
		}
		
		return null;
	}
	
	@Override
	public void invalidateDrawable(Drawable who)
	{
		// Passes this wrapper, not the inner drawable, as the source, because the host knows only
		// the wrapper.
		Callback cb = _getCallback();
		if (cb != null)
			cb.invalidateDrawable(this);
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when)
	{
		Callback cb = _getCallback();
		if (cb != null)
			cb.scheduleDrawable(this, what, when);
	}
	
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what)
	{
		Callback cb = _getCallback();
		if (cb != null)
			cb.unscheduleDrawable(this, what);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		if (mState.mDrawable != null)
			mState.mDrawable.draw(canvas);
	}
	
	@Override
	public int getChangingConfigurations()
	{
		int cc = super.getChangingConfigurations() | mState.mChangingConfigurations;
		if (mState.mDrawable != null)
			cc |= mState.mDrawable.getChangingConfigurations();
		
		return cc;
	}
	
	@Override
	public boolean getPadding(Rect padding)
	{
		return (mState.mDrawable == null)
		? false
			: mState.mDrawable.getPadding(padding);
	}
	
	@Override
	public boolean setVisible(boolean visible, boolean restart)
	{
		if (mState.mDrawable != null)
			mState.mDrawable.setVisible(visible, restart);
		
		return super.setVisible(visible, restart);
	}
	
	@Override
	public void setAlpha(int alpha)
	{
		if (mState.mDrawable != null)
			mState.mDrawable.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter cf)
	{
		if (mState.mDrawable != null)
			mState.mDrawable.setColorFilter(cf);
	}
	
	@Override
	public int getOpacity()
	{
		return (mState.mDrawable == null)
			? PixelFormat.TRANSPARENT
			: mState.mDrawable.getOpacity();
	}
	
	@Override
	public boolean isStateful()
	{
		return (mState.mDrawable == null)
			? false
			: mState.mDrawable.isStateful();
	}
	
	@Override
	protected boolean onStateChange(int[] state)
	{
		boolean rc;
		
		if (mState.mDrawable == null)
		{
			rc = false;
		}
		else
		{
			rc = mState.mDrawable.setState(state);
			// After the inner drawable takes the new state, the current bounds are applied to it
			// again.
			onBoundsChange(getBounds());
		}
		
		return rc;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		if (mState.mDrawable != null)
			mState.mDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		// -1 with no inner drawable, meaning no intrinsic width.
		return (mState.mDrawable == null)
			? -1
			: mState.mDrawable.getIntrinsicWidth();
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return (mState.mDrawable == null)
			? -1
			: mState.mDrawable.getIntrinsicHeight();
	}
	
	@Override
	public ConstantState getConstantState()
	{
		if (mState.canConstantState())
		{
			// Records this wrapper's configuration flags so copies made from the state report
			// them.
			mState.mChangingConfigurations = super.getChangingConfigurations();
			return mState;
		}
		
		return null;
	}
	
	@Override
	public Drawable mutate()
	{
		// Mutates the inner drawable on the first call only; later calls just return this.
		if (!mMutated && (super.mutate() == this))
		{
			if (mState.mDrawable != null)
				mState.mDrawable.mutate();
			
			mMutated = true;
		}
		
		return this;
	}
	
	private DynamicDrawable(DrawableState state, Resources res)
	{
		// A null state gives an empty DrawableState; a given state is copied with a new inner
		// drawable whose callback is the new wrapper.
		mState = new DrawableState(state, this, res);
	}
	
	static final class DrawableState extends ConstantState
	{
		int mChangingConfigurations;
		Drawable mDrawable;
		
		boolean mCheckedConstantState;
		boolean mCanConstantState;
		
		DrawableState(DrawableState orig, DynamicDrawable owner, Resources res)
		{
			if (orig != null)
			{
				if (orig.mDrawable == null)
				{
					mDrawable = null;
				}
				else
				{
					ConstantState cs = orig.mDrawable.getConstantState();
					mDrawable = (res == null)
						? cs.newDrawable()
						: cs.newDrawable(res);
					
					mDrawable.setCallback(owner);
				}
				
				// A copy is marked as able to share constant state without checking its new inner
				// drawable.
				mCanConstantState = mCheckedConstantState = true;
			}
		}
		
		@Override
		public Drawable newDrawable()
		{
			return new DynamicDrawable(this, null);
		}
		
		@Override
		public Drawable newDrawable(Resources res)
		{
			return new DynamicDrawable(this, res);
		}
		
		@Override
		public int getChangingConfigurations()
		{
			return mChangingConfigurations;
		}
		
		/**
		 * Asks the inner drawable for a constant state once and caches the answer; false whenever
		 * no inner drawable is set.
		 */
		boolean canConstantState()
		{
			boolean rc = false;
			
			if (mDrawable != null)
			{
				if (!mCheckedConstantState)
				{
					mCanConstantState = mDrawable.getConstantState() != null;
					mCheckedConstantState = true;
				}
				
				rc = mCanConstantState;
			}
			
			return rc;
		}
	}
}
