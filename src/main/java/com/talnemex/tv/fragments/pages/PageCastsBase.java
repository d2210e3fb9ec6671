/*
 * Base for pages that fetch a channel's cast list over local broadcasts and show it once the
 * message queue is idle. requestCasts registers mCastReciever for the reply action, with the tag
 * as its category, and then broadcasts a request carrying the channel id, time range, expiry and
 * current time. A reply for mCurrentChannel unregisters the receiver and passes the list to
 * setCasts. setCasts stores a Runnable in mCurrentUpdateUiTask and asks for an idle callback.
 * queueIdle runs that Runnable, which fills the adapter, switches to the casts view through the
 * subclass and calls the onCastsSet hook.
 */
package com.talnemex.tv.fragments.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Time;

import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketChannel;

import java.util.List;

public abstract class PageCastsBase extends PageFragmentBase {

    protected static final String INTENT_ACTION_CASTS_REQUEST = ".requests_casts";
    protected static final String INTENT_ACTION_CASTS_RECIEVE = ".casts";
    protected static final String TAG = "PageCasts";
    protected CastsListAdapter mCastsAdapter;
    protected MarketChannel mCurrentChannel;
    private final Time mTime = new Time(Time.getCurrentTimezone());
    protected Runnable mCurrentUpdateUiTask;
    private final BroadcastReceiver mCastReciever = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String channelId = intent.getStringExtra("chId");
	    if (ItemsUtils.checkIdEquals(mCurrentChannel, channelId)) {

		// Unregistering here means each request takes at most one matching reply; replies for
		// other channels leave the receiver registered.
		unregisterLocalReciever(mCastReciever);

		final List<Cast> casts = intent.getParcelableArrayListExtra("casts");
		final int selectedItem = intent.getIntExtra("selCast", -1);
		// The fraction becomes a whole percent, so 0.5 gives 50; a missing extra gives 0.
		final int progress = (int) (100f * intent.getFloatExtra("pgs", 0f));
		setCasts(casts, selectedItem, progress, channelId);
	    }

	}
    };

    private void setCastsInternal(final List<Cast> casts, final int selectedItem, final int progress) {
	// With no adapter or an empty list nothing is queued; a newer call made before the idle
	// callback replaces the pending task.
	if (mCastsAdapter != null && !casts.isEmpty()) {
	    mCurrentUpdateUiTask = new Runnable() {

		@Override
		public void run() {
		    mCastsAdapter.setData(casts, selectedItem, progress);
		    switchToCastsInternal();
		    onCastsSet(casts, selectedItem, progress);
		}
	    };
	    requestIdleHandler();
	}
    }

    public void setCasts(final List<Cast> casts, final int selectedItem, final int progress, final String channelId) {
	if (ItemsUtils.checkIdEquals(mCurrentChannel, channelId)) {
	    setCastsInternal(casts, selectedItem, progress);
	}

    }

    protected long getCurrentTime() {
	mTime.setToNow();
	return mTime.toMillis(false);
    }

    protected void onCastsSet(List<Cast> casts, int selectedItem, int progress) {

    }

    @Override
    public boolean queueIdle() {
	// Clearing the task after it runs makes each queued update run once.
	if (mCurrentUpdateUiTask != null) {
	    mCurrentUpdateUiTask.run();
	    mCurrentUpdateUiTask = null;
	}

	return super.queueIdle();
    }

    private void switchToDescriptionInternal() {
	switchToDescription();
    }

    private void switchToCastsInternal() {
	if (mCastsAdapter != null) {
	    switchToCasts();
	    mCastsAdapter.notifyDataSetChanged();
	}
    }

    protected void requestCasts(final String channelId, final long from, final long to, final long expires,
	    final String tag) {
	// Dropping the earlier registration keeps a repeated request from registering the receiver
	// twice and lets the new tag replace the old one.
	unregisterLocalReciever(mCastReciever);
	IntentFilter filter = new IntentFilter(INTENT_ACTION_CASTS_RECIEVE);
	filter.addCategory(tag);
	registerLocalReciever(filter, mCastReciever);
	mTime.setToNow();
	Intent intent = new Intent(INTENT_ACTION_CASTS_REQUEST);
	intent.putExtra("chId", channelId);
	intent.putExtra("tFrom", from);
	intent.putExtra("tTo", to);
	intent.putExtra("exp", expires);
	intent.putExtra("recTag", tag);
	intent.putExtra("tag", tag);
	intent.putExtra("tSel", mTime.toMillis(false));
	mLocalBroadcast.sendBroadcast(intent);
    }

    protected abstract void switchToCasts();

    protected abstract void switchToDescription();

}
