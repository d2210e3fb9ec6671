/*
 * Shows VOD videos in an AdapterView, preselects a per-category preferred video and passes clicks
 * to the host activity. onAttach builds the adapter over the shared mData list and calls
 * onVODRequest on the activity. setData then refills mData, finds the preferred index and
 * refreshes the adapter and the selection. onCreateView binds the list and shows the loading
 * indicator as its empty view until items arrive. Reload empties the list and asks for data again.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.VodChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class VodListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "VodListFragment";

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    private final ArrayList<VodVideo> mData = new ArrayList<VodVideo>(64);

    private VODListAdapter mAdapter;
    private AdapterView<VODListAdapter> mListView;
    private VodListEventListener mVODRequestListener;

    /**
     * Logo size in pixels and the two layout resources, fixed by the constructor.
     */
    private final int mLogoWidth;
    private final int mLogoHeight;
    private final int mIdList;
    private final int mIdItem;

    private String mCategoryId;
    /**
     * Position to select in mData. It stays 0 when the data is null or no item matches the stored
     * preference.
     */
    private int mSelectedIndex;

    // This container Activity must implement this interface
    public interface VodListEventListener {
        /**
         * Receives the clicked video's mHref.
         */
        public void onVODItemClick(String href);

        /**
         * Called from onAttach and Reload, both of which leave the list empty until setData
         * supplies items.
         */
        public void onVODRequest();
    }

    /**
     * Stored as the item view's tag, so recycled views skip the findViewById lookups.
     */
    private final class ItemViewHolder {
        private final ImageView mLogo;
        private final TextView mTitle;
        private final TextView mTime;
        private final TextView mDuration;

        private ItemViewHolder(View itemView) {
            mLogo = (ImageView) itemView.findViewById(R.id.logo);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            itemView.setTag(this);
        }

        private void setData(VodVideo item) {
            // Passes the logo size with stat_notify_sync and stat_notify_error as the two fallback
            // drawables.
            mLogo.setImageDrawable(Application.getInstance().GetImageManager()
                            .getDrawable(item.mPreview.mUrl, mLogoWidth,
                            mLogoHeight,
                           android.R.drawable.stat_notify_sync,
                           android.R.drawable.stat_notify_error));
            mTitle.setText(item.mName);
            // Time and duration views are optional. Item layouts without them get only the logo
            // and the title.
            if (mTime != null) {
                // formatDateTime reads mDate as epoch milliseconds and shows the time with a
                // numeric date.
                mTime.setText(DateUtils.formatDateTime(mTime.getContext(),
                        item.mDate, DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_NUMERIC_DATE));
            }
            if (mDuration != null) {
                mDuration.setText(item.mDuration);
            }
        }
    }

    /**
     * idList must contain an AdapterView with id vod_list and a view with id
     * market_loading_indicator. idItem must contain logo and title.
     */
    public VodListFragment(int idList, int idItem, int LogoWidth,
            int LogoHeight) {
        mIdList = idList;
        mIdItem = idItem;

        mLogoWidth = LogoWidth;
        mLogoHeight = LogoHeight;
    }

    public static VodListFragment newInstance() {
        return new VodListFragment();
    }

    /**
     * The dimension resources are cut to int by the casts, so fractional pixels are dropped.
     */
    public VodListFragment() {
        this(R.layout.main_vod_list, R.layout.vod_item, (int) Application
                .getAppResources().getDimension(R.dimen.logo_vod_width),
                (int) Application.getAppResources().getDimension(
                        R.dimen.logo_vod_height));
    }

    /**
     * A null channel clears the list and also sets the category to null.
     */
    public void setData(VodChannel data) {
        if (data == null)
            setData(null, null);
        else
            setData(data.mItems, data.mId);
    }

    /**
     * Replaces the items and resets the selection to 0 before searching for the stored video id of
     * this category. For example, with stored id "42" and item ids "7" and "42", mSelectedIndex
     * becomes 1. The first match wins when ids repeat.
     */
    public void setData(List<VodVideo> data, String categoryId) {

        mData.clear();
        mSelectedIndex = 0;
        mCategoryId = categoryId;
        if (data != null) {
            mData.addAll(data);
            String selectedVideoId = getPreferedVideoId();
            if (!TextUtils.isEmpty(selectedVideoId)) {
                int n = data.size();
                for (int i = 0; i < n; i++) {
                    if (TextUtils.equals(selectedVideoId, data.get(i).mId)) {
                        mSelectedIndex = i;
                        break;
                    }
                }
            }
        }
        // Before onAttach there is no adapter. The data is only stored, and onCreateView applies
        // mSelectedIndex later.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (mListView != null) {
            	mListView.setSelection(mSelectedIndex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(mIdList, container, false);
        // Unchecked cast. The vod_list view in the layout must be an AdapterView.
        mListView = (AdapterView<VODListAdapter>) view.findViewById(R.id.vod_list);
        
        mListView.setAdapter(mAdapter);
        // Shown while mData is empty, which is until setData supplies items and again after
        // Reload.
        mListView.setEmptyView(view.findViewById(R.id.market_loading_indicator));

        mListView.setOnItemClickListener(this);
        mListView.setSelection(mSelectedIndex);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here and not in onCreateView, because onCreateView hands mAdapter to the list
        // and runs after attach.
        mAdapter = new VODListAdapter(activity, mData);

        try {
            // If the cast fails, the listener stays null and both clicks and Reload requests are
            // ignored.
            mVODRequestListener = (VodListEventListener) activity;
            mVODRequestListener.onVODRequest();
        } catch (ClassCastException e) {
            mVODRequestListener = null;
            Log.e(TAG, activity.toString()
                    + " must implement OnVODRequestListener");
        }
    }

    private final class VODListAdapter extends ArrayAdapter<VodVideo> {
        private final LayoutInflater mInflater;

        private VODListAdapter(Activity ctx, ArrayList<VodVideo> data) {
            // Passes 0 as the resource ids because getView inflates mIdItem itself.
            super(ctx, 0, 0, data);
            mInflater = ctx.getLayoutInflater();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final ItemViewHolder itemViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(mIdItem, parent, false);

                itemViewHolder = new ItemViewHolder(convertView);
            } else {
                // Recycled views already carry the holder set in the ItemViewHolder constructor.
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            itemViewHolder.setData(getItem(pos));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (mVODRequestListener != null) {
            // pos indexes mData directly, because the adapter is backed by that same list.
            VodVideo video = mData.get(pos);
            // Puts the title into the activity's intent under "itemTitle" before the listener gets
            // the href.
            getActivity().getIntent().putExtra("itemTitle", video.mName);
            mVODRequestListener.onVODItemClick(video.mHref);
        }
    }

    public void Reload() {
        // Also nulls mCategoryId, so a later lookup uses no category until setData gives one.
        setData(null, null);

        if (mVODRequestListener != null) {
            mVODRequestListener.onVODRequest();
        }
    }

    public boolean isWaiting() {
        // True while no items are loaded, the same state in which the loading indicator shows.
        return mData.size() > 0 ? false : true;
    }

    private String getPreferedVideoId() {
        return PreferenceUtil.getVideoForCategory(mCategoryId);
    }

    private void savePreferedVideoId() {
        // Stores the id of the item currently in view under the current category, so a later
        // setData preselects it.
        PreferenceUtil.setVideoIdForCategory(mCategoryId, getSelectedVideoId());
    }

    private String getSelectedVideoId() {
        // Before onAttach there is no adapter, and a new empty string is returned.
        if (mAdapter == null || mData == null)
            return new String();
        int i;
        // The cast to Object lets the instanceof check compile, since AdapterView<VODListAdapter>
        // and Gallery are otherwise inconvertible types. A Gallery reports its selected item;
        // other lists use their first visible row.
        if ((Object) mListView instanceof Gallery) {
            i = mListView.getSelectedItemPosition();
        } else {
            i = mListView.getFirstVisiblePosition();
        }

        // A position of -1, reported when nothing is selected, and any index past the end both
        // give an empty string.
        if (i < 0 || i >= mData.size())
            return new String();

        return mData.get(i).mId;
    }
}
