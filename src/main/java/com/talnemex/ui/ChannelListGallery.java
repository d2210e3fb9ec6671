/*
 * A horizontal Gallery that lifts items near its centre upward along a cosine curve and draws a
 * market logo just outside the first and last items. dispatchDraw builds the lift table lazily
 * from the first child's width, and drawChild reads it for each child while also recording where
 * each logo was drawn. onInterceptTouchEvent hit-tests those recorded positions and sends a local
 * ".page_launch_market" broadcast when a visible logo is touched. onSizeChanged clears the zone so
 * the table is rebuilt for the new size.
 */
package com.talnemex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.MessageQueue;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.VideoId;

public class ChannelListGallery extends Gallery implements AdapterView.OnItemSelectedListener, MessageQueue.IdleHandler
{
	public ChannelListGallery (Context context)
	{
		super (context);
		SetProps ();
	}

	public ChannelListGallery (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		SetProps ();
	}

	public ChannelListGallery (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		SetProps ();
	}

	@Override
	public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Velocity is in pixels per second; only flings faster than THRESHOLD_VELOCITY either way
		// notify the listener, with a null view and position -1.
		if (velocityX > THRESHOLD_VELOCITY || velocityX < -THRESHOLD_VELOCITY)
		{
			OnItemSelectedListener l = getOnItemSelectedListener ();
			if (l != null)
				l.onItemSelected (this, null, -1, -1);
		}
		return super.onFling (e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev)
	{
		if (ev.getAction () == MotionEvent.ACTION_DOWN)
		{
			int xPos = (int) ev.getX ();
			// A logo counts only while its end of the list is on screen: the first item must be
			// visible for the left logo and the last for the right one. Positions come from the
			// most recent drawChild pass.
			if (( xPos >= m_beginMarketButtonPos &&
			    xPos < m_beginMarketButtonPos + m_marketLogoWidth &&
			    getFirstVisiblePosition () == 0 ) ||
			    ( xPos >= m_endMarketButtonPos &&
			    xPos < m_endMarketButtonPos + m_marketLogoWidth &&
			    getLastVisiblePosition () == getCount () - 1 ))
			{
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance (getContext ());
				Intent ii = new Intent (".page_launch_market");
				lbm.sendBroadcast (ii);
				// Consuming ACTION_DOWN here keeps the Gallery from starting a scroll or selection
				// for this touch.
				return true;
			}
		}
		return super.onInterceptTouchEvent (ev);
	}
	
	@SuppressWarnings("UnusedParameters")
    public void OnAccountStartUpdate(boolean onTimer)
	{
    }

	public void OnAccountReadyToUpdate()
	{
    }

	public void OnAccountUpdateError()
	{
	}

	public void OnAccountUpdate()
	{
		UpdateSelection ();
	}

	@SuppressWarnings("UnusedParameters")
    public void OnScheduleUpdate(int nPlaylistIndex, long nStartTime, long nEndTime)
	{
	}

	public void OnVideoSelect(Object selector, VideoId selectedVideoId, boolean videoIndexChangedOnly)
	{
		// Refreshes only when another object made the selection and more than the video index
		// changed.
		if (!videoIndexChangedOnly && !equals (selector))
		{
			UpdateSelection ();
		}
	}

	@SuppressWarnings("UnusedParameters")
    public void OnPreviewUpdate(Drawable thumbnail)
	{
	}

