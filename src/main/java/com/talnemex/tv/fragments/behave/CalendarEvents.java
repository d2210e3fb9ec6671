/*
 * Packs a Cast's name and its begin and end times, plus an item's name and description, into a
 * Bundle, then opens the system calendar's event editor with them. getBundle needs both objects,
 * while the writeToBundle overloads accept nulls and can be chained, as in
 * writeToBundle(writeToBundle(null, cast), channel). writeEvent turns such a Bundle into an edit
 * Intent.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnemex.R;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.interfaces.ItemUi;

public class CalendarEvents extends BaseBehaveFragment {
	private static final String CALENDAR_EVENT_MIMETYPE = "vnd.android.cursor.item/event";

	public static final String TITLE = "title";
	public static final String BEGIN_TIME = "beginTime";
	public static final String END_TIME = "endTime";
	public static final String LOCATION = "location";
	public static final String DESCRIPTION = "description";

	public static Bundle getBundle(Cast cast, ItemUi channel) {
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, cast.mName);
		bundle.putLong(BEGIN_TIME, cast.mBegin);
		bundle.putLong(END_TIME, cast.mEnd);
		bundle.putString(LOCATION, channel.getName());
		bundle.putString(DESCRIPTION, channel.getDescription());

		return bundle;
	}

	public static Bundle writeToBundle(Bundle bundle, Cast cast) {
		// A null bundle starts a new one and a null item adds nothing, so the result is never
		// null.
		if (bundle == null)
			bundle = new Bundle();

		if (cast != null) {
			bundle.putString(TITLE, cast.mName);
			bundle.putLong(BEGIN_TIME, cast.mBegin);
			bundle.putLong(END_TIME, cast.mEnd);
		}

		return bundle;
	}

	public static Bundle writeToBundle(Bundle bundle, ItemUi channel) {
		if (bundle == null)
			bundle = new Bundle();

		if (channel != null) {
			bundle.putString(LOCATION, channel.getName());
			bundle.putString(DESCRIPTION, channel.getDescription());
		}

		return bundle;
	}

	public void writeEvent(Bundle event) {
		Activity act = getActivity();

		// A detached fragment writes nothing.
		if (act != null) {
			Intent intent = new Intent();

			// Missing times default to now, which gives a zero-length event.
			intent.putExtra(BEGIN_TIME, event
					.getLong(BEGIN_TIME, System.currentTimeMillis()));

			intent.putExtra(END_TIME, event
					.getLong(END_TIME, System.currentTimeMillis()));
			intent.putExtra(DESCRIPTION, event.getString(DESCRIPTION));
			// LOCATION is stored under "eventLocation", the name the calendar's event extras use;
			// the other keys already match.
			intent.putExtra("eventLocation", event.getString(LOCATION));
			intent.putExtra(TITLE, event.getString(TITLE));

			intent.setType(CALENDAR_EVENT_MIMETYPE);
			intent.setAction(Intent.ACTION_EDIT);

			// Checking for a handler first avoids starting an intent nothing can handle; without
			// one, the user gets the calendar_excuses message.
			if (act.getPackageManager().resolveActivity(intent, 0) != null) {
				startActivity(intent);
			} else
				showMessage(R.string.calendar_excuses);
		}
	}
}
