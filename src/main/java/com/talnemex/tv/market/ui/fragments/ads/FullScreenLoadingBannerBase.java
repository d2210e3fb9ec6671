/*
 * A full-screen ad fragment that takes an Advertisement from its arguments and shows it for a
 * minimum display time. While the ad is shown it drives a progress bar, a skip countdown and
 * quartile tracking events, and it records show statistics when paused. onCreate starts with the
 * ad's max prepare time as the minimum display time. onBannerLoaded switches to the real minimum,
 * sends the show beacons once and schedules three runnables on the shared mHandler. Each runnable
 * cancels its own pending posts before it reposts. onPause cancels all three, saves per-ad
 * counters through BundlesCache and restores the action bar title.
 */
package com.talnemex.tv.market.ui.fragments.ads;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Analytics;
import com.talnemex.baselib.activity.ActionBarFragmentSupportActivity;
import com.talnemex.tv.market.items.AdAction;
import com.talnemex.tv.fragments.VodControls;
import com.talnemex.tv.market.items.AdRules;
import com.talnemex.tv.market.items.Advertisement;
import com.talnemex.utils.BundlesCache;
import com.talnemex.utils.CachesStreamLoader;
import com.talnemex.utils.ImageBuffer;
import com.talnemex.utils.LogTv;
import com.talnemex.widgets.HUDDebug;

public abstract class FullScreenLoadingBannerBase extends FullScreenLoadingNoBanner implements LoaderManager.LoaderCallbacks<ImageBuffer> {

	public static final String ADVERTISEMENT = "advert";
	public static final String FILE_NAME_LAST_SHOW_TIME = "adLastShowTime";
	public static final String FILE_NAME_NUMBER_OF_SHOWS = "adNumberOfShows";

	protected VodControls.OnVodControlsListener mCurentPosProvider = null;

	private MenuItem m_btnSkip;
	private String m_strSkip;
	private int m_nSkipElapsed;
	/**
	 * -1 means no skip is configured; the skip code only runs when this is 0 or more.
	 */
	private int m_nSkipDelay = -1;
	private static long TRACKING_PERIOD_MS = 300;
	private static long PROGRESS_PERIOD_MS = 200;
	/**
	 * Set once when the object is built and set again in onBannerLoaded, so elapsed times count
	 * from when the banner became visible.
	 */
	protected long mShowingTime = System.currentTimeMillis();
	protected Advertisement mAdvert;

	private String mLastTitle;

	private String mUrl;

	/**
	 * Fills the progress bar up to 90 in proportion to how much of mMinDisplayTime has passed. For
	 * example, with a 5000 ms minimum and 2500 ms left, the fraction is 0.5 and the progress is
	 * 45. It reposts itself every 200 ms until it is removed.
	 */
	private Runnable mProgressSet = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(mProgressSet);

			double dTimeLeft = getTimeLeft();
			double dTimeSpent = 1. - dTimeLeft / mMinDisplayTime;

			setProgress((int) (dTimeSpent * 90f));

