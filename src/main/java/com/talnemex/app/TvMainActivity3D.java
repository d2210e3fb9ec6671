/*
 * Main screen for the 3D layout, which coordinates its fragments by looking them up by tag through
 * mFrManager. Cast requests from the UI go to the "castsLoader" CastsLoader, and its results go to
 * the channel list, schedule and cast fragments. Preview URLs go to the "previewLoader"
 * PreviewLoader, and decoded previews come back to the preview and list fragments. VOD channels
 * are requested through the "vodChLoader" loader. The channel list is held in static m_Channels,
 * set by updateChannelsList and read later by OnSchedule and OnVod. A lookup that finds no
 * fragment skips that step.
 */
package com.talnemex.app;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

import com.talnemex.R;
import com.talnemex.tv.fragments.behave.CalendarEvents;
import com.talnemex.tv.fragments.behave.CastsLoader;
import com.talnemex.tv.fragments.behave.PreviewLoader;
import com.talnemex.tv.fragments.behave.VodChannelLoader;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.PlashkaHelper;
import com.talnemex.tv.market.ui.fragments.AccountCastFragment;
import com.talnemex.tv.market.ui.fragments.AccountChannelsListFragment3D;
import com.talnemex.tv.market.ui.fragments.AccountChannelsScheduleFragment;
import com.talnemex.tv.market.ui.fragments.AccountChannelsVodFragment;
import com.talnemex.tv.market.ui.fragments.AccountPreviewFragment;
import com.talnemex.tv.market.ui.fragments.CastsForDatesFragment;
import com.talnemex.tv.market.ui.fragments.LoadingFragment;
import com.talnemex.tv.market.ui.vod.MarketPageVodsHorizontal;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.List;

public class TvMainActivity3D extends TvMainActivityBase implements AccountChannelsScheduleFragment.OnScheduleListener, AccountChannelsVodFragment.OnVodListener, AccountCastFragment.OnCastsRequestListener, CastsLoader.OnCastsRecievedListener, PlashkaHelper.OnChangeVisibleChannelsListener, PlashkaHelper.OnUpdatePreviewImageUrlsListener {
    
	private static final String TAG = "TvMainActivityBase3D";


	public static final String FR_TAG_PREVIEW = "frPreview";
	public static final String FR_TAG_CASTS = "frCasts";
	public static final String FR_TAG_VOD = "frVOD";
	
	public static final String FR_TAG__CH_LIST = "frChList";
	public static final String FR_TAG__CH_SCHEDULE = "frChSchedule";

	public static ProgressDialog m_WaitForViewSwitchDlg = null;
	
	private int mPreviewWidth;
	private int mIdActiveLayout;
	private int mIdActiveChLayout;
	
	/**
	 * Shared statically and null until updateChannelsList runs; OnSchedule and OnVod iterate it.
	 */
	public static ArrayList<MarketChannel> m_Channels = null;

	/**
	 * Parallel to mLayoutTags: the class at [i][j] pairs with the tag at the same position, for
	 * example [1][1] AccountCastFragment with FR_TAG_CASTS.
	 */
	private static final Class<?>[][] mLayoutFragments = { 
		{ LoadingFragment.class},
		{ AccountPreviewFragment.class, AccountCastFragment.class },
		{ CastsForDatesFragment.class },
		{ MarketPageVodsHorizontal.class }
	};    
    private static final String[][] mLayoutTags = {
        { "frProgress" },
        { FR_TAG_PREVIEW, FR_TAG_CASTS },
        { FR_TAG_CASTS },
        { FR_TAG_VOD }
    };    
	/**
	 * Parallel to mChannelsTags in the same way, for example [1][0]
	 * AccountChannelsScheduleFragment with FR_TAG__CH_SCHEDULE.
	 */
	private static final Class<?>[][] mChannelsFragments = { 
		{ AccountChannelsListFragment3D.class },
		{ AccountChannelsScheduleFragment.class },
		{ AccountChannelsVodFragment.class }
	};    
    private static final String[][] mChannelsTags = {
        { FR_TAG__CH_LIST },
        { FR_TAG__CH_SCHEDULE },
        { FR_TAG_VOD }
    };  
    
    private int mIdActiveTvLayout;

