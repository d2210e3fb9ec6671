/*
 * Category tile that shows a title beside the inherited logo and, on click, navigates with the
 * category id in the extras.
 */
package com.talnemex.tv.market.ui.grid.items;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.R;

public class ItemCategory extends BaseItemWithImage {
	private final String mId;
	private final String mText;
	public static final int ITEM_TYPE = 1;

	public ItemCategory(final String id, final String logoUrl, final String text, final String navUrl) {
		super(logoUrl, navUrl);
		mId = id; 
		mText = text;
		// Width 2 and height 1, since setCellSize takes width first.
		setCellSize(2, 1);		
	}

	/**
	 * Replaces the base click, so nothing is logged. The Bundle carries mId under the key itemId,
	 * and nothing happens without a listener.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			Bundle extras = new Bundle();
			extras.putString("itemId", mId);
			mListener.Navigate(mNavUrl, extras);
		}

	}
	
	@Override
	public void bind(ViewGroup cell, boolean isRebinding) {
		super.bind(cell, isRebinding);
		TextView title = (TextView) cell.findViewById(R.id.market_item_title);
		title.setText(mText);
	}

	@Override
	public int getItemType() {
		return ITEM_TYPE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.market_item_category;
	}
}
