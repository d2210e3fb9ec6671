/*
 * Adapter for a vertical list of category rows, each row holding a VirtualLinearLayout that
 * scrolls that category's videos. Videos are cached in mRows by category id. A row shown before
 * its videos are cached is registered in mRequests, and mRequestListener is asked to load the
 * category. setCategoryItems stores the result and replays pending rows, either through an
 * immediate Handler post (force) or when the UI thread's message queue goes idle. The first
 * visible video of each row is saved through PreferenceUtil and used as the starting index next
 * time, and video clicks go to mBrowseListener.
 */
package com.talnemex.tv.market.ui.vod;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.tv.fragments.pages.OnItemBrowseListener;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.widgets.VirtualLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VodsExpandableListAdapter extends BaseAdapter implements VirtualLinearLayout.VirtualLayoutEvents, View.OnClickListener, MessageQueue.IdleHandler {

	private class RowDecorViewHolder {

		private final TextView mDescription;
		private final VirtualLinearLayout mContainer;
		private ItemBase mData;

		public RowDecorViewHolder(View rowView) {
			mDescription = (TextView) rowView.findViewById(R.id.market_row_expandable_description);
			mContainer = (VirtualLinearLayout) rowView.findViewById(R.id.market_row_virtual_layout);
		}

		public void setData(ItemUi row) {
			// The description is rewritten only when checkIdEquals reports a different item, so
			// rebinding the same category skips setText.
			if (!ItemsUtils.checkIdEquals(row, mData)) {
				mDescription.setText(row.getName());
				mData = row;
			}
		}
	}

	private static final String TAG = VodsExpandableListAdapter.class.getCanonicalName();

	private final LayoutInflater mInflater;
	private final List<ItemUi> mCategories;
	private final Map<String, List<ItemUi>> mRows;

	// perform requests

	private final Map<ItemUi, VirtualLinearLayout> mRequests;

	private final Runnable mHandleRequest;
	private OnItemBrowseListener mRequestListener;
	/**
	 * Both the queue and the Handler bind to the constructing thread, so the adapter must be
	 * created on the UI thread for deferred requests to run there.
	 */
	private MessageQueue mUiThreadQueue = Looper.myQueue();
	private Handler mUiHandler = new Handler();

	private final OnImageRequestListener mImageReqListener;
	private OnItemBrowseListener mBrowseListener;

	public VodsExpandableListAdapter(LayoutInflater inflater, List<ItemUi> items, OnImageRequestListener imageReq) {
		super();
		this.mInflater = inflater;
		this.mImageReqListener = imageReq;

		mCategories = new ArrayList<ItemUi>(items);
		mRows = new HashMap<String, List<ItemUi>>(16);
		mRequests = new HashMap<ItemUi, VirtualLinearLayout>();

		mHandleRequest = new Runnable() {

			@Override
			public void run() {
				handleRequests();
			}
		};
	}

	public void setCategoryItems(ItemBase parent, List<? extends ItemUi> items, boolean force) {
		if (parent != null) {
			// A null list is stored as an empty one, so the row shows zero videos instead of
			// sending another request: setDataToVirtualLayout requests only when mRows has no
			// entry.
			final List<? extends ItemUi> list = (items == null ? Collections.<ItemUi> emptyList() : items);
			LogTv.d(TAG, "set category items - " + parent + ". force - " + force);
			String id = parent.getId();
			mRows.put(id, new ArrayList<ItemUi>(list));
			if (!mRequests.isEmpty()) {
				if (force) {
					// Removing the callback before posting keeps at most one queued run of
					// handleRequests.
					mUiHandler.removeCallbacks(mHandleRequest);
					mUiHandler.post(mHandleRequest);
				} else {
					requestIdleHandler();
				}
			}
		}
	}

	public void setOnItemBrowseListener(OnItemBrowseListener listener) {
		mBrowseListener = listener;
	}

	public void setOnItemRequestListener(OnItemBrowseListener listener) {
		mRequestListener = listener;
	}

	@Override
	public boolean queueIdle() {
		handleRequests();
		// Returning false unregisters the idle handler after one run, and handleRequests registers
		// it again while requests remain.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RowDecorViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.market_row_virtual_layout, parent, false);
			holder = new RowDecorViewHolder(convertView);
			holder.mContainer.setLayoutEventsListener(this);
			holder.mContainer.setOnItemClickListener(this);
			// The holder is stored under a key, leaving the plain tag free for other data.
			convertView.setTag(R.id.adapter_view_holder, holder);
		} else {
			holder = (RowDecorViewHolder) convertView.getTag(R.id.adapter_view_holder);
		}

		final ItemUi item = mCategories.get(position);
		holder.setData(item);
		setDataToVirtualLayout(holder.mContainer, item);
		return convertView;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public View getView(VirtualLinearLayout parent, View convertView, int index) {
		LogTv.d(TAG, "request view for virtual layout");
		// The category is read from the layout's tag, and its cached list decides what each child
		// shows.
		final ItemBase category = getItemFromView(parent);
		final List<ItemUi> items = mRows.get(category.getId());
		final VodViewHolderBase holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fullscreen_vod_item, parent, false);
			holder = new VodViewHolderBase(convertView);
			holder.setOnImageRequestListener(mImageReqListener);
			convertView.setTag(R.id.adapter_view_holder, holder);
		} else {
			holder = (VodViewHolderBase) convertView.getTag(R.id.adapter_view_holder);
		}
		// An index outside the cached list binds null, so a child never shows a video from the
		// wrong position.
		if (items != null && index >= 0 & index < items.size()) {
			holder.setData(items.get(index));
		} else {
			holder.setData(null);
		}
		// The bound item is stored as the child's plain tag, which is where onClick and
		// onDataChanged read it back.
		setItemToView(convertView, holder.getCurrentItem());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (mBrowseListener != null) {
			final ItemUi item = getItemFromView(v);
			if (item != null) {
				mBrowseListener.browseItem(item);
			}
		}
	}

	@Override
	public void onDataChanged(VirtualLinearLayout parent) {
		// The first visible child counts as the row's selection. When no child is visible, nothing
		// is saved.
		View first = parent.getFirstVisibleView();
		if (first != null) {
			final ItemUi category = getItemFromView(parent);
			final ItemUi video = getItemFromView(first);
			LogTv.d(TAG, "on data changed. category - " + ItemsUtils.getName(category) + ". video - " + ItemsUtils.getName(video));
			saveSelectedVideoToPrefs(category, video);
		}
	}

	private void setDataToVirtualLayout(VirtualLinearLayout layout, ItemUi category) {
		// A recycled layout drops any request still pending for the category it showed before.
		mRequests.values().remove(layout);
		// Example: category A shown for the first time has no entry in mRows, so the layout is
		// registered, A is requested and the row shows 0 items. When setCategoryItems(A, list)
		// arrives, handleRequests calls this method again, which now finds the list, drops the
		// request and shows the list at the saved index.
		final List<ItemUi> items = mRows.get(category.getId());
		if (items != null) {
			final int selectedItemIndex = getItemIndexPref(category, items);
			LogTv.d(TAG, "set data for cat - " + ItemsUtils.getName(category) + ". selected - " + selectedItemIndex);
			// The category is loaded now, so any pending request for it is dropped, and it will
			// not be replayed later.
			mRequests.remove(category);
			layout.setVirtualData(items.size(), selectedItemIndex, category);
		} else {
			if (mRequestListener != null) {
				mRequests.put(category, layout);
				mRequestListener.browseItem(category);
			}
			layout.setVirtualData(0, 0, category);
		}
		layout.onDataChanged();
	}

	private int getItemIndexPref(ItemBase category, List<ItemUi> items) {
		final String id = PreferenceUtil.getVideoForCategory(ItemsUtils.getId(category));
		int index = ItemsUtils.searchItemById(items, id);
		// When the saved video is no longer in the list, or nothing was saved, the row starts at
		// its first item.
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	private void saveSelectedVideoToPrefs(ItemBase category, ItemUi video) {
		PreferenceUtil.setVideoIdForCategory(ItemsUtils.getId(category), ItemsUtils.getId(video));
	}

	private void setItemToView(View view, ItemUi item) {
		if (view != null) {
			view.setTag(item);
		}
	}

	private ItemUi getItemFromView(View view) {
		ItemUi item = null;

		Object tag = view.getTag();
		if (tag != null && tag instanceof ItemUi) {
			item = (ItemUi) tag;
		}
		return item;
	}

	private void requestIdleHandler() {
		if (mUiThreadQueue != null) {
			mUiThreadQueue.addIdleHandler(this);
		}
	}

	private void handleRequests() {
		if (!mRequests.isEmpty()) {
			LogTv.d(TAG, "set visible items. size - " + mRequests.size());
			final int n = mRequests.size();
			// The keys are copied first because setDataToVirtualLayout removes entries from
			// mRequests while this loop runs.
			final ItemUi[] keys = mRequests.keySet().toArray(new ItemUi[n]);
			for (int i = 0; i < n; i++) {
				final ItemUi key = keys[i];
				// Categories whose videos are still missing stay in mRequests and are tried again
				// at the next idle.
				if (mRows.containsKey(key.getId())) {
					setDataToVirtualLayout(mRequests.get(key), key);
				}
			}
			if (!mRequests.isEmpty()) {
				requestIdleHandler();
			}
		}
	}
}
