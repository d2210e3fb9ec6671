/*
 * Category tile with its own layout and item type 2. The logo is loaded only if that layout
 * contains the logo view.
 */
package com.talnemex.tv.market.ui.grid.items;

import com.talnemex.R;

public class ItemCategoryWithoutImage extends ItemCategory {
	public static final int ITEM_TYPE = 2;
	
	public ItemCategoryWithoutImage(String id, String logoUrl, String text, String navUrl) {
		super(id, logoUrl, text, navUrl);
	}

	@Override
	public int getItemType() {
		return ITEM_TYPE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.market_item_category_no_image;
	}
}
