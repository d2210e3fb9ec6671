package com.talnemex.tv.market.ui.vod;

import android.widget.ImageView;

import com.talnemex.tv.market.items.interfaces.ItemUi;

/**
 * Fills an item's image view with the item's logo (a null item clears it).
 */
public interface OnImageRequestListener {

	void onImageRequest(ImageView image, ItemUi item);
}
