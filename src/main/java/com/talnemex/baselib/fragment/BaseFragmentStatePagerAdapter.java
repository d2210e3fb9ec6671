package com.talnemex.baselib.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A state pager adapter that remembers the pages it made, so a fragment can remove them all when it detaches
 * (BaseLibUiFragment.dispatchOnDetach). Subclasses make a page in getItemCompat.
 */
public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter implements Iterable<Fragment> {
	private final List<Fragment> mPages = new ArrayList<Fragment>();

	public BaseFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract Fragment getItemCompat(int position);

	@Override
	public final Fragment getItem(int position) {
		final Fragment page = getItemCompat(position);
		if (page != null && !mPages.contains(page)) {
			mPages.add(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPages.remove(object);
	}

	@Override
	public Iterator<Fragment> iterator() {
		return new ArrayList<Fragment>(mPages).iterator();
	}
}
