package com.talnemex.tv.fragments.pages;

import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

/**
 * Opens what an item leads to.
 */
public interface OnItemBrowseListener {

	void browseItem(ItemBrowsable item);
}
