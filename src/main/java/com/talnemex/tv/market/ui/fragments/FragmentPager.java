/*
 * Shows a tabbed market page. The arguments carry the MarketTab list, the selected index and the
 * pager URL. For each tab, a MarketPageGrid is built from the item list stored under that tab's
 * href key. onCreateView attaches an adapter that serves those pages and titles by position. On
 * onStop, the current page is saved into the activity's Intent under pager URL plus "selTab", and
 * onCreate reads it back. Returning to the same pager within that activity therefore reopens the
 * last tab.
 */
package com.talnemex.tv.market.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;
import com.talnemex.baselib.fragment.BaseFragmentStatePagerAdapter;
import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.List;

public class FragmentPager extends MarketBaseUiFragment {
	
	private static final String TAG = "Pager2";
	private static final String KEY_URL			= "url";
	private static final String KEY_SELECTED 	= "selTab";
	private static final String KEY_TABS    	= "tabs";

	// ----- fragment instance management
	public FragmentPager() {
		LogTv.d(TAG, "constructor");
	}

	public static FragmentPager newInstance(Bundle data) {
		FragmentPager fpr = new FragmentPager();
		fpr.setArguments(data);
		return fpr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTv.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing tab list becomes an empty list, which leaves the pager with zero pages.
			mHeaders = args.getParcelableArrayList(KEY_TABS);
			mStartPage = args.getInt(KEY_SELECTED, 0);
			mPagerHref = args.getString(KEY_URL);
			if (mHeaders == null) {
				mHeaders = new ArrayList<MarketTab>();
			}
			for (MarketTab tab : mHeaders) {
				// Pages are added in header order, so a position in mPages lines up with the title
				// from mHeaders.get(position).
				final ArrayList<ItemUi> items = args.getParcelableArrayList(tab.mHref);
				mPages.add(MarketPageGrid.newInstance(items, tab.mHref));
			}
		} else {
			// Without arguments, mPagerHref stays null, and Java concatenation turns the Intent
			// key into "nullselTab".
			mHeaders = new ArrayList<MarketTab>();
		}
		
		Intent intent = getActivity().getIntent();
		// A value saved in the Intent overrides the argument's selection. For pager URL "/movies"
		// the key is "/moviesselTab".
		mStartPage = intent.getIntExtra(mPagerHref + KEY_SELECTED, mStartPage);
		LogTv.d(TAG,"restore current item - " + mStartPage);
	}

	@Override
	public void onStop() {
		LogTv.d(TAG, "onStop");
		if (mPager != null) {
			// Saved here so that onCreate of a later instance in the same activity can restore it.
			int curItem = mPager.getCurrentItem();
			String key = mPagerHref + KEY_SELECTED;
			LogTv.d(TAG,"save current item - " + curItem + " pagerHref - " + key);
			
			Intent intent = getActivity().getIntent();
			intent.putExtra(key, curItem);

		}
		super.onStop();
	}

	@Override 
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	                         Bundle savedInstanceState) {
		LogTv.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.market_main_viewpager, container, false);
		final ViewPager pager = (ViewPager) view.findViewById(R.id.market_main_viewpager_pager);
		pager.setPageMargin(getActivity().getResources().getDimensionPixelSize(
			R.dimen.grid_item_strip_width));
		mAdapter = new MyFragmentPagerAdapter(getFragmentManager());
		pager.setAdapter(mAdapter);
		int size = mAdapter.getCount();
		// Clamps an out-of-range saved index. With 3 tabs, a stored 5 or -1 becomes 0.
		if (mStartPage < 0 || mStartPage >= size) mStartPage = 0;
		pager.setCurrentItem(mStartPage);
		mPager = pager;
		return view;
	}

	@Override
	public void onDetach() {
		dispatchOnDetach(mAdapter);
		super.onDetach();
	}

	// ----- pager adapter
	private final class MyFragmentPagerAdapter extends BaseFragmentStatePagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mHeaders.get(position).mName;
		}

		@Override
		public int getCount() {
			return mHeaders.size();
		}

		@Override
		public Fragment getItemCompat(int position) {
			LogTv.d(TAG,"get item N="+position);
			Fragment fr = mPages.get(position);
			// Falls back to a loading placeholder when the stored page is null.
			if (fr==null)
			{
				// no page for this position - show a loading placeholder
				fr = LoadingFragment.newInstance();
			}
			return fr;
		}
	}

	// ----- instance variables
	private MyFragmentPagerAdapter mAdapter;
	private ArrayList<MarketTab> mHeaders;
	private ViewPager mPager;
	/**
	 * One page per tab, built once in onCreate in the same order as mHeaders.
	 */
	private final List<Fragment> mPages = new ArrayList<Fragment>();
	private int mStartPage;
	private String mPagerHref;
}
