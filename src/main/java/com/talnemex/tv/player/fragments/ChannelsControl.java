/*
 * Drives the fullscreen channel strip of the player: a gallery of channel logos, a preview and
 * now-playing line for live channels, and a switcher that shows an embedded VOD list fragment for
 * VOD channels and categories. Gallery selections are recorded and handled on the next idle pass
 * of the message queue, which notifies the host listener and redraws the panes for the chosen
 * item. For live channels a local broadcast asks for the current cast, and the matching reply
 * broadcast fills in the name and the progress bar. The inherited hide timer restarts on data
 * arrival and user interaction, and is postponed while the VOD list is still loading.
 */
package com.talnemex.tv.player.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talnemex.R;
import com.talnemex.app.TvApplication;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.VodChannel;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.fragments.AdapterChannels;
import com.talnemex.tv.market.ui.fragments.OnVodDataListener;
import com.talnemex.tv.market.ui.vod.MarketPageVodsHorizontal;
import com.talnemex.ui.ChannelsList;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelsControl extends BaseHidablePlayerControl implements View.OnClickListener,
	BaseActivity.OnUserInteractionListener, MessageQueue.IdleHandler, OnVodDataListener {

	private static final String TAG = "PlayerControlChannels";
	
	public static final String KEY_CHANNELS = "items";
	public static final String KEY_SELECTED_CHANNEL_INDEX = "selected";
	
	public interface OnChannelsControlListener {
		public void onChannelSelect(ItemUi channel);
		public void onChannelDataRequest(ItemUi channel);
		public void onItemPlay(ItemBrowsable model);
		public void onMarketCall();
	}
	
	private static final int ORDER_PREVIEW = 0;
	
	/**
	 * Retry delay that hideUserUi uses while the VOD list is still loading.
	 */
	private static final int DEFAULT_IF_PROGRESS_TIMEOUT_MS = 1000; 

	
	private ItemUi[] mChannels;
	
	private FragmentManager mFrManager; 
	private AdapterChannels mAdapter;
	private ChannelsList mGallery;
	private TextView mChInfo;
	
	private ImageView mPreview;
	private ProgressBar mTimeBar;
	private ViewSwitcher mSwitcher;
	/**
	 * Id of the VOD channel or category whose list is shown, so that selecting it again does not
	 * reload the list.
	 */
	private String mLastVodChannelId;
	
	/**
	 * Created with each instance and added to or removed from vod_container in onStart and onStop
	 * through the activity's fragment manager.
	 */
	private final MarketPageVodsHorizontal mVodFragment;
	
	/**
	 * Index most recently reported by the gallery; compared with mSelectedChannel when the queue
	 * goes idle.
	 */
	private int mLastSelectedChannelIndex;
	
	private int mSelectedChannel;
	private OnChannelsControlListener mListener;
	private LocalBroadcastManager mLocal;
	private final BroadcastReceiver mCastReciever;
	private final Intent mRequestCast;
	
	
	public static ChannelsControl newInstance(List<ItemUi> channels, int selChannelIndex) {
		Bundle b = new Bundle();
		if(channels != null) {
			// A null list stores no channels, which leaves onCreate with an empty array.
			ItemUi[] chs = channels.toArray(new ItemUi[channels.size()]);
			b.putParcelableArray(KEY_CHANNELS, chs);
		}
		b.putInt(KEY_SELECTED_CHANNEL_INDEX, selChannelIndex);
		ChannelsControl ch = new ChannelsControl();
		ch.setArguments(b);
		return ch;
	}
	
	
	public ChannelsControl() {
		final Resources res = TvApplication.getAppResources();
		mVodFragment = MarketPageVodsHorizontal.newInstance(
						R.layout.fullscreen_vod_list, R.layout.fullscreen_vod_item, 
						(int)res.getDimension(R.dimen.fullscreen_vod_width), 
						(int)res.getDimension(R.dimen.fullscreen_vod_height));
		
		// Handles cast replies: selCast indexes the casts list, and a negative or out-of-range
		// index drops the message.
		mCastReciever = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				final int newIndex = intent.getIntExtra("selCast", -1);
				if(newIndex >= 0) {
					final ArrayList<Cast> casts = intent.getParcelableArrayListExtra("casts");
					if((casts != null)&&(casts.size() > newIndex)) {
						
						final Cast cast = casts.get(newIndex);
						final String channelId = intent.getStringExtra("chId");
						// Defaults to -1 when absent, which leaves the progress bar untouched in
						// setCasts.
						final float progress = intent.getFloatExtra("pgs", -1.f);
						Activity activity = getActivity();
						if(activity != null) {
							// The update is posted through the activity and skipped when the
							// fragment is detached.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setCasts(cast, channelId, progress);
								}
							});
						}
					}
				}
			}
		};
		
		// Template copied for each request, so extras never pile up on the shared instance.
		mRequestCast = new Intent(".requests_casts");
	}
	
	
	@Override
	protected void hideUserUi() {
		// While the VOD list waits for data, the hide is put off by one second and checked again,
		// repeating until loading ends or the fragment pauses.
		if(isWaiting()) {
			scheduleHide(DEFAULT_IF_PROGRESS_TIMEOUT_MS);
		} else {
			super.hideUserUi();
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity; the cast fails otherwise.
		mFrManager = ((BaseActivity)activity).getSupportFragmentManager();
		mListener = castActivity(OnChannelsControlListener.class);
		mLocal = LocalBroadcastManager.getInstance(activity);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			Parcelable[] parcels = args.getParcelableArray(KEY_CHANNELS);
			if(parcels != null) {
				mChannels = new ItemUi[parcels.length];
				for(int i = 0; i < parcels.length; i++)
					mChannels[i] = (ItemUi)parcels[i];
			}
			mSelectedChannel = args.getInt(KEY_SELECTED_CHANNEL_INDEX, -1);
		} else {
			mSelectedChannel = -1;
		}
		if(mChannels == null)
			mChannels = new ItemUi[0];
		
		List<AdapterChannels.ItemData> logos = new ArrayList<AdapterChannels.ItemData>(mChannels.length);
		for(ItemUi ch: mChannels) {
			if(ch instanceof MarketChannel) {
				MarketChannel mch = (MarketChannel)ch;
				// The flag is true only for market channels that are neither subscribed nor free.
				logos.add(new AdapterChannels.ItemData(ch.getLogoUrl(ORDER_PREVIEW), !mch.mIsSubscribed && !mch.mIsFree));
			} else {
				logos.add(new AdapterChannels.ItemData(ch.getLogoUrl(ORDER_PREVIEW), false));
			}
			
		}
		// Out-of-range indexes select the last channel: with 5 channels and an index of 7 or -1,
		// index 4 is used; an empty list leaves -1.
		if((mSelectedChannel < 0) || (mSelectedChannel >= logos.size()))
			mSelectedChannel = logos.size() - 1;
		
		mAdapter = new AdapterChannels(getActivity(), logos);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fullscreen_channels, container, false);
		view.setOnTouchListener(this);
		
		mGallery = (ChannelsList)view.findViewById(R.id.channels);
		// The gallery's plus button asks the host to open the market.
		mGallery.setOnPlusClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callMarket();				
			}
		});
		mChInfo = (TextView)view.findViewById(R.id.channel_info);
		mTimeBar = (ProgressBar)view.findViewById(R.id.spenttimebar);
		mSwitcher = (ViewSwitcher)view.findViewById(R.id.vod_switcher);
		mGallery.setAdapter(mAdapter);
		if(mSelectedChannel >= 0) { 
			mGallery.setSelection(mSelectedChannel);
		}
		final MessageQueue.IdleHandler control = this; 
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if ((position >= 0) && (position < mChannels.length)) {
					// The idle handler runs once, because queueIdle returns false. If several
					// selections arrive before the queue idles it may be added more than once, but
					// after the first run the indexes match and later runs do nothing.
					mLastSelectedChannelIndex = position;
					// handle the selection once the gallery has settled
					Looper.myQueue().addIdleHandler(control);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mPreview = (ImageView)view.findViewById(R.id.preview);
		mPreview.setOnClickListener(this);
		// Sets the initial panes for the preselected channel; skipped when the list is empty.
		if(mSelectedChannel >= 0)
			setChannelDecor(mChannels[mSelectedChannel]);
		return view;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The VOD fragment is added once and stays only until onStop removes it.
		if(!mVodFragment.isAdded()) {
			FragmentTransaction frTr = mFrManager.beginTransaction();
			frTr.add(R.id.vod_container, mVodFragment);
			frTr.commit();
		}
		// Cast replies are received only while started; onStop unregisters the same receiver.
		mLocal.registerReceiver(mCastReciever, new IntentFilter(".casts"));
		BaseActivity ba = (BaseActivity)getActivity();
		ba.setOnUserInteractionListener(this);
	}
	
	
	@Override
	public void onStop() {
		BaseActivity ba = (BaseActivity)getActivity();
		ba.setOnUserInteractionListener(null);
		try {
			// Removing after the activity has saved its state would throw; the check and the catch
			// skip removal in that case.
			if(!ba.isActivityStopped()) {
				FragmentTransaction frTr = mFrManager.beginTransaction();
				frTr.remove(mVodFragment);
				frTr.commit();
			}
		} catch (IllegalStateException e) {}
		mLocal.unregisterReceiver(mCastReciever);
		super.onStop();
	}
	
	
	/**
	 * Category payloads with content type 2 are treated as VOD lists and forwarded to the VOD
	 * fragment with each item's parent set. Other categories pick the video remembered for that
	 * category in preferences, fall back to the first item, and request its data. Parents that are
	 * not categories are ignored.
	 */
	public void setData(Bundle data) {
		if(data != null) {
			List<ItemUi> items = data.getParcelableArrayList("items");
			ItemBase parent = data.getParcelable("category");
			if(parent instanceof MarketCategory) {
				MarketCategory cat = (MarketCategory)parent;
				if(cat.mContentType == 2) {
					for(ItemUi video: items) {
						video.setParent(parent);
					}
					onNewVodVideos(items, parent);
				} else {
					String itemId = PreferenceUtil.getVideoForCategory(ItemsUtils.getId(parent));
					ItemUi item = ItemsUtils.getItemById(items, itemId);
					if(item == null) {
						if((items != null)&&(items.size() > 0)) {
							item = items.get(0);
						}
					}
					requestChannelData(item);
				}
			}
		}
	}
	
	
	/**
	 * Each data delivery restarts the hide countdown so the user can browse the new list; a null
	 * channel passes a null list on.
	 */
	public void onNewVodVideos(VodChannel data) {
		scheduleHide(-1);
		if(data == null) {
			mVodFragment.onNewVodVideos(null);
		} else {
			mVodFragment.onNewVodVideos(data.mItems, data);
		}
	}
	
	
	@Override
	public void onNewVodVideos(List<? extends ItemUi> videos, ItemBase parent) {
		scheduleHide(-1);
		mVodFragment.onNewVodVideos(videos, parent);
	}
	
	
	@Override
	public void onNewVodVideos(Bundle data) {
		scheduleHide(-1);
		mVodFragment.onNewVodVideos(data);
	}
	
	
	/**
	 * The bitmap is applied only while the preview is on screen; the return value tells the caller
	 * whether it was.
	 */
	public boolean setImagePreview(Bitmap bmp, String url) {
		boolean isPaneActive = mPreview.isShown();
		if(isPaneActive)
			mPreview.setImageBitmap(bmp);
		return isPaneActive;
	}
	
	
	public void setCasts(Cast cast, String chId, float progress) {
		if(cast != null) {
			// Replies for any channel other than the selected one are ignored; this relies on
			// mSelectedChannel indexing mChannels.
			if(!TextUtils.equals(chId, mChannels[mSelectedChannel].getId())) 
				return;
			mChInfo.setText(cast.mName);
			if(progress >= 0.f) {
				// progress is a fraction from 0 to 1 scaled to percent, e.g. 0.37 sets 37.
				mTimeBar.setProgress((int)(progress * 100));
				mTimeBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// A click on the preview plays the selected channel.
		if(mListener != null)
			mListener.onItemPlay(mChannels[mSelectedChannel]);
	}

	
	@Override
	public void onUserInteraction(BaseActivity activity) {
		LogTv.d(TAG, "on user interaction");
		scheduleHide(-1);
	}

	
	@Override
	public boolean queueIdle() {
		// Handles the selection only if it changed; returning false removes this handler from the
		// queue.
		if(mLastSelectedChannelIndex != mSelectedChannel) {
			handleItemSelect(mLastSelectedChannelIndex);
		}
		return false;
	}
	
	private void handleItemSelect(int newIndex) {
		LogTv.d(TAG, "handle item select");
		// newIndex comes from the gallery callback, which already checked it against
		// mChannels.length.
		ItemUi selectedChannel = mChannels[newIndex];
		mSelectedChannel = newIndex;
		if(mListener != null)
			mListener.onChannelSelect(selectedChannel);
		setChannelDecor(selectedChannel);
	}

	
	@Override
	protected void preventJumping(boolean isStopping) {
		// INVISIBLE keeps the views' space, so the layout does not shift when they come back in
		// onStart.
		int vis = isStopping? View.INVISIBLE: View.VISIBLE;
		mGallery.setVisibility(vis);
		mSwitcher.setVisibility(vis);
	}

	
	private void callMarket() {
		if(mListener != null) {
			mListener.onMarketCall();
		}
	}
	
	
	private boolean isWaiting() {
		// Only VOD items can be waiting, and only while the VOD fragment is visible.
		return isSelectedItemVod() && mVodFragment.isVisible() && 
				mVodFragment.isWaiting();
	}
	
	private void requstCastsForNow(ItemUi item) {
		if(item != null) {
			Intent intent = new Intent(mRequestCast);
			// Both the channel extra and the reply tag carry the item id.
			intent.putExtra("chId", item.getId());
			intent.putExtra("tag", item.getId());
			mLocal.sendBroadcast(intent);
		}
	}

	
	private void setChannelDecor(ItemUi selectedChannel) {
		if(selectedChannel != null ) {
			if(selectedChannel instanceof MarketChannel) {
				MarketChannel channel = (MarketChannel)selectedChannel;
				// VOD channels show the list pane (child 1) and reload it only when the id differs
				// from mLastVodChannelId, first handing the VOD fragment a null list for the new
				// channel.
				if(channel.isVOD()) {
					if(mSwitcher.getDisplayedChild() != 1)
						mSwitcher.setDisplayedChild(1);
					if(!ItemsUtils.checkIdEquals(selectedChannel, mLastVodChannelId)) {
						onNewVodVideos(null, selectedChannel);
						mLastVodChannelId = selectedChannel.getId();
						requestChannelData(selectedChannel);
					}
				} else {
					// Live channels show the info pane (child 0), reset the name, preview and
					// progress bar, then request both channel data and the current cast.
					if(mSwitcher.getDisplayedChild() != 0)
						mSwitcher.setDisplayedChild(0);
					mChInfo.setText(selectedChannel.getName());
					mPreview.setImageBitmap(null);
					mTimeBar.setVisibility(View.INVISIBLE);
					
					requestChannelData(selectedChannel);
					requstCastsForNow(selectedChannel);
				}
				
			} else if(selectedChannel instanceof MarketCategory) {
				// Categories also show the list pane; their data is requested on every call, not
				// only when the id changes.
				if(mSwitcher.getDisplayedChild() != 1)
					mSwitcher.setDisplayedChild(1);
				if(!TextUtils.equals(selectedChannel.getId(), mLastVodChannelId)) {
					onNewVodVideos(null, selectedChannel);
					mLastVodChannelId = selectedChannel.getId();
					requestChannelData(selectedChannel);
				}
				requestChannelData(selectedChannel);
			}
		}
	}
	
	
	private void requestChannelData(ItemUi channel) {
		if((mListener != null)&&(channel != null)) {
			mListener.onChannelDataRequest(channel);
		}
	}
	
	
	private boolean isSelectedItemVod() {
		// Anything that is not a MarketChannel, such as a category, counts as VOD.
		boolean res = true;
		ItemUi item = mChannels[mSelectedChannel];
		if(item instanceof MarketChannel) {
			res = ((MarketChannel)item).isVOD();
		}
		return res;
	}
}
