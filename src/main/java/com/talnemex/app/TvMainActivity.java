/*
 * Main screen made of a channel list, a container whose UI fragments are swapped as a group, and
 * six headless worker fragments added by tag on first creation. Fragment callbacks are routed
 * here: the target fragment is looked up and called, or the call is dropped if the fragment is
 * absent. onAccountUpdate fills the channel list and the casts URL template. Selecting a channel
 * then drives the preview loader, the casts fragment or the VOD list. setActiveLayout swaps the
 * container by layout id, and mIdActiveTvLayout remembers which live layout to restore.
 */
package com.talnemex.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.R;
import com.talnemex.app.shared.SpbAboutDialog;
import com.talnemex.tv.fragments.behave.AccountEventsHandler;
import com.talnemex.tv.fragments.behave.AdvertisementsCacheHandler;
import com.talnemex.tv.fragments.behave.CalendarEvents;
import com.talnemex.tv.fragments.behave.CastsLoader;
import com.talnemex.tv.fragments.behave.PreviewLoader;
import com.talnemex.tv.fragments.behave.VodChannelLoader;
import com.talnemex.tv.fragments.dialogs.DialogChangeQuality;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.fragments.AccountCastFragment;
import com.talnemex.tv.market.ui.fragments.AccountChannelsListFragment;
import com.talnemex.tv.market.ui.fragments.AccountPreviewFragment;
import com.talnemex.tv.market.ui.fragments.CastsForDatesFragment;
import com.talnemex.tv.market.ui.fragments.LoadingFragment;
import com.talnemex.tv.market.ui.fragments.MarketActionBarAbstract;
import com.talnemex.tv.market.ui.fragments.VodListFragment;

import java.util.ArrayList;
import java.util.List;

