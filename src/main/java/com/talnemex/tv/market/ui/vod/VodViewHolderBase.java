package com.talnemex.tv.market.ui.vod;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.tv.market.items.interfaces.ItemUi;

/**
 * Holds a VOD row's title and logo views and binds an item to them; the logo is asked from the
 * image request listener.
 */
public class VodViewHolderBase {

	private final TextView mTitle;
	private final ImageView mLogo;
	private OnImageRequestListener mImageRequestListener;
	private ItemUi mItem;

	public VodViewHolderBase(View parent) {
		mTitle = (TextView) parent.findViewById(R.id.title);
		mLogo = (ImageView) parent.findViewById(R.id.logo);
	}

	public void setOnImageRequestListener(OnImageRequestListener listener) {
		mImageRequestListener = listener;
	}

	public ItemUi getCurrentItem() {
		return mItem;
	}

	public void setData(ItemUi item) {
		mItem = item;
		if (mTitle != null) {
			mTitle.setText(item != null ? item.getName() : null);
		}
		if (mImageRequestListener != null) {
			mImageRequestListener.onImageRequest(mLogo, item);
		}
	}
}