	@SuppressWarnings("UnusedParameters")
    public void OnClipListUpdate(int nInfoType)
	{
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Fling notifications from onFling pass a null view and are ignored here.
		if (view != null)
		{
			Application appInstance = Application.getInstance ();
			// queueIdle returns false, so under MessageQueue semantics this handler is dropped
			// after one idle call.
			appInstance.AddIdleHandler (this);
		}
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	public boolean queueIdle()
	{
		return false;
	}

	@Override
	protected void dispatchDraw (Canvas canvas)
	{
		// m_selectionZone of 0 means the table is stale, either before the first draw or after
		// onSizeChanged. Example: a 100 px child gives a 120 px zone, and Step is PI/240, so Alpha
		// runs from 0 toward PI/2 and the lift falls from the full logo_jump at the centre to
		// almost 0 at 119 px.
		if (m_selectionZone <= 0 && getChildCount () > 0)
		{
			m_selectionZone = getChildAt (0).getWidth () * 6 / 5;
			m_itemShift = new float[m_selectionZone];
			double dyMax = -Application.GetConfigParams().logo_jump;
			double Step = Math.PI / ( m_selectionZone << 1 );
			double Alpha = 0;
			for (int i = 0; i < m_selectionZone; i++)
			{
				m_itemShift[i] = (float) ( dyMax * Math.cos (Alpha) );
				Alpha += Step;
			}
		}
		super.dispatchDraw (canvas);
	}

	@Override
	protected boolean drawChild (Canvas canvas, View child, long drawingTime)
	{
		// Width - left - right is twice the gap between the gallery centre and the child centre.
		// Halving it and taking the absolute value gives the distance in pixels. Example: width
		// 480 with a child at 300..380 gives -200, then -100, then 100.
		int ChildOffset = getWidth () - child.getLeft () - child.getRight ();
		int left, top;
		if ( (ChildOffset >>= 1 ) < 0 )
			ChildOffset = -ChildOffset;
		// Expects each child's tag to be its adapter position as an Integer, as
		// ChannelsAdapter.getView sets it.
		Integer indexObj = (Integer) child.getTag ();
		boolean bRes;
		if (indexObj.intValue () == 0)
		{
			if (child.getLeft () > 0)
			{
				// The logo sits one gallery spacing to the left of the first item and is centred
				// vertically on it.
				left = child.getLeft () - m_marketLogoWidth - Application.GetConfigParams().gallery_spacing;
				top = child.getTop () + ( child.getHeight () - m_marketLogoHeight ) / 2;
				m_marketLogo.setBounds (left, top, left + m_marketLogoWidth, top + m_marketLogoHeight);
				m_beginMarketButtonPos = left;
				m_marketLogo.draw (canvas);
			}
			else
				m_beginMarketButtonPos = -1000;
		}
		else
		if (indexObj.intValue () == getCount () - 1)
		{
			if (child.getRight () < getWidth ())
			{
				left = child.getRight () + Application.GetConfigParams().gallery_spacing;
				top = child.getTop () + ( child.getHeight () - m_marketLogoHeight ) / 2;
				m_marketLogo.setBounds (left, top, left + m_marketLogoWidth, top + m_marketLogoHeight);
				m_endMarketButtonPos = left;
				m_marketLogo.draw (canvas);
			}
			else
				m_endMarketButtonPos = -1000;
		}
		// Children whose centre is at least m_selectionZone px away are drawn unshifted. Closer
		// ones index m_itemShift directly, which is valid because the offset is then below the
		// array length.
		if (ChildOffset >= m_selectionZone)
		{
			bRes = super.drawChild (canvas, child, drawingTime);
		}
		else
		{
			// Save and restore limit the translate to this child only.
			int restorePoint = canvas.save ();
			canvas.translate (0, m_itemShift[ChildOffset]);
			bRes = super.drawChild (canvas, child, drawingTime);
			canvas.restoreToCount (restorePoint);
		}
		return bRes;
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged (w, h, oldw, oldh);
		m_selectionZone = 0;
	}

	private void SetProps ()
	{
		// Runs from every constructor; the logo's intrinsic size is used later for both bounds and
		// hit testing.
		m_marketLogo = Application.getAppResources ().getDrawable (R.drawable.market_logo);
		m_marketLogoWidth = m_marketLogo.getIntrinsicWidth ();
		m_marketLogoHeight = m_marketLogo.getIntrinsicHeight ();
		setSpacing (Application.GetConfigParams().gallery_spacing);
		setLongClickable (false);
		// Alpha 1 keeps unselected items undimmed, and with callbacks off during a fling,
		// selection events wait until the fling settles.
		setUnselectedAlpha (1);
		setCallbackDuringFling (false);
		setStaticTransformationsEnabled (false);
		UpdateSelection ();
	}

	private class ChannelsAdapter extends BaseAdapter
	{
		private LayoutParams m_itemLayout;
		private Drawable m_glare;

		public ChannelsAdapter()
		{
		}

		public int getCount()
		{
			return 0;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				Drawable itemFrame = Application.getAppResources ().getDrawable (
										R.drawable.gallery_logo_background_selector );
				// Layout params and glare bounds are computed once, from the first frame drawable,
				// and shared by every item. The size difference between glare and frame is split
				// across both sides, with the odd pixel going to the right and bottom.
				if (m_itemLayout == null)
				{
					m_itemLayout = new LayoutParams (itemFrame.getIntrinsicWidth (),
														itemFrame.getIntrinsicHeight ());
					m_glare = Application.getAppResources ().getDrawable(R.drawable.gallery_logo_glare);
					int dx = m_glare.getIntrinsicWidth () - m_itemLayout.width;
					int dy = m_glare.getIntrinsicHeight () - m_itemLayout.height;
					m_glare.setBounds (dx / 2, dy / 2, m_itemLayout.width - ( dx + 1 ) / 2,
											m_itemLayout.height - ( dy + 1 ) / 2);
				}
				GlareImageView itemView = new GlareImageView (parent.getContext ());
				itemView.setLayoutParams (m_itemLayout);
				itemView.setScaleType (ImageView.ScaleType.CENTER);
				itemView.setBackgroundDrawable (itemFrame);
				convertView = itemView;
			}

			// The tag is reset on each call because a recycled view may now show a different
			// position; drawChild reads it.
			convertView.setTag (new Integer(position));
			return convertView;
		}

		@SuppressWarnings("UnusedParameters")
		public void OnAccountStartUpdate(boolean onTimer)
		{
		}

		public void OnAccountReadyToUpdate()
		{
		}

		public void OnAccountUpdateError()
		{
		}

		public void OnAccountUpdate()
		{
			notifyDataSetChanged ();
		}

		@SuppressWarnings("UnusedParameters")
		public void OnScheduleUpdate(int nPlaylistIndex, long nStartTime, long nEndTime)
		{
		}

		@SuppressWarnings("UnusedParameters")
		public void OnVideoSelect(Object selector, VideoId selectedVideoId, boolean videoIndexChangedOnly)
		{
		}

		@SuppressWarnings("UnusedParameters")
		public void OnPreviewUpdate(Drawable thumbnail)
		{
		}

		@SuppressWarnings("UnusedParameters")
		public void OnClipListUpdate(int nInfoType)
		{
		}

		private class GlareImageView extends ImageView
		{
			public GlareImageView (Context context)
			{
				super (context);
			}

			@Override
			protected void onDraw (Canvas canvas)
			{
				super.onDraw (canvas);
				// The glare is drawn after the image content so it overlays it.
				m_glare.draw (canvas);
			}
		}

	}
	
	/**
	 * Fling speed threshold, in pixels per second.
	 */
	private final static int THRESHOLD_VELOCITY = 200;

	private Drawable m_marketLogo;
	private int      m_marketLogoWidth, m_marketLogoHeight;
	/**
	 * -1000 is the hidden marker for the logo hit areas.
	 */
	private int      m_beginMarketButtonPos = -1000, m_endMarketButtonPos = -1000;
	/**
	 * Vertical lift per pixel of distance from the centre; always negative or zero, so items move
	 * up.
	 */
	private float[]  m_itemShift;
	/**
	 * Half-width of the lifted zone in pixels; 0 forces dispatchDraw to rebuild m_itemShift.
	 */
	private int      m_selectionZone;

	private final void UpdateSelection ()
	{
	}
}