public class TvMainActivity extends BaseActivity implements 
	AccountPreviewFragment.OnPreviewClickListener, 
	AccountChannelsListFragment.OnChannelItemSelectListener, 
	AccountChannelsListFragment.OnMarketCallListener, 
	PreviewLoader.OnNewPreviewListener,
	AccountCastFragment.OnCastsRequestListener,
	CastsLoader.OnCastsRecievedListener,
	AccountEventsHandler.OnAccountEventsListener,
	AccountCastFragment.OnCastsSwitchListener,
	CastsForDatesFragment.OnCalendarEventLitener,
	VodListFragment.VodListEventListener,
	VodChannelLoader.OnNewVodVideosListener, View.OnClickListener, MarketActionBarAbstract.OnSearchQuery, AdvertisementsCacheHandler.OnNewStreamListener
{
	
	
	private static final String TAG = "TvMainActivity";
	
	private static final String FR_TAG_ACCOUNT_HANDLER = "accounthandler";
	private static final String FR_TAG_PREVIEW_LOADER = "previewLoader";
	public static final String FR_TAG_PREVIEW = "frPreview";
	public static final String FR_TAG_CASTS = "frCasts";
	private static final String FR_TAG_CASTS_LOADER = "castsLoader";
	private static final String FR_TAG_CALENDAR_EVENTS = "calendarEvents";
	public static final String FR_TAG_ADS_HANDLER = "adsHandler";
	public static final String FR_TAG_VOD = "frVOD";
	private static final String FR_TAG_VOD_LOADER = "vodChLoader";
	
	/**
	 * Non-negative layout ids index the rows of mLayoutFragments and mLayoutTags, so 0 shows
	 * LoadingFragment, 1 shows AccountPreviewFragment with AccountCastFragment, 2 shows
	 * CastsForDatesFragment and 3 shows VodListFragment; -1 means nothing is shown.
	 */
	private static final int FRAGMENT_LAYOUT_EMPTY = -1;
	private static final int FRAGMENT_LAYOUT_PROGRESS = 0;
	private static final int FRAGMENT_LAYOUT_PREVIEW = 1;
	private static final int FRAGMENT_LAYOUT_CAST = 2;
	private static final int FRAGMENT_LAYOUT_VOD = 3;	
	public static final int DIALOG_PROGRESS = 1;
	public static final int DIALOG_ABOUT = 2;
	
	private static final String INTENT_KEY_BUNDLE = "bundle";
	
	/**
	 * Keys read from the account bundle in onAccountUpdate: one for the channel list and one for
	 * the casts URL template.
	 */
	private static final String KEY_CHANNELS = "items";
	private static final String KEY_ACCOUNT_TEMPLATES_URL_CASTS = "cast";	
	
	/**
	 * Rows here and in mLayoutTags are parallel, so the i-th class in a row is added under the
	 * i-th tag; both rows must have the same length, and each class needs a public no-argument
	 * constructor for newInstance.
	 */
	private static final Class<?>[][] mLayoutFragments =
		{{LoadingFragment.class}, 
		{AccountPreviewFragment.class, AccountCastFragment.class}, 
		{CastsForDatesFragment.class}, 
		{VodListFragment.class}};
	
	private static final String[][] mLayoutTags = 
		{{FR_TAG_PROGRESS},	
		{FR_TAG_PREVIEW, FR_TAG_CASTS}, 
		{FR_TAG_CASTS},
		{FR_TAG_VOD}};
	
	/**
	 * The live-channel layout to return to, either PREVIEW or CAST; it survives a switch to VOD,
	 * so choosing a live channel restores it.
	 */
	private int mIdActiveTvLayout;
	/**
	 * The layout currently in the container; setActiveLayout uses it to know which tags to remove.
	 */
	private int mIdActiveLayout;
	private MarketChannel mCurrentChannel;
	private ProgressDialog mProgressDialog;
	private int mPreviewWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate has committed the loading-layout transaction; commit only
		// schedules that transaction, so main_activity_container exists by the time it executes.
		setContentView(R.layout.activity_main);
		mPreviewWidth = Application.GetConfigParams().preview_width;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.channel_list_menu, menu);
		// The registration item is removed when ads authentication is off, so its branch in
		// onOptionsItemSelected can be reached only when it is on.
		if(!Application.getInstance().UseAdsAuthentication()) {
		    menu.removeItem(R.id.registration_settings);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
				
		int id = item.getItemId();		
		// Analytics gets the item's resource entry name; an id without a name is ignored, so the
		// item is still handled.
		try {
			Analytics.sendAction("Main", "Open Menu", getResources().getResourceEntryName(id), 0);
		} catch (Resources.NotFoundException e) {

		}
		
		if (id == R.id.manage_channels) {
			startActivity(new Intent(this, TvChannelsActivity.class));
		} else if(id == R.id.registration_settings) {
		    Application.getInstance().startRegistrationActivity(this);
		} else if(id == R.id.about) {
		    // This int overload is the framework's managed dialog, built through onCreateDialog;
		    // the DialogFragment overload below goes through BaseActivity and replaces any dialog
		    // under frDialog.
		    showDialog(DIALOG_ABOUT);
		} else if(id == R.id.market_launch) {
		    onMarketCall();
		} else if(id == R.id.change_quality) {
		    showDialog(DialogChangeQuality.newInstance());
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	protected void ShowProgressDialog(int messageId) {
		// Built once and then reused, because a managed dialog is created by onCreateDialog only
		// on its first show; later calls just change the message on the same instance.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
			mProgressDialog.setTitle(R.string.please_wait);
			mProgressDialog.setCancelable(false);			
		}
		mProgressDialog.setMessage(getString(messageId));
		showDialog(DIALOG_PROGRESS);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = mProgressDialog;
			break;
		case DIALOG_ABOUT:
			dialog = SpbAboutDialog.makeDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Pressing back from the dated casts layout returns to the preview layout and resets the
		// remembered live layout, instead of leaving the activity.
		if (mIdActiveLayout == FRAGMENT_LAYOUT_CAST) {
			mIdActiveTvLayout = FRAGMENT_LAYOUT_PREVIEW;
			setActiveLayout(mIdActiveTvLayout);
		} else {
			super.onBackPressed();
		}
	}	

    @Override
    public void onPreviewClick() {
        Fragment fr = mFrManager.findFragmentByTag(FR_TAG_ACCOUNT_HANDLER);
        if (fr != null) {
			AccountEventsHandler aeh = (AccountEventsHandler) fr;
			// Passes null where onVODItemClick passes a stream link.
			aeh.playCurrentChannel(null);
        }
    }
    
    @Override
    public void onChannelSelect(ItemUi channel) {
		Log.d(TAG, "onChannelSelect " + channel);
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_ACCOUNT_HANDLER);
		if (fr != null) {
			AccountEventsHandler aeh = (AccountEventsHandler) fr;
			// Only hands the selection to the account handler; nothing on screen changes here.
			aeh.setCurrentChannel(channel);
		}
    }    
    
    @Override
    public void onChannelSelect(MarketChannel channel, int index) {		
    	// setup preview and current channel
    	updatePreview(null);
    	// Set before the layout switch; onVODRequest reads it to decide whether to load videos.
    	mCurrentChannel = channel;
    	if (channel == null) {
    		updatePreviewImageUrl(null, 0);
		} else if (channel.isVOD()){
			updatePreviewImageUrl(null, 0);
			// If the VOD list is already shown, it is reloaded in place, because setActiveLayout
			// returns early for the same layout.
			if (mIdActiveLayout == FRAGMENT_LAYOUT_VOD) {
				VodListFragment fr = (VodListFragment) mFrManager.findFragmentByTag(FR_TAG_VOD);
				if (fr != null) {
					fr.Reload();
				}
			} else {
				setActiveLayout(FRAGMENT_LAYOUT_VOD);
			}
		} else {
			// For a live channel, restores the remembered layout, picks a preview for
			// mPreviewWidth through getBestPreview, starts loading it at its update interval, and
			// then points the casts fragment at this channel.
			setActiveLayout(mIdActiveTvLayout);
			LivePreview lp = LivePreview.getBestPreview(channel.mPreviews, mPreviewWidth);
			updatePreviewImageUrl(lp.mUrl, lp.mUpdateTimeMs);
			updateCastsChannel(channel);
		}
    	//Update action bar.
        Fragment actBar = mFrManager.findFragmentById(R.id.action_bar);
		if (actBar != null) {
			MarketActionBarAbstract bar = (MarketActionBarAbstract) actBar;
			if(channel != null) {
    		    bar.setTitle(channel.mName);
    		} else {
    		    // A null channel clears the title to an empty string.
    		    bar.setTitle(new String());
    		}
		}
    }
	
    @Override
    public void onMarketCall() {
        Fragment fr = mFrManager.findFragmentByTag(FR_TAG_ACCOUNT_HANDLER);
        if (fr != null) {
			AccountEventsHandler aeh = (AccountEventsHandler) fr;
			aeh.launchMarket();
        }
    }       
    
    @Override
    public void playback(String halfUrl) {
    }

	@Override
	public boolean onNewPreview(String url, Bitmap bitmap) {
		Log.d(TAG, "onNewPreview");
		updatePreview(bitmap);
		return true;
	}	

	/**
	 * Callback method from action-bar search.
	 */
	@Override
	public void onSearchQuery(String query) {	

	}

	@Override
	public void onCaststRecieved(String tag, ArrayList<Cast> casts) {
		// Casts that arrive with no channel selected are dropped.
		if (mCurrentChannel != null) {
			Fragment fr = mFrManager.findFragmentByTag(FR_TAG_CASTS);
			if (fr != null) {
				AccountCastFragment cf = (AccountCastFragment) fr;
				cf.setCasts(tag, casts);
			}
		}		
	}

	@Override
	public void onCastsRequest(String channelId, long from, long to, String tag, long expires) {
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_CASTS_LOADER);
		if (fr != null) {
			CastsLoader cl = (CastsLoader) fr;
			cl.requestCasts(channelId, from, to, tag, expires);
		}
	}
	
	@Override
	public void onVODRequest() {
		// Loads videos only while the VOD layout is shown and the current channel is VOD.
		if (mIdActiveLayout == FRAGMENT_LAYOUT_VOD) {
			if ((mCurrentChannel != null) && mCurrentChannel.isVOD()) {
				Fragment fr = mFrManager.findFragmentByTag(FR_TAG_VOD_LOADER);
				if (fr != null) {
					setActiveLayout(FRAGMENT_LAYOUT_VOD);
					VodChannelLoader vodLoad = (VodChannelLoader) fr;
					vodLoad.requestVodChannel(mCurrentChannel.mVideosHref);
				}
			}
		}
	}

	@Override
	public void onVODItemClick(String StreamHref) {
		AccountEventsHandler aeh = (AccountEventsHandler) mFrManager.findFragmentByTag(FR_TAG_ACCOUNT_HANDLER);
		if (aeh != null) {
			aeh.playCurrentChannel(StreamHref);
		}
	}

	@Override
	public void onNewVodVideos(List<? extends ItemUi> videos, ItemBase parent) {
		final String id = ItemsUtils.getId(parent);
		Log.d(TAG, "new VodVideos. " + parent);
		if (mCurrentChannel != null) {
    		// Drops stale results: after a switch from VOD channel A to B, a late list whose
    		// parent id is A no longer matches B's id and returns here. With no channel selected,
    		// any list is accepted.
    		if (!TextUtils.equals(id,mCurrentChannel.mId)) return;
    	}
		VodListFragment fr = (VodListFragment) mFrManager.findFragmentByTag(FR_TAG_VOD);
		if (fr != null) {
			fr.setData((List<VodVideo>) videos, id);
		}
	}

	public Bundle getAccountData() {
		Bundle arg = null;
		Intent intent = getIntent();
		if (intent != null) {
			// Returns null when the activity was started without an Intent, or without an extra
			// under bundle.
			arg = intent.getBundleExtra(INTENT_KEY_BUNDLE);
		}
		return arg;
	}

	@Override
	public void switchCasts(int key) {
		// Toggles between the two live layouts: key 2 while CAST is shown goes to PREVIEW, and key
		// 1 while PREVIEW is shown goes to CAST, with the choice remembered. Any other
		// combination, including the VOD layout, does nothing.
		switch (mIdActiveLayout) {
		case FRAGMENT_LAYOUT_CAST:
			if (key == FRAGMENT_LAYOUT_CAST) {
				mIdActiveTvLayout = FRAGMENT_LAYOUT_PREVIEW;
				setActiveLayout(mIdActiveTvLayout);
			}
			break;
		case FRAGMENT_LAYOUT_PREVIEW:
			if (key == FRAGMENT_LAYOUT_PREVIEW) {
				mIdActiveTvLayout = FRAGMENT_LAYOUT_CAST;
				setActiveLayout(mIdActiveTvLayout);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAccountUpdate(Bundle account, int currentChannelIndex) {		
		Log.d(TAG, "on account update index = " + currentChannelIndex);
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_CASTS_LOADER);
		if (fr != null) {
			CastsLoader cl = (CastsLoader) fr;
			// The casts loader gets its URL template before the channel list is refreshed.
			cl.setUrlTemplate(account.getString(KEY_ACCOUNT_TEMPLATES_URL_CASTS));
		}
		
		ArrayList<MarketChannel> channels = account.getParcelableArrayList(KEY_CHANNELS);
		if (channels != null) {
			updateChannelsList(channels, currentChannelIndex);
		}
	}
	
	@Override
	public void writeCalendarEvent(Bundle data) {
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_CALENDAR_EVENTS);
		if (fr != null) {
			// Adds the current channel to the event data before it is written.
			CalendarEvents.writeToBundle(data, mCurrentChannel);
			CalendarEvents ce = (CalendarEvents) fr;
			ce.writeEvent(data);		
		}
	}

	@Override
	protected void addUiFragments(FragmentManager manager) {
		// Runs on every create, so state restarts at no layout with PREVIEW remembered; because
		// nothing is active, the switch to the loading layout removes nothing.
		mIdActiveLayout = FRAGMENT_LAYOUT_EMPTY;
		mIdActiveTvLayout = FRAGMENT_LAYOUT_PREVIEW;
		setActiveLayout(FRAGMENT_LAYOUT_PROGRESS);
	}

	@Override
	protected void addNoUiFragments(FragmentManager manager) {
		// All six workers go into one transaction, under the tags this class looks them up by;
		// BaseActivity calls this only on a fresh start, so recreated activities reuse the
		// restored instances.
		FragmentTransaction frTr = manager.beginTransaction();
		frTr.add(new AccountEventsHandler(), FR_TAG_ACCOUNT_HANDLER);
		frTr.add(new PreviewLoader(), FR_TAG_PREVIEW_LOADER);		
		frTr.add(new CastsLoader(), FR_TAG_CASTS_LOADER);
		frTr.add(new CalendarEvents(), FR_TAG_CALENDAR_EVENTS);
		frTr.add(new AdvertisementsCacheHandler(), FR_TAG_ADS_HANDLER);
		frTr.add(new VodChannelLoader(), FR_TAG_VOD_LOADER);
		frTr.commit();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	private void updateChannelsList(List<MarketChannel> channels, int currentChannelIndex) {
		// Found by view id rather than tag, because the channel list is not part of the swapped
		// layouts.
		Fragment fr = mFrManager.findFragmentById(R.id.main_activity_channels);
		if (fr != null) {
			AccountChannelsListFragment clf = (AccountChannelsListFragment) fr;
			// Copied into a new ArrayList<ItemUi>, since a List<MarketChannel> cannot be passed
			// where a list of ItemUi is expected.
			clf.setData(new ArrayList<ItemUi>(channels));
		}
	}
	
	private void updateCastsChannel(MarketChannel channel) {		
		Log.d(TAG, "update casts");
		if ((mFrManager != null) && (channel != null)) {
			// VOD channels are skipped, so the casts fragment keeps its previous channel.
			if (!channel.isVOD()){
				Fragment fr = mFrManager.findFragmentByTag(FR_TAG_CASTS);
				if (fr != null) {
					AccountCastFragment cfr = (AccountCastFragment) fr;
					cfr.setChannel(channel);
				}
			}
		}		
	}
	
	private void updatePreview(Bitmap  bitmap) {
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_PREVIEW);
		if (fr != null) {
			AccountPreviewFragment pvfr = (AccountPreviewFragment) fr;
			pvfr.setImage(bitmap);
		}		
	}
	
	private void updatePreviewImageUrl(String url, int updateIntervalMs) {
		Fragment fr = mFrManager.findFragmentByTag(FR_TAG_PREVIEW_LOADER);
		if (fr != null) {
			PreviewLoader loader = (PreviewLoader) fr;
			// The interval is set before loading starts, so the new load uses this channel's
			// interval.
			loader.setUpdateInterval(updateIntervalMs);
			loader.startLoading(url);
		}
	}	
	
	private void setActiveLayout(int idLayout) {
		// For the same layout, nothing is removed or re-added, so the existing fragments keep
		// their state.
		if (idLayout == mIdActiveLayout) return;
		
			FragmentTransaction frTr = mFrManager.beginTransaction();
		
		// Removes the current layout's fragments by tag; for example, going from PREVIEW to CAST
		// removes frPreview and frCasts, then adds CastsForDatesFragment under frCasts.
		if(mIdActiveLayout >= 0) {
			for (String tag : mLayoutTags[mIdActiveLayout]) {
				Fragment fr = mFrManager.findFragmentByTag(tag);
				if (fr != null) {
					frTr.remove(fr);
				}
			}
		}
		
		if (idLayout >= 0) {
			try {
				String fragmentTag[] = mLayoutTags[idLayout];
				Class<?>[] fragmentClass = mLayoutFragments[idLayout];
    			int ctFragments = fragmentClass.length;
    			for (int i=0; i<ctFragments; ++i) {
    				frTr.add(R.id.main_activity_container, (Fragment) fragmentClass[i].newInstance(), fragmentTag[i]);
    			}
			}  catch (Exception e) {
				Log.e(TAG, e.toString());
			}			
		}
		
		frTr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		frTr.commit(); 
		// Recorded right after commit, which only schedules the transaction, so findFragmentByTag
		// may not see the new fragments until the transaction runs.
		mIdActiveLayout = idLayout;
	}	
}
