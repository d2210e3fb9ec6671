package com.talnemex.tv.market.ui.viewbinders;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Fills a block of a details page: finds its place in the parent view and binds its data there.
 */
public interface IViewBinder {

	void bindView(View parent, LayoutInflater inflater);
}
