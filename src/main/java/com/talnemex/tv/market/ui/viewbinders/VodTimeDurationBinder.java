/*
 * Shows a VOD item's date and time, plus a duration string, in a small block.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnemex.R;

public class VodTimeDurationBinder extends BaseBinder {
	private final long mTime;
	private final String mDuration;

	public VodTimeDurationBinder(int parentLayoutId, long time, String duration) {
		super(parentLayoutId, R.layout.vod_duration_time_block);
		mTime = time;
		mDuration = duration;
	}

	@Override
	public void bindView(View parent, LayoutInflater inflater) {
		// Adds nothing to BaseBinder, so a missing container or an inflate failure is handled the
		// same way as there.
		super.bindView(parent, inflater);
	}

	@Override
	public void bindData(View v, LayoutInflater inflater) {
		TextView time = (TextView) v.findViewById(R.id.vod_detail_time);
        // mTime is in epoch milliseconds. The flags ask formatDateTime for a numeric date plus the
        // time of day, laid out for the current locale.
        time.setText(DateUtils.formatDateTime(time.getContext(), mTime, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		TextView content = (TextView) v.findViewById(R.id.vod_detail_duration);
		content.setText(mDuration);
	}
}
