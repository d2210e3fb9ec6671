/*
 * Extends the base VOD holder with a date/time line, a duration and a detail view. newInstance
 * builds the plain base holder when the row has none of those three views, and this full holder
 * otherwise. Filling a VodVideo tags the detail view with the item and makes this holder its click
 * listener, so a tap passes that item to OnItemDetailListener.detailItem.
 */
package com.talnemex.tv.market.ui.vod;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.tv.market.items.interfaces.ItemUi;

public class VodViewHolderFull extends VodViewHolderBase implements View.OnClickListener {

	public static final VodViewHolderBase newInstance(View parent, OnItemDetailListener detailListener) {
		TextView time = (TextView) parent.findViewById(R.id.time);
		TextView dur = ((TextView) parent.findViewById(R.id.duration));
		View detail = parent.findViewById(R.id.vod_detail);
		
		VodViewHolderBase videoHolder;
		// Example: a row layout with only a logo and title finds all three views null and gets a
		// plain VodViewHolderBase, so that row has no detail clicks.
		if (time == null && dur == null && detail == null) {
			videoHolder = new VodViewHolderBase(parent);
		} else {
			videoHolder = new VodViewHolderFull(parent, time, dur, detail, detailListener);
		}
		return videoHolder; 
	}

	private final TextView mTime, mDuration;
	private final View mDetail;

	private OnItemDetailListener mDetailListener;
	
	/**
	 * This constructor finds the views itself and leaves the detail listener null until
	 * setOnItemDetailListener is called.
	 */
	public VodViewHolderFull(View parent) {
		super(parent);
		mTime = (TextView) parent.findViewById(R.id.time);
		mDuration = (TextView) parent.findViewById(R.id.duration);
		mDetail = parent.findViewById(R.id.vod_detail);
	}
	
	private VodViewHolderFull(View parent, TextView time, TextView duration, View detail, OnItemDetailListener detailListener) {
		super(parent);
		mTime = time;
		mDuration = duration;
		mDetail = detail;
		
		mDetailListener = detailListener;
	}

	public void setOnItemDetailListener(OnItemDetailListener listener) {
		mDetailListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (mDetailListener != null) {
			// The tag is the item that setData stored on the detail view, so a click always refers
			// to the video currently shown.
			ItemBrowsable item = (ItemBrowsable) v.getTag();
			if (item != null) {
				mDetailListener.detailItem(item);
			}
		}
	}
	
	@Override
	public void setData(ItemUi item) {
		// Callers holding an ItemUi reach this override, so the instanceof check sends VodVideo
		// items to the richer overload.
		if (item instanceof VodVideo) {
			setData((VodVideo) item);
		} else {
			super.setData(item);
		}
	}
	
	public void setData(VodVideo item) {
		super.setData(item);
		if (mTime != null)
			mTime.setText(DateUtils.formatDateTime(mTime.getContext(), item.mDate, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
		if (mDuration != null)
			mDuration.setText(item.mDuration);

		if (mDetail != null) {
			mDetail.setTag(item);
			mDetail.setOnClickListener(this);
		}
	}

}
