/*
 * Base fragment that hands URL requests to whoever listens for the ".page_send_url" local
 * broadcast, and shows user messages through its host. Every sendUrl overload fills in defaults
 * and ends in the seven-argument version, which packs the URL and its flags into an Intent.
 * Messages go to the host activity when it implements OnShowMessageListener, and otherwise fall
 * back to a Toast. sendUrl needs onAttach to have run first, since that is where the broadcast
 * manager is obtained.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.utils.LogTv;

public class BaseBehaveFragment extends BaseFragment {
	private static final String TAG = "BaseBehaveFragment";

	private static final String INTENT_FILTER_SEND_URL = ".page_send_url";
	private static final String KEY_URL = "url";
	private static final String INTENT_KEY_REQUEST_EXTRAS = "reqExtras";
	private static final String INTENT_KEY_SEND_ONLY = "sendOnly";

	private static final String KEY_FORCE_CACHE = "firstCache";
	private static final String KEY_FORCE_REDOWNLOAD = "forceDwnl";
	private static final String INTENT_KEY_PARAMS_GET = "getPar";
	private static final String INTENT_KEY_PARAMS_POST = "postPar";

	public static interface OnShowMessageListener {
		/**
		 * @param text message that should be displayed to user
		 */
		public void showMessage(String text);
	}

	protected LocalBroadcastManager mLocalBroadcast;
	private OnShowMessageListener mShowMessage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mLocalBroadcast = LocalBroadcastManager.getInstance(activity);

		try {
			// A host that does not implement the listener is only logged; mShowMessage stays null
			// and showMessage falls back to a Toast.
			mShowMessage = (OnShowMessageListener) activity;
		} catch (ClassCastException e) {
			LogTv.e(TAG, activity.toString() + " must implement OnShowMessageListener");
		}
	}

	public void sendUrl(String url) {
		// Defaults used by the short overloads: no forced redownload or cache, paramsGet 2,
		// paramsPost 0, a reply expected and no extras.
		sendUrl(url, false, false, 2, 0);
	}

	public void sendUrl(String url, Bundle extras) {
		sendUrl(url, false, false, 2, 0, false, extras);
	}

	public void sendUrl(String url, boolean forceRedownload, boolean forceCache) {
		sendUrl(url, forceRedownload, forceCache, 2, 0, false, null);
	}
	
	public void sendUrlWithoutRes(String url){
		sendUrl(url, false, false, 2, 0, true, null);
	}

	public void sendUrl(String url, boolean forceRedownload,
			boolean forceCache, int paramsGet, int paramsPost) {
		sendUrl(url, forceRedownload, forceCache, paramsGet, paramsPost, false, null);
	}

	public void sendUrl(String url, boolean forceRedownload, boolean forceCache, int paramsGet, int paramsPost, boolean is_send_only, Bundle extras)
	{
		LogTv.d(getClass().getName(), "sending url: " + url);

		// A null or empty URL is logged, but no broadcast is sent.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(INTENT_FILTER_SEND_URL);
			intent.putExtra(INTENT_KEY_PARAMS_GET, paramsGet);
			intent.putExtra(INTENT_KEY_PARAMS_POST, paramsPost);

			intent.putExtra(KEY_URL, url);
			intent.putExtra(KEY_FORCE_CACHE, forceCache);
			intent.putExtra(INTENT_KEY_SEND_ONLY, is_send_only);
			intent.putExtra(KEY_FORCE_REDOWNLOAD, forceRedownload);

			// Extras are attached only when given, so receivers must allow the key to be absent.
			if (extras != null)
				intent.putExtra(INTENT_KEY_REQUEST_EXTRAS, extras);

			mLocalBroadcast.sendBroadcast(intent);
		}
	}

	public void showMessage(String text){
		if (!TextUtils.isEmpty(text)) {
			if (mShowMessage != null)
				mShowMessage.showMessage(text);
			else {
				// With neither a listener nor an activity, the message can only be logged.
				Activity act = getActivity();
				if (act != null)
					Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
				else
					LogTv.e(TAG, "No activity for show message.  " + text);
			}
		}
	}

	public void showMessage(int text_id) {
		if (getActivity() == null)
			LogTv.e(TAG, "No activity for show message. id - " + text_id);
		else {
			String text = null;
			try {
				// An unknown resource id raises NotFoundException, which is logged instead of
				// shown.
				text = getActivity().getResources().getString(text_id);
				showMessage(text);
			} catch (Resources.NotFoundException e) {
				LogTv.e(TAG, e.getMessage());
			}
		}
	}
}
