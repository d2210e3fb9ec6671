/*
 * Shows broadcast text messages to the user in a web-view dialog on top of the most recently
 * started activity. The message is read from the intent right away, but finding the activity and
 * showing the dialog are posted to the base class's handler. The activity is looked up through the
 * supplied callback only when the posted task runs, so it reflects whichever activity is current
 * at that moment.
 */
package com.talnemex.baselib.recievers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.dialogs.WebViewMessageDialog;

public class UserMessageRecieverBase extends MessageRecieverBase {
	private LastActivityFoundCallback mLastActivityCallback;

	public UserMessageRecieverBase(final Context ctx, final LastActivityFoundCallback lastActivityCallback) {
		super(ctx);
		mLastActivityCallback = lastActivityCallback;
	}

	/**
	 * Returns null if no activity has been started or if the last one is not an instance of cls;
	 * the second case is logged.
	 */
	protected <T extends Activity> T getLastActivity(final Class<T> cls) {
		T ret = null;

		final Activity act = mLastActivityCallback.getLastStartedActivity();
		if (act != null) {
			if (cls.isInstance(act)) {
				ret = cls.cast(act);
			} else
				LogTv.d(this, " Should implement ", cls.getCanonicalName());
		}

		return ret;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String message = getMessage(intent);

		// Empty or null messages post nothing.
		if (!TextUtils.isEmpty(message)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final FragmentActivity act = getLastActivity(FragmentActivity.class);
					// Showing a dialog on a finishing activity is skipped; a missing or
					// non-FragmentActivity last activity is skipped as well.
					if (act != null && !act.isFinishing()) {
						final FragmentManager fragmentManager = act.getSupportFragmentManager();
						WebViewMessageDialog.newInstance(message, null).show(fragmentManager, "tag_custom_message_dialog");
					}
				}
			});
		}
	}
}
