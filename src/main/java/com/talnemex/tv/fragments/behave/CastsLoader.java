/*
 * Sends schedule requests as local broadcasts and relays the local answers to the attached
 * activity. The tag given to requestCasts goes out with the request, and each answer's tag is
 * passed on with its casts. Answers without a casts list, or arriving with no listener, are
 * dropped.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talnemex.tv.market.items.Cast;

import java.util.ArrayList;

/**
 * Asks for a channel's schedule with the ".requests_casts" local broadcast and hands the ".casts"
 * answers, by their tag, to the activity.
 */
public class CastsLoader extends BaseBehaveFragmentBroadcast {
	private static final String INTENT_ACTION_CASTS_REQUEST = ".requests_casts";
	private static final String INTENT_ACTION_CASTS_RECIEVE = ".casts";

	public interface OnCastsRecievedListener {
		void onCaststRecieved(String tag, ArrayList<Cast> casts);
	}

	private OnCastsRecievedListener mListener;
	/**
	 * Null until setUrlTemplate is called, so requests sent before that carry a null url extra.
	 */
	private String mUrlTemplate;

	@Override
	protected void initBroadcasts() {
		registerLocalReciever(new IntentFilter(INTENT_ACTION_CASTS_RECIEVE), new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final ArrayList<Cast> casts = intent.getParcelableArrayListExtra("casts");
				if (mListener != null && casts != null) {
					mListener.onCaststRecieved(intent.getStringExtra("tag"), casts);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = castActivity(OnCastsRecievedListener.class);
	}

	/**
	 * The account's schedule address template, sent with each request.
	 */
	public void setUrlTemplate(String template) {
		mUrlTemplate = template;
	}

	/**
	 * from, to and expires go out as long extras under tFrom, tTo and exp, so whoever answers must
	 * read the same keys.
	 */
	public void requestCasts(String channelId, long from, long to, String tag, long expires) {
		final Intent intent = new Intent(INTENT_ACTION_CASTS_REQUEST);
		intent.putExtra("chId", channelId);
		intent.putExtra("tFrom", from);
		intent.putExtra("tTo", to);
		intent.putExtra("exp", expires);
		intent.putExtra("tag", tag);
		intent.putExtra("url", mUrlTemplate);
		mLocalBroadcast.sendBroadcast(intent);
	}
}
