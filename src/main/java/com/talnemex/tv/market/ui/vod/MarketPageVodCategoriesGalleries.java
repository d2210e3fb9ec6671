package com.talnemex.tv.market.ui.vod;

import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

/**
 * VOD categories page shown as galleries; holds the callback its pages use to ask the activity for
 * a category's videos.
 */
public abstract class MarketPageVodCategoriesGalleries extends MarketPageVodCategoriesBase {

	public interface OnMarketVodEventsListener {
		void onVodRequest(ItemBrowsable item);
	}
}
