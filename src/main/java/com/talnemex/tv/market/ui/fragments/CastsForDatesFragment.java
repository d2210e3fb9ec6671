/*
 * Supplies a cast list with a three-day period and date-only formatting, and turns a click on a
 * listed cast into a calendar request. The cast at the clicked position is written into a fresh
 * bundle by CalendarEvents and handed to the hosting activity, when that activity implements the
 * calendar listener.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talnemex.tv.fragments.behave.CalendarEvents;

/**
 * The current channel's schedule over the next days, with dates; a click puts the programme in the
 * calendar.
 */
public class CastsForDatesFragment extends AccountCastFragment {

	public interface OnCalendarEventLitener {
		void writeCalendarEvent(android.os.Bundle data);
	}

	private static final long PERIOD_MS = 3 * DateUtils.DAY_IN_MILLIS;

	private OnCalendarEventLitener mCalendarListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Resolved again at each attach; an activity without the interface leaves this null, and
		// clicks then do nothing.
		mCalendarListener = activity instanceof OnCalendarEventLitener ? (OnCalendarEventLitener) activity : null;
	}

	@Override
	protected long getPeriod() {
		return PERIOD_MS;
	}

	@Override
	protected int getDateFlags() {
		return DateUtils.FORMAT_SHOW_DATE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The size check drops positions past the loaded casts: with 5 casts, position 5 is
		// ignored.
		if (mCalendarListener != null && position < mCasts.size()) {
			mCalendarListener.writeCalendarEvent(CalendarEvents.writeToBundle(null, mCasts.get(position)));
		}
	}
}
