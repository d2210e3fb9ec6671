/*
 * Lets the user reorder channels and mark them for deletion in a drag-sort list without touching
 * the list itself until commit. ChannelsAdapter keeps mChannels in its loaded order, mIndex as a
 * permutation from display position to index in mChannels, and mDeleteFlag as a bit set keyed by
 * that index. Drags and context-menu moves rewrite mIndex, and taps flip delete bits. commit
 * builds the kept list and its id order, reloads the adapter, and reports the order to the
 * activity. Pending edits are saved into the activity's intent in onStop and are restored by the
 * next setData in place of the list it is given.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.Rating;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.tv.fragments.dialogs.DialogMessage;
import com.talnemex.widgets.DragSortListView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

public class AccountChannelsManagerFragment extends BaseFragment 
{

	private static final String TAG = "AccountChannelsManagerFragment";
	/**
	 * Intent extra that holds the adapter's pending state between onStop and the next setData.
	 */
	private static final String KEY_SAVED_STATE = "savedState";

	public interface OnSetChannelsOrderListener 
	{
		void onChannelsOrderSave(List<String> order);
		void onChannelsDelete(int numberOfDeleted);
		void onChannelOrderChange();
	}
	
	private DragSortListView 	mListView;
	private ChannelsAdapter 	mAdapter;
	private OnSetChannelsOrderListener mListener;

	public static final AccountChannelsManagerFragment newInstance() 
	{
		return new AccountChannelsManagerFragment();
	}

	/**
	 * Does nothing before onAttach has created the adapter. A saved state takes priority over
	 * channels and is removed once applied, so it is restored only once.
	 */
	public void setData(List<ItemUi> channels) 
	{
		if (mAdapter != null) 
		{
			final Intent intent = getActivity().getIntent();
			final Bundle state = intent.getBundleExtra(KEY_SAVED_STATE);
			if (state != null) 
			{
				mAdapter.setState(state);
				intent.removeExtra(KEY_SAVED_STATE);
			} 
			else 
			{
				mAdapter.SetChannels(channels);
				int selected = getSelectedChannelIndex(channels);
				// Index 0 is already at the top, and -1 means the current channel was not found,
				// so only a positive index scrolls the list.
				if (selected > 0) 
				{
					mListView.setSelection(selected);
				}
			}

		}
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		if (mAdapter != null) 
		{
			getActivity().getIntent().putExtra(KEY_SAVED_STATE,mAdapter.getSavedState());
		}
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The adapter owns this list, and later loads refill the same list object.
		mAdapter = new ChannelsAdapter(activity, new ArrayList<ItemUi>(64));
		try 
		{
			mListener = (OnSetChannelsOrderListener) activity;
		}
		catch (ClassCastException e) 
		{
			LogTv.e(TAG, activity.toString()+ " must implement OnSetChannelsOrderListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.channels_manager, container, false);

		mListView = (DragSortListView) view.findViewById(R.id.channelsList);
		mListView.setAdapter(mAdapter);
		// When ordering is disabled by this resource, drags are not handled and the context menu
		// below adds nothing.
		if (!getResources().getBoolean(R.bool.disable_ordering_channels)) {
			mListView.setDropListener(mAdapter);
		}
		mListView.setOnItemClickListener(mAdapter);
		registerForContextMenu(mListView);

		return view;
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	if (!getResources().getBoolean(R.bool.disable_ordering_channels)) 
    	{
			getActivity().getMenuInflater().inflate(R.menu.channel_reorder_context_menu, menu);
	        // The position is one-based: in a list of 5, the top row gives 1 and loses up and top,
	        // and the bottom row gives 5 and loses down and bottom.
	        final int pos = ((AdapterView.AdapterContextMenuInfo)menuInfo).position + 1;
	        if (pos <= 1) 
	        {
	        	menu.removeItem(R.id.move_up);
				menu.removeItem(R.id.move_top);
			}
			if (pos >= mAdapter.mChannels.size()) 
			{
				menu.removeItem(R.id.move_down);
				menu.removeItem(R.id.move_bottom);
			}
		}
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	  final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	  int pos = info.position;
	  int target;
	  int itemId = item.getItemId();
	  if (itemId == R.id.move_up) 
	  {
		  target = pos - 1;
	  } 
	  else if (itemId == R.id.move_down) 
	  {
		  target = pos + 1;
	  } 
	  else if (itemId == R.id.move_top) 
	  {
		  target = 0;
	  } 
	  else if (itemId == R.id.move_bottom) 
	  {
		  target = mAdapter.mChannels.size() - 1;
	  } 
	  else 
	  {
		  return super.onContextItemSelected(item);
	  }
	  
	  // Moves go through the same drop path as drags, so mIndex and the listener are updated the
	  // same way.
	  mAdapter.drop(pos, target);
	  
	  final int first = mListView.getFirstVisiblePosition();
	  final int last = mListView.getLastVisiblePosition();
	  // Keeps the moved row in view. For example, with rows 10 to 19 visible and a target of 25,
	  // the selection goes to 25 - 9 + 1 = 17, which shows rows 17 to 26.
	  if (target < first) 
	  {
		  mListView.setSelection(target);
	  } 
	  else if (target >= last) 
	  {
		  mListView.setSelection(target - (last - first) + 1);
	  }
	  return true;
	}
	
	private void reportChannelOrderChange() 
	{
		if (mListener != null) 
		{
			mListener.onChannelOrderChange();
		}
	}

	private void reportDelete(int numberOfDeleted) 
	{
		if (mListener != null) 
		{
			mListener.onChannelsDelete(numberOfDeleted);
		}
	}
	
	public boolean requestSaveChanges() 
	{
		// The dialog is shown only when there are pending edits, and the return value tells the
		// caller whether it was shown.
		final boolean isModifyed = IsModifyed();
		if (isModifyed) 
		{
			DialogMessage.Show(this, R.string.my_channels,android.R.drawable.ic_dialog_alert, R.string.save_channels, R.string.yes,R.string.no, 0);
		}
		return isModifyed;
	}

	public void commit() 
	{
		commit(true);
	}
	
	private int getSelectedChannelIndex(List<ItemUi> items) 
	{
		if (items != null && !items.isEmpty()) 
		{
			// Looks up the stored current channel id, and returns -1 for a null or empty list.
			return ItemsUtils.searchItemById(items, PreferenceUtil.getString("PrefCurrentChId", ""));
		} 
		else 
		{
			return -1;
		}
	}

	/**
	 * Walks mIndex in display order, skips flagged items, and keeps the rest in their new order.
	 * The edit counts as modified if anything was flagged or any kept item moved. For example,
	 * mIndex [2,0,1] with index 0 flagged gives [ch2, ch1]. With requestSave false, nothing is
	 * applied.
	 */
	private void commit(boolean requestSave) 
	{
		boolean isModifyed = false;
		final int ctChannels = mAdapter.mChannels.size();
		final ArrayList<ItemUi> newChannels = new ArrayList<ItemUi>(ctChannels);
		final ArrayList<String> newOrder = new ArrayList<String>(ctChannels);
		for (int i = 0; i < ctChannels; i++) 
		{
			int idx = mAdapter.mIndex.get(i);
			if (mAdapter.mDeleteFlag.get(idx)) 
			{
				isModifyed = true;
			} 
			else 
			{
				final ItemUi ch = mAdapter.mChannels.get(idx);
				newChannels.add(ch);
				newOrder.add(ch.getId());
				if (idx != i) 
				{
					isModifyed = true;
				}
			}
		}
		if (requestSave) 
		{
			// Reloading resets mIndex and the delete bits, so the committed result becomes the new
			// unmodified baseline.
			mAdapter.SetChannels(newChannels);
			if (isModifyed && mListener != null) 
			{
				mListener.onChannelsOrderSave(newOrder);
			}
		}
	}
	
	/**
	 * True if any delete bit is set, or if any display position maps to a different index, as in
	 * [1,0,2].
	 */
	public boolean IsModifyed() 
	{
		if (mAdapter.mDeleteFlag.isEmpty()) 
		{
			final int n = mAdapter.mChannels.size();
			for (int i = 0; i < n; i++) 
			{
				if (mAdapter.mIndex.get(i) != i) 
				{
					return true;
				}
			}
		} 
		else 
		{
			return true;
		}
		return false;
	}
	
	private static class ItemViewHolder 
	{
		/**
		 * Read once, when the holder class is first used.
		 */
		private static final int mLogoWidth = Application.getAppResources().getDimensionPixelSize(R.dimen.market_item_logo_width);
		
		private final ImageView mLogo;
		private final TextView mTitle;
		private final TextView mDescription;
		private final RatingBar mRating;
		private final CheckBox mCheckbox;
		
		private ItemViewHolder(View itemView) 
		{
			mLogo = (ImageView) itemView.findViewById(R.id.logo);
			mTitle = (TextView) itemView.findViewById(R.id.title);
			mDescription = (TextView) itemView.findViewById(R.id.description);
			mRating = (RatingBar) itemView.findViewById(R.id.rating);
			mCheckbox = (CheckBox) itemView.findViewById(R.id.deleted);
			
			// The holder is stored in the view's tag, so a recycled row in getView reuses it
			// instead of searching for the views again.
			itemView.setTag(this);
		}
		
		private void setData(ItemUi item, boolean isChecked) 
		{
			mLogo.setImageDrawable(Application.getInstance().getImageManager().getDrawable(item.getLogoUrl(mLogoWidth)));
			mTitle.setText(item.getName());
			if (item instanceof MarketChannel) 
			{
				mRating.setVisibility(View.VISIBLE);
				final MarketChannel ch = (MarketChannel) item;
				mDescription.setText(ch.mLanguage);
				final Rating rating = ch.mRating;
				// The stored value is divided by 10 for the bar, so 35 shows as 3.5, and a missing
				// rating shows as 0.
				mRating.setRating(rating == null ? 0 : rating.mValue / 10f);
			} 
			else 
			{
				mDescription.setText("");
				mRating.setVisibility(View.INVISIBLE);
			}
			mCheckbox.setChecked(isChecked);
		}
	}
	
	private class ChannelsAdapter extends ArrayAdapter<ItemUi> implements AdapterView.OnItemClickListener, DragSortListView.DropListener 
	{
		/**
		 * Display position to index in mChannels. It is rebuilt as 0..n-1 on each load.
		 */
		private final ArrayList<Integer> mIndex = new ArrayList<Integer>(64);
		/**
		 * Delete marks keyed by index in mChannels, not by display position, so a mark stays with
		 * its item through moves.
		 */
		private final BitSet mDeleteFlag = new BitSet();
		private final LayoutInflater mInflater;
		private final ArrayList<ItemUi> mChannels;

		private ChannelsAdapter(Context ctx, ArrayList<ItemUi> channels) 
		{
			// The list passed to the superclass is the same object as mChannels, so the adapter's
			// count follows it.
			super(ctx, 0, 0, channels);
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mChannels = channels;
		}
		
		private void SetChannels(Collection<ItemUi> channels) 
		{
			mChannels.clear();
			mChannels.addAll(channels);
			mDeleteFlag.clear();
			
			mIndex.clear();
			mIndex.ensureCapacity(mChannels.size());
			final int n = channels.size();
			for (int i = 0; i < n; i++) 
			{
				mIndex.add(i);
			}

			notifyDataSetChanged();
		}
		
		public void setState(Bundle state) 
		{
			mChannels.clear();
			// The keys "11", "22" and "33" must match those written in getSavedState.
			final List<MarketChannel> chs = state.<MarketChannel>getParcelableArrayList("11");
			mChannels.addAll(chs);
				
			mIndex.clear();
			final List<Integer> indx = state.getIntegerArrayList("22");
			mIndex.addAll(indx);

			final int[] dels = state.getIntArray("33");
			final int n = dels.length;
			for (int i = 0; i < n; i++) 
			{
				mDeleteFlag.set(dels[i], true);
			}		
			notifyDataSetChanged();
		}
		
		public Bundle getSavedState() 
		{
			final Bundle state = new Bundle();
			state.putParcelableArrayList("11", mChannels);
			state.putIntegerArrayList("22", mIndex);
			final int nDel = mDeleteFlag.cardinality();
			final int[] dels = new int[nDel];
			// Walks the set bits in ascending order: bits {1,4} give [1,4].
			for (int i = 0, delIndex = mDeleteFlag.nextSetBit(0); delIndex != -1; i++, delIndex = mDeleteFlag.nextSetBit(delIndex + 1)) 
			{
				dels[i] = delIndex;
			}
			state.putIntArray("33", dels);
			return state;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final ItemViewHolder itemViewHolder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.channels_manager_item,parent, false);
				itemViewHolder = new ItemViewHolder(convertView);
			} 
			else 
			{
				itemViewHolder = (ItemViewHolder) convertView.getTag();
			}

			// Maps the row to its item through mIndex, so reordering never moves items in
			// mChannels.
			final int idx = mIndex.get(position);
			itemViewHolder.setData(mChannels.get(idx), mDeleteFlag.get(idx));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) 
		{
			final int idx = mIndex.get(pos);
			// A tap toggles the mark, and the listener gets the total number marked, not the
			// change.
			mDeleteFlag.flip(idx);
			reportDelete(mDeleteFlag.cardinality());
			notifyDataSetChanged();
		}

		@Override
		public void drop(int from, int to) 
		{
			if (from != to) 
			{
				// Remove, then insert at the target. For example, [0,1,2,3] with drop(0,2) becomes
				// [1,2,3] and then [1,2,0,3].
				mIndex.add(to, mIndex.remove(from));
				notifyDataSetChanged();
				reportChannelOrderChange();
			}
		}
	}
}
