/*
 * Shows a channel's programmes as "time  name" lines, with the period asked for and the date flags
 * open to subclasses. setChannel clears the list and asks the activity for casts from now over
 * getPeriod(); setCasts later accepts the answer only if its tag matches the current channel.
 * Either listener is null when the activity does not implement it.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.MarketChannel;

import java.util.ArrayList;

/**
 * The current channel's schedule from now on; a click on it switches to the schedule by dates.
 */
public class AccountCastFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public interface OnCastsRequestListener {
		void onCastsRequest(String channelId, long from, long to, String tag, long expires);
	}

	public interface OnCastsSwitchListener {
		void switchCasts(int key);
	}

	/**
	 * The main screen's layout this fragment stands in, passed to switchCasts.
	 */
	protected static final int LAYOUT_KEY = 1;
	private static final long PERIOD_MS = 6 * DateUtils.HOUR_IN_MILLIS;

	protected final ArrayList<Cast> mCasts = new ArrayList<Cast>();
	private ArrayAdapter<String> mAdapter;
	private OnCastsRequestListener mRequestListener;
	private OnCastsSwitchListener mSwitchListener;
	private MarketChannel mChannel;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRequestListener = activity instanceof OnCastsRequestListener ? (OnCastsRequestListener) activity : null;
		mSwitchListener = activity instanceof OnCastsSwitchListener ? (OnCastsSwitchListener) activity : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ListView list = new ListView(inflater.getContext());
		mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// Casts set before the view exists show here, since showCasts does nothing while mAdapter
		// is null.
		showCasts();
		return list;
	}

	/**
	 * Time span asked for from now; the dates view asks for longer.
	 */
	protected long getPeriod() {
		return PERIOD_MS;
	}

	public void setChannel(MarketChannel channel) {
		mChannel = channel;
		mCasts.clear();
		showCasts();
		if (mRequestListener != null && channel != null) {
			final long now = System.currentTimeMillis();
			// The channel id goes both as the channel and as the tag that setCasts checks; expires
			// is now plus one hour.
			mRequestListener.onCastsRequest(channel.getId(), now, now + getPeriod(), channel.getId(), now + DateUtils.HOUR_IN_MILLIS);
		}
	}

	protected MarketChannel getChannel() {
		return mChannel;
	}

	/**
	 * Casts asked for another channel are dropped.
	 */
	public void setCasts(String tag, ArrayList<Cast> casts) {
		// A null channel or another channel's tag drops the casts, so a late reply for a previous
		// channel cannot replace the current one.
		if (mChannel != null && TextUtils.equals(tag, mChannel.getId())) {
			mCasts.clear();
			mCasts.addAll(casts);
			showCasts();
		}
	}

	private void showCasts() {
		if (mAdapter != null) {
			mAdapter.clear();
			for (Cast cast : mCasts) {
				// getDateFlags adds to FORMAT_SHOW_TIME, so a subclass can show the date as well;
				// here it returns 0, the time alone.
				mAdapter.add(DateUtils.formatDateTime(getActivity(), cast.mBegin, DateUtils.FORMAT_SHOW_TIME | getDateFlags()) + "  " + cast.mName);
			}
		}
	}

	protected int getDateFlags() {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mSwitchListener != null) {
			mSwitchListener.switchCasts(LAYOUT_KEY);
		}
	}
}