	/**
	 * Set by onChannelSelect; gates forwarding to the cast fragment and is written into calendar
	 * event bundles.
	 */
	private MarketChannel mCurrentChannel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3d);
		// Preview width from the config; used to pick each channel's best preview and passed to
		// the list fragment with new bitmaps.
		mPreviewWidth = Application.GetConfigParams().preview_width;

	}
	
	/**
	 * One URL per channel in array order. The interval passed on is the last channel's
	 * mUpdateTimeMs, so it applies to all of them. An empty array sends no URLs and an interval of
	 * 0. getBestPreview must return non-null for each channel, or the field access throws.
	 */
	public void setVisibleChannels(MarketChannel[] visibleChannels) {
		String[] visibleChUrls = new String[visibleChannels.length];
		int modifiedIdx = 0;
		int UpdateTimeMs = 0;
		
		Time tt = new Time();
		tt.switchTimezone("UTC");
        tt.setToNow();
        
		for(MarketChannel mc : visibleChannels) {
			LivePreview previewUrlToLoad  =
					LivePreview.getBestPreview(mc.mPreviews, mPreviewWidth);
			
			UpdateTimeMs = previewUrlToLoad.mUpdateTimeMs;
		    
			visibleChUrls[modifiedIdx++] = previewUrlToLoad.mUrl;
			
		}    	
		updatePreviewImageUrls(visibleChUrls, UpdateTimeMs);    	

	}
	
	@Override
	public void onCastsRequest(String channelId, long startTime, long endTime, String casts_id, long dwUpdateIntervalMs) {
		Fragment fr = mFrManager.findFragmentByTag("castsLoader");
		if (fr != null) {
			CastsLoader cl = (CastsLoader) fr;
			cl.requestCasts(channelId, startTime, endTime, casts_id, dwUpdateIntervalMs);
		}
	}

	@Override
	public void onCaststRecieved(String casts_id, ArrayList<Cast> casts) {
		AccountChannelsListFragment3D clf;
		AccountChannelsScheduleFragment csf;
		// The list and schedule fragments get casts only when the config's is_3d is set; each call
		// is caught separately, so a failure in one still lets the other update.
		if (TvApplication.GetConfigParams().is_3d) {
			Fragment fr_ch = mFrManager.findFragmentByTag(FR_TAG__CH_LIST);
			if (fr_ch != null) {
				clf = (AccountChannelsListFragment3D) fr_ch;
				try {
					clf.setCasts(casts_id, casts);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			Fragment fr_ch_sch = mFrManager.findFragmentByTag(FR_TAG__CH_SCHEDULE);
			if (fr_ch_sch != null) {
				csf = (AccountChannelsScheduleFragment) fr_ch_sch;
				try {
					csf.setCasts(casts_id, casts);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		
		// The cast fragment is updated only after a channel has been selected.
		if (mCurrentChannel != null) {
	
			Fragment fr = mFrManager.findFragmentByTag(FR_TAG_CASTS);
			if (fr != null) {
				AccountCastFragment cf = (AccountCastFragment) fr;
				cf.setCasts(casts_id, casts);
			}
		}
	}
	
	@Override
	protected void addUiFragments(FragmentManager fm) {
	}

	@Override
	public void onChannelSelect(MarketChannel channel, int index) {
		mCurrentChannel = channel;
	}
	
	@Override
	public void OnChangeVisibleChannels(MarketChannel[] channels) {
		setVisibleChannels(channels);
		
	}

	@Override
	public void onChannelsListUpdate(final List<ItemUi> channels) {
		
	}

	protected void updateChannelsList(List<MarketChannel> channels, int current) {
		// The cast needs the caller to pass an ArrayList; any other List type throws
		// ClassCastException.
		m_Channels = (ArrayList<MarketChannel>) channels;
		
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG__CH_LIST);
		mFrManager.findFragmentByTag(FR_TAG__CH_SCHEDULE);
		Fragment fr_casts = mFrManager.findFragmentByTag("castsLoader");
		// Casts are requested only when the list fragment exists; its setData failure is printed
		// and does not stop the requests.
		if (fr != null) {
			AccountChannelsListFragment3D clf = (AccountChannelsListFragment3D) fr;
			try {
				clf.setData(m_Channels, current);
			} catch (Throwable e) {
				e.printStackTrace(System.err);
			}
			
			// request casts for every channel: from 2 hours ago to 3 days ahead
			if (fr_casts != null) {
				long millis = 0;
				try {
					CastsLoader cl = (CastsLoader) fr_casts;
					String[] ss = new String[m_Channels.size()];
					int UpdateTimeMs = 0;
					String[] visibleChUrls = new String[m_Channels.size()];
					int modifiedIdx = 0;

					
					Time tt = new Time();
					tt.switchTimezone("UTC");
			        tt.setToNow();
			        millis = tt.toMillis(false);
			        
					for(MarketChannel mc : m_Channels) {
						LivePreview previewUrlToLoad  =
								LivePreview.getBestPreview(mc.mPreviews, mPreviewWidth);
						
						UpdateTimeMs = previewUrlToLoad.mUpdateTimeMs;
					    
						visibleChUrls[modifiedIdx++] = previewUrlToLoad.mUrl;

						// casts_id is the channel id, so results map back to their channel. For
						// now = 1,000,000,000,000 ms the window is 999,992,800,000 to
						// 1,000,259,200,000, since 1000 * 4320 * 60 = 259,200,000 ms is 72 hours.
						// The fifth argument is now plus 10,800,000 ms (3 hours).
						cl.requestCasts(mc.mId, millis - 7200000L, millis + (1000L * 4320 * 60), mc.mId, millis + (10800000));
					} 
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
		}

	}
	
	@Override
	public void onVodCategoriesOpen(Bundle info) {
	}

	@Override
	public void onVodChannelOpen(Bundle info) {
	}

	@Override
	public void onGridPageOpen(Bundle info) {
	}

	@Override
	public void onChannelOpen(Bundle info) {
	}

	@Override
	public void OnSchedule() {
		// m_Channels must already be set, or requestCasts fails on the null list.
		requestCasts(m_Channels);
	}

	@Override
	public void writeCalendarEvent(Bundle data) {
		Fragment fr = mFrManager.findFragmentByTag("calendarEvents");
		if (fr != null) {
			// The selected channel is written into the bundle before CalendarEvents receives it.
			CalendarEvents.writeToBundle(data, mCurrentChannel);
			CalendarEvents ce = (CalendarEvents) fr;
			ce.writeEvent(data);
		}
	}
	
	@Override
	public boolean onNewPreview(String uri, Bitmap bmp) {
		LogTv.d(TAG, "onNewPreview");
		updatePreview(uri, bmp);
		return true;
	}
	
	private void updatePreview(String uri, Bitmap bmp) {
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_PREVIEW);
		if (fr != null) {
			AccountPreviewFragment pvfr = (AccountPreviewFragment) fr;
			// The preview fragment takes the bitmap whatever the uri; the list fragment below gets
			// the uri so it can match the image to a channel.
			pvfr.setImage(bmp);
		}
		Fragment fr_ch = mFrManager.findFragmentByTag(FR_TAG__CH_LIST);
		if (fr_ch != null) {
			AccountChannelsListFragment3D clf = (AccountChannelsListFragment3D) fr_ch;
			try {
				clf.updatePreview(uri, bmp, mPreviewWidth);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void updatePreviewImageUrls(String[] urls, int updateIntervalMs) {
		Fragment fr = mFrManager.findFragmentByTag("previewLoader");
		if (fr != null) {
			PreviewLoader loader = (PreviewLoader) fr;
			// The interval is set before startLoading so the new URLs load on that schedule.
			loader.setUpdateInterval(updateIntervalMs);
			loader.startLoading(urls);
		}
	}

	/**
	 * Same window and arguments as in updateChannelsList; null entries are skipped. The
	 * "castsLoader" fragment must be attached, since cl is used without a check.
	 */
	private void requestCasts(List<MarketChannel> channels) {
		long millis = 0;
		Fragment fr_casts = mFrManager.findFragmentByTag("castsLoader");
		CastsLoader cl = (CastsLoader) fr_casts;
	
		Time tt = new Time();
		tt.switchTimezone("UTC");
		tt.setToNow();		
		millis = tt.toMillis(false);
		
		for (MarketChannel mc : channels) {
			if (mc != null) {
				cl.requestCasts(mc.mId, millis - 7200000L, millis + (1000L * 4320 * 60), mc.mId, millis +(10800000));
			}
		}
		
	}

	@Override
	public void OnVod() {
		Fragment fr = mFrManager.findFragmentByTag("vodChLoader");
		if (fr != null) {
			VodChannelLoader vodLoad = (VodChannelLoader) fr;
			// Only channels whose isVOD() is true are requested, each by its mVideosHref;
			// m_Channels must be set once the loader exists.
			for (MarketChannel channel : m_Channels) {
				if (channel.isVOD()) {
					vodLoad.requestVodChannel(channel.mVideosHref);
				}
			}
		}

	}

	@Override
	public void onNewVodVideos(List<? extends ItemUi> videos, ItemBase parent) {
		LogTv.d(TAG, "new VodVideos. parent "+parent);
		AccountChannelsVodFragment fr = (AccountChannelsVodFragment) mFrManager.findFragmentByTag(FR_TAG_VOD);
		if (fr != null) {
			// Results are keyed by the parent's id, and the videos are copied into a new ArrayList
			// of ItemUi to match setCasts.
			fr.setCasts(parent.getId(), new ArrayList<ItemUi>(videos));
		}
	}


	@Override
	public void showProgressPage() {
	}

}
