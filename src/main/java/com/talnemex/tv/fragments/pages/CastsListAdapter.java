package com.talnemex.tv.fragments.pages;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.tv.market.items.Cast;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's casts as a list: each row gives the start time and the name; the selected cast (the one on air) is
 * in bold with how much of it has passed, in percent.
 */
public class CastsListAdapter extends BaseAdapter {
	private final List<Cast> mCasts = new ArrayList<Cast>();
	private int mSelected = -1;
	private int mProgress;

	public void setData(List<Cast> casts, int selectedItem, int progress) {
		mCasts.clear();
		if (casts != null) {
			mCasts.addAll(casts);
		}
		mSelected = selectedItem;
		mProgress = progress;
	}

	@Override
	public int getCount() {
		return mCasts.size();
	}

	@Override
	public Cast getItem(int position) {
		return mCasts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		final Cast cast = getItem(position);
		final String time = DateFormat.getTimeFormat(parent.getContext()).format(cast.mBegin);
		final boolean selected = position == mSelected;
		row.setText(time + "  " + cast.mName + (selected ? "  (" + mProgress + "%)" : ""));
		row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