			mHandler.postDelayed(mProgressSet, PROGRESS_PERIOD_MS);
		}
	};

	/**
	 * Runs only while a menu skip item is held. Position is measured in ms since mShowingTime. The
	 * loop stops when updateSkip returns false, which happens once it has enabled the item and
	 * cleared m_btnSkip.
	 */
	private Runnable mSkipUpdater = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(mSkipUpdater);

			if (m_btnSkip != null) {
				if (updateSkip((int) (System.currentTimeMillis() - mShowingTime), mMinDisplayTime))
					mHandler.postDelayed(mSkipUpdater, PROGRESS_PERIOD_MS);

			}
		}
	};

	// Next tracking event to send (progress percent or special event code)
	private int mEvent = 999;
	/**
	 * One shared instance, so that removeCallbacks(mTrackingRunnable) cancels every pending post
	 * of it.
	 */
	private TrackingRunnable mTrackingRunnable = new TrackingRunnable();

	@Override
	public void onClick(View aView) {
		sendAction();
		super.onClick(aView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTv.d(this, "on create: ");

		Bundle arguments = getArguments();
		if (arguments != null) {
			// A value already assigned before onCreate takes priority over the argument.
			if (mAdvert == null)
				mAdvert = (Advertisement) arguments.getParcelable(ADVERTISEMENT);

			if (mAdvert != null) {
				// Until the creative is ready, the prepare time limits how long the loading screen
				// may stay; onBannerLoaded replaces it with the ad's minimum display time.
				setMinDisplayTime(mAdvert.getMaxPrepareTime());
				if (mUrlLog != null && !TextUtils.isEmpty(mAdvert.mUrl)) {
					mUrlLog += "Src:\r\n" + mAdvert.mUrl;
				}

				if (mAdvert.mInLine != null) {
					// Tracking starts at 0% only for in-line ads; other ads keep 999 and never
					// post mTrackingRunnable.
					mEvent = 0;
				}
			}
		}

		// This covers a URL set before onCreate; setUrl starts the loader itself once an activity
		// is attached. Both calls use loader id 0, so the second call reuses the first loader.
		if (!TextUtils.isEmpty(mUrl))
			getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<ImageBuffer> onCreateLoader(int aId, Bundle aArgs) {
		return new CachesStreamLoader(getActivity(), mUrl);
	}

	public void setUrl(String aUrl) {
		mUrl = aUrl;

		if (getActivity() != null)
			getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onLoadFinished(Loader<ImageBuffer> aLoader, ImageBuffer aImage) {
	}

	public void onBannerLoaded() {
		HUDDebug.log(1, "onBannerLoaded");
		// Reads mAdvert with no null check, so the ad must be set before this is called.
		setMinDisplayTime(mAdvert.getMinDisplayTime());

		resetTimer();

		mShowingTime = System.currentTimeMillis();

		requestHide();

		// The flag makes sure the show beacons go out once, even if the banner reports loaded
		// again.
		if (!mShowBeaconsSended) {
			mShowBeaconsSended = true;
			sendBeacons(mAdvert.mBeacons);
		}

		mHandler.removeCallbacks(mProgressSet);

		mHandler.removeCallbacks(mTrackingRunnable);

		// The skip countdown and the title change only apply to ads whose minimum display time is
		// over 500 ms.
		if (mAdvert != null && mAdvert.getMinDisplayTime() > 500) {
			mHandler.post(mSkipUpdater);

			ActionBarFragmentSupportActivity act = (ActionBarFragmentSupportActivity) getActivity();
			if (act != null) {
				mLastTitle = String.valueOf(act.getBarTitle());
				setSkipAdsTitle(getString(R.string.advertisement));
			}
		}

		if (mProgress != null)
			mHandler.postDelayed(mProgressSet, PROGRESS_PERIOD_MS);

		if (mAdvert != null && mAdvert.mInLine != null)
			mHandler.post(mTrackingRunnable);
	}

	@Override
	public void onLoaderReset(Loader<ImageBuffer> aLoader) {
	}

	@Override
	public void onResume() {
		super.onResume();

		setState(1, null);
	}

	@Override
	public void onPause() {
		LogTv.d("asd", "Ad onPause");
		HUDDebug.log(1, "Ad onPause");
		super.onPause();

		// Statistics are written only for ads whose show beacons were sent, so ads that never
		// became visible are not counted.
		if (mAdvert != null && mShowBeaconsSended) {
			BundlesCache bc = new BundlesCache();
			Bundle lastShow = bc.get(FILE_NAME_LAST_SHOW_TIME);
			Bundle numberOfShows = bc.get(FILE_NAME_NUMBER_OF_SHOWS);

			String id = mAdvert.mId;
			// Used only for logging; for an ad with no earlier entry the stored time defaults to
			// 0, so this gives seconds since the epoch.
			long fromLastShow_s = (System.currentTimeMillis() - lastShow.getLong(id, 0)) / 1000;

			lastShow.putLong(id, System.currentTimeMillis());

			if (mAdvert.isVideo())
				lastShow.putLong("last_show_video", System.currentTimeMillis());
			else if (mAdvert.isImage())
				lastShow.putLong("last_show_image", System.currentTimeMillis());
			else if (mAdvert.isHtml())
				lastShow.putLong("last_show_html", System.currentTimeMillis());

			final int number = numberOfShows.getInt(id, 0) + 1;
			numberOfShows.putInt(id, number);
			LogTv.d(this, "Save ads id: ", id, " numberOfShows: ", number, " time from last show(sec) - ",
					fromLastShow_s);

			// Both bundles are read whole, changed and written back whole under their cache names.
			bc.put(FILE_NAME_LAST_SHOW_TIME, lastShow);
			bc.put(FILE_NAME_NUMBER_OF_SHOWS, numberOfShows);
		}

		// Must run before the callbacks are removed: it may send the final completion or close
		// event using the current tracking state.
		mTrackingRunnable.onPause();
		mHandler.removeCallbacks(mSkipUpdater);
		mHandler.removeCallbacks(mProgressSet);
		mHandler.removeCallbacks(mTrackingRunnable);

		if (mLastTitle != null) {
			ActionBarFragmentSupportActivity act = (ActionBarFragmentSupportActivity) getActivity();
			if (act != null)
				act.setTitle(mLastTitle);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// With a delay of 0 the button shows enabled at once. With a positive delay it shows
		// disabled, and TrackingRunnable enables it once the playback position passes the delay.
		if (mSkip != null && mAdvert != null && mAdvert.mAdRules != null && mAdvert.mAdRules.mSkipAdvDelay >= 0) {
			if (mAdvert.mAdRules.mSkipAdvDelay > 0) {
				m_nSkipElapsed = 0;
				m_strSkip = getString(R.string.skip_adv);
				mSkip.setEnabled(false);

				m_nSkipDelay = mAdvert.mAdRules.mSkipAdvDelay;
			}
			mSkip.setVisibility(View.VISIBLE);
			mSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleSkip();
				}
			});
		}

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu aMenu) {
		super.onCreateOptionsMenu(aMenu);

		// The menu item starts disabled; updateSkip counts it down and enables it.
		if (!getResources().getBoolean(R.bool.digivive) && mAdvert.getSkipAdvDelay() >= 0) {
			MenuItem item = aMenu.findItem(R.id.menu_skip);
			if (item != null) {
				m_nSkipElapsed = 0;
				m_strSkip = getString(R.string.skip_adv);
				item.setEnabled(false);

				m_btnSkip = item;

				m_nSkipDelay = mAdvert.getSkipAdvDelay();
			}
		}
	}

	@Override
	public void handleSkip() {
        // Setting this flag stops TrackingRunnable.onPause from also sending the -2 close event
        // after the -3 skip event.
        mPreventSendCloseEvent = true;
		mHandler.removeCallbacks(mTrackingRunnable);
		sendEvent(-3);
		// Sets the last display time one full minimum display time in the past, before moving to
		// state 3.
		mLastDisplayTime = System.currentTimeMillis() - mMinDisplayTime;
		setState(3, null);
		super.handleSkip();
	}

	protected void addDebugInfo(ViewGroup aContainer, Advertisement aAd, LayoutInflater aInf) {
		if (aAd != null) {
			View vExtraInfo = aInf.inflate(R.layout.advert_debug_info, aContainer, false);

			AdRules rules = aAd.mAdRules != null ? aAd.mAdRules : new AdRules();

			TextView tv = (TextView) vExtraInfo.findViewById(R.id.textView1);
			tv.setText("ad id              : " + aAd.mId);

			tv = (TextView) vExtraInfo.findViewById(R.id.textView2);
			tv.setText("min display period : " + rules.mMinDisplayPeriod);

			tv = (TextView) vExtraInfo.findViewById(R.id.textView3);
			tv.setText("min display time   : " + rules.mMinDisplayTime);

			tv = (TextView) vExtraInfo.findViewById(R.id.textView4);
			tv.setText("content url        : " + aAd.mUrl);

			tv = (TextView) vExtraInfo.findViewById(R.id.textView5);
			tv.setText("valid end          : " + rules.mValidEnd);

			aContainer.addView(vExtraInfo);
		}
	}

	protected void sendAction() {
		String name = null;
		if (mAdvert != null) {
			final AdAction act = mAdvert.getAction();
			handleAction(act);
			name = mAdvert.mId;
		}

		Analytics.sendAction("Player", "Click banner", name, 0);
	}

	protected void sendEvent(int aEvent) {
		mAdvert.sendEvent(aEvent, this, getCategoryId(), getChannelId(), getTimeElapsed());
	}
	
	protected void sendEventError(long nErrorCode, String debugDescription) {
		// Ends the show in the same way as handleSkip, but without calling the superclass skip
		// handling.
		mAdvert.sendEventError(this, getCategoryId(), getChannelId(), getTimeElapsed(), debugDescription, nErrorCode);
        mPreventSendCloseEvent = true;
		mHandler.removeCallbacks(mTrackingRunnable);
		mLastDisplayTime = System.currentTimeMillis() - mMinDisplayTime;
		setState(3, null);
	}

	protected boolean isVideoAdvEmbeddedInplayer() {
		// True for type 3 ads whose mVideoEmbedded is anything other than 1; in that case tracking
		// follows the player position instead of the clock.
		return mAdvert != null && mAdvert.mType == 3 && mAdvert.mAdRules != null
				&& mAdvert.mAdRules.mVideoEmbedded != 1;
	}

	/**
	 * Sends quartile events in one of two modes: by player position when the video is embedded and
	 * a position provider exists, or otherwise by a clock based on the in-line duration. Any
	 * exception is printed and skips the repost, which ends the loop.
	 */
	class TrackingRunnable implements Runnable {

		private int mDuration = 0;
		private int mPosition = 0;

		public TrackingRunnable() {
		}

		@Override
		public void run() {
			try {
				mHandler.removeCallbacks(mTrackingRunnable);

				if (isVideoAdvEmbeddedInplayer() && mCurentPosProvider != null) {

					if (mDuration == 0)
						mDuration = mCurentPosProvider.getVodDuration();

					long updatePeriod = TRACKING_PERIOD_MS;
					if (mDuration > 0) {
						int currentPosition = mCurentPosProvider.getCurrentPosition();
						// Position only moves forward, so seeking back never re-sends quartiles.
						// It changes only when mDuration is positive, which guards the divisions
						// below.
						if (currentPosition > mPosition) {
							mPosition = currentPosition;
						}
					}

					if (mPosition > 0) {
						mHandler.removeCallbacks(mProgressSet);
						mHandler.removeCallbacks(mSkipUpdater);
						int mDurationPercent = mPosition * 100 / mDuration;

						if (mDurationPercent > 100) {
							mDurationPercent = 100;
						}

						setProgress(mPosition * 90 / mDuration);

						// Sends every quartile reached so far. For example, with a 20000 ms
						// duration and position 10500, the percent is 52, so from mEvent 0 it
						// sends 0, 25 and 50 and leaves 75 pending. After 100 is sent mEvent
						// becomes 125 and the ad hides.
						while (mEvent <= mDurationPercent) {
							sendEvent(mEvent);
							mEvent += 25;
						}

						if (mEvent > 100) {
							hide();
						}

						updateSkip(mPosition, mDuration);

						if (mSkip != null && m_nSkipDelay >= 0) {
							int nSec;
							// Adding 500 rounds to the nearest second: a delay of 5000 at position
							// 3200 shows 2.
							if ((nSec = (m_nSkipDelay - mPosition + 500) / 1000) >= 0 && nSec != m_nSkipElapsed) {
								m_nSkipElapsed = nSec;
								mSkip.setText(m_strSkip + " " + nSec);
							}

							if (mPosition > m_nSkipDelay) {
								mSkip.setEnabled(true);
								mSkip.setText(m_strSkip);
								mSkip.setVisibility(View.VISIBLE);
							}
						}

					}

					mHandler.postDelayed(mTrackingRunnable, updatePeriod);
				} else {
					// A nonzero duration lets onPause treat a pending 100% event as reached in
					// this clock mode.
					mDuration = 1;

					sendEvent(mEvent);

					if (mEvent != 100) {
						mEvent += 25;

						// Delay until the next quartile. For example, with a 20000 ms duration,
						// after sending 25 the target is 10000 ms; if 6000 ms have passed it waits
						// 4000 ms, and if the target is already late it posts at once.
						long nPeriod = ((long) mAdvert.mInLine.mDurationMs * mEvent)
								/ 100 - (System.currentTimeMillis() - mShowingTime);

						if (nPeriod <= 0) {
							mHandler.post(mTrackingRunnable);
						} else {
							mHandler.postDelayed(mTrackingRunnable, nPeriod);
						}
					} else {
						// Moves past 100 so onPause sends no close event after completion.
						mEvent++;
						hide();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void onPause() {

			if (mShowBeaconsSended) {
				// A pending 100% event counts as complete when pausing within 2 s of the end. The
				// event is sent and moved past 100, so no close event follows.
				if (mEvent == 100 && mDuration > 0 && mDuration - mPosition < 2000) {
					sendEvent(mEvent);
					mEvent += 25;
				}

				if (mEvent <= 100 && !mPreventSendCloseEvent) {
					sendEvent(-2);
				}
			}
		}
	}

	private boolean updateSkip(int aPosition, int aDuration) {
		boolean bResult = true;

		try {
			int nSec;
			if (m_nSkipDelay > 0 && m_nSkipDelay < aDuration) {
				// When the skip delay falls within the duration, this counts seconds until skip: a
				// delay of 5000 at position 3200 gives 1 + 1 = 2. Otherwise it counts down to the
				// end of the ad. The title changes only when the second changes.
				if ((nSec = (m_nSkipDelay - aPosition) / 1000 + 1) > 0 && nSec != m_nSkipElapsed) {
					m_nSkipElapsed = nSec;
					setSkipAdsTitle(String.format(getString(R.string.ad_skip), nSec));
				}
			} else {
				if ((nSec = (aDuration - aPosition) / 1000 + 1) >= 0 && nSec != m_nSkipElapsed) {
					m_nSkipElapsed = nSec;
					setSkipAdsTitle(nSec > 0 ? String.format(getString(R.string.ad_counter), nSec) : getString(R.string.advertisement));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Returns false only after enabling the menu item, which requires a hide to have been
		// requested. Clearing m_btnSkip stops mSkipUpdater.
		if (m_nSkipDelay >= 0 && aPosition >= m_nSkipDelay) {
			setSkipAdsTitle(getString(R.string.advertisement));
			if (mIsHideRequested && m_btnSkip != null) {

				m_btnSkip.setTitle(getString(R.string.skip_adv));
				m_btnSkip.setEnabled(true);
				m_btnSkip.setVisible(true);
				m_btnSkip = null;

				bResult = false;
			}
		}

		return bResult;
	}

	private void setSkipAdsTitle(String aTitle) {

	}
}
