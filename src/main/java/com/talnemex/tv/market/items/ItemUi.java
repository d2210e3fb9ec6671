/*
 * Adds a name, a description and a width-based logo url to browsable items.
 */
package com.talnemex.tv.market.items;

import com.talnemex.tv.market.items.interfaces.ItemBrowsable;

public interface ItemUi extends ItemBrowsable {
   String getName();

   String getDescription();

   String getLogoUrl(int width);
}
