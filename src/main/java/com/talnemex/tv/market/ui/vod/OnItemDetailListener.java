package com.talnemex.tv.market.ui.vod;

import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

/**
 * Told when the user asks for the details of a listed item (a video's detail button).
 */
public interface OnItemDetailListener {

	void detailItem(ItemBrowsable item);
}
