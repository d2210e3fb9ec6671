/*
 * Shows channel logos in a ChannelsList gallery, reports selections to the hosting activity and
 * remembers the selected channel across pauses. setData copies the channels and builds one logo
 * entry per channel. The adapter swap and the selection callback are stored as Runnables, and
 * queueIdle runs each one once after requestIdleHandler. The activity must implement
 * OnChannelItemSelectListener and OnMarketCallListener for selection callbacks and the plus button
 * to do anything. The selected channel's id is written to preferences in onPause and looked up
 * again when setData's task installs a new adapter.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.ui.ChannelsList;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountChannelsListFragment extends MarketBaseUiFragment
							implements AdapterView.OnItemSelectedListener {

	public static interface OnChannelItemSelectListener {
		void onChannelSelect(ItemUi channel);
	}
	
	
	private static final String TAG = "ChannelsListFragment";
	
	private static final String PREF_KEY_CURRENT_CHANNEL_ID = "PrefCurrentChId";

	private int mCurrentItemIndex = 0;
	/**
	 * Pixel width passed to getLogoUrl; -1 until resolved in onAttach or setData, and it stays -1
	 * if the dimension lookup fails.
	 */
	private int mLogoWidth = -1;

	private ChannelsList mGallery;
	/**
	 * Logo entries parallel to mChannels, in the same order and count; created in onCreate, so
	 * setData needs onCreate to have run.
	 */
	private ArrayList<AdapterChannels.ItemData> mLogosUrl;
	
	private OnChannelItemSelectListener mChSelListener;

	private OnMarketCallListener mMarketListener;
	private final List<ItemUi> mChannels = new ArrayList<ItemUi>();
	
	/**
	 * Pending work for queueIdle; a later assignment replaces one not yet run, so only the latest
	 * data or selection is applied.
	 */
	private Runnable mUpdateUiTask;
	private Runnable mUpdateSelectionTask;
	
	
	
	/**
	 * Create a new instance of AccountChannelsListFragment.
	 */
	public static AccountChannelsListFragment newInstance() {

		return new AccountChannelsListFragment();
	}	
	
	public void setData(final Collection<ItemUi> channels) {
		
		if(mLogoWidth <= 0) {
			mLogoWidth = getLogoWidth(Application.getAppResources());
		}
		
		mLogosUrl.clear();
		mChannels.clear();
		
		if(channels != null) {
			mChannels.addAll(channels);
			
			for(ItemUi ch : channels) {
				if(ch instanceof MarketChannel) {
					final MarketChannel mch = (MarketChannel) ch;
					// The ItemData flag is true only for a MarketChannel that is neither
					// subscribed nor free.
					mLogosUrl.add(new AdapterChannels.ItemData(ch.getLogoUrl(mLogoWidth), !mch.mIsSubscribed && !mch.mIsFree));
				} else {
					mLogosUrl.add(new AdapterChannels.ItemData(ch.getLogoUrl(mLogoWidth), false));
				}
			}
		}

		final Activity a = getActivity();
		// Without an activity no UI task is built, but the data stays in the lists for
		// onCreateView to use.
		if(a != null) {
			mUpdateUiTask = new Runnable() {

				@Override
				public void run() {
					final AdapterChannels adapter = new MyAdapterChannels(a, mLogosUrl);
					if(mGallery != null) {
						mGallery.setAdapter(adapter);
						// Restores the channel saved by onPause, falling back to the first one.
						mGallery.setSelection(getSelectedChannelIndex(mChannels));
					}	
				}
			};
		}
		// Asks the base class to schedule queueIdle, which runs the task built above.
		requestIdleHandler();
	}
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mLogosUrl == null) {
			mLogosUrl = new ArrayList<AdapterChannels.ItemData>();
		}
	}


	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// Resolved here from the activity's resources so logo URLs built later in setData use this
		// width.
		mLogoWidth = getLogoWidth(activity.getResources());
		
		try {
			mChSelListener = (OnChannelItemSelectListener) activity;
	        
        } catch (final ClassCastException e) {
            // A host that lacks the interface only gets a log line; the listener stays null and
            // its feature stays off.
            LogTv.e(TAG, activity.toString()
                    + " must implement OnChannelSelectListener");
        }
		
		try {
			mMarketListener = (OnMarketCallListener) activity;
	        
        } catch (final ClassCastException e) {
            LogTv.e(TAG, activity.toString()
                    + " must implement OnMarketCallListener");
        }
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LogTv.d(TAG, "on create view index = " + mCurrentItemIndex);
		
		final View view = inflater.inflate(R.layout.main_channels_list, container, false);
		mGallery = (ChannelsList) view.findViewById(R.id.channelsList);
		
		// Uses data that arrived before the view existed; otherwise the adapter is set when
		// setData's task runs.
		if(mLogosUrl.size() > 0) {
			mGallery.setAdapter(new MyAdapterChannels(inflater.getContext(), mLogosUrl));
		}
		
		if(mChSelListener != null) {
			mGallery.setOnItemSelectedListener(this);
		}
		
		mGallery.setOnPlusClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mMarketListener != null) {
					mMarketListener.onMarketCall();
				}
			}
		});
		
		
		return view;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The callback is deferred to queueIdle, so quick successive selections report only the
		// last one.
		if(position >= 0 && position < mChannels.size()) {
			if(mChSelListener != null) {
				final ItemUi item = mChannels.get(position);
				mUpdateSelectionTask = new Runnable() {
					
					@Override
					public void run() {
						mChSelListener.onChannelSelect(item);		
					}
				};
				requestIdleHandler();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView< ? > parent) {
	}

	@Override
	public void onPause() {
		// Persists the selection so getSelectedChannelIndex can restore it the next time data is
		// set.
		saveSelectedChannel();
		super.onPause();
	}
	
	@Override
	public boolean queueIdle() {
		// The UI task runs before the selection task, so a new adapter is in place before the host
		// hears of a selection; each is cleared so it runs only once.
		if(mUpdateUiTask != null) {
			mUpdateUiTask.run();
			mUpdateUiTask = null;
		}
		if(mUpdateSelectionTask != null) {
			mUpdateSelectionTask.run();
			mUpdateSelectionTask = null;
		}		
		return super.queueIdle();
	}

	private int getLogoWidth(Resources res) {
		int width = -1;
		try {
			width = res.getDimensionPixelSize(R.dimen.market_item_logo_width);
		} catch(Exception e) {
			LogTv.forceError(TAG, e);
		}
		return width;
	}		
	
	private int getSelectedChannelIndex(List<ItemUi> items) {
		int result = 0;
		// An empty saved id, or one not found in items, gives index 0.
		final String id = PreferenceUtil.getString(PREF_KEY_CURRENT_CHANNEL_ID, "");
		if(!TextUtils.isEmpty(id)) {
			result = ItemsUtils.searchItemById(items, id);
			result = result >= 0? result : 0;
		}		
		return result;
	}
	
	private void saveSelectedChannel() {
		
		if(mGallery != null && mChannels != null) {
			int selected = mGallery.getSelectedItemPosition();
			
			// Skips an invalid position, which is negative when nothing is selected, or one past
			// the end of mChannels.
			if(selected >= 0 && selected < mChannels.size()) {
				final ItemUi item = mChannels.get(selected);
				savChannelId(item);
			}
		}
	}
	
	private void savChannelId(ItemUi item) {
		if(item != null) {
			PreferenceUtil.setString(PREF_KEY_CURRENT_CHANNEL_ID, item.getId());
		}
	}
	
	private class MyAdapterChannels extends AdapterChannels {

		public MyAdapterChannels(Context ctx, List<AdapterChannels.ItemData> logos) {
			super(ctx, logos);
		}
		
	}
	
	public static interface OnMarketCallListener {
		void onMarketCall();
	}
}
