package com.talnemex.tv.market.items.interfaces;

/**
 * An item that can be browsed: its href leads to its content (streams, videos or a page).
 */
public interface ItemBrowsable extends ItemBase {

	String getBrowseHref();
}
