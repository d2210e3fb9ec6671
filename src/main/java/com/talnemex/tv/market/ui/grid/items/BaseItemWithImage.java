/*
 * Base for market grid items that show a logo. bind remembers the cell and wires its accessibility
 * overlay to onClick. onMeasureCel then hands that cell and the shared ImageManager to
 * onMeasureCell, once per new cell, and subclasses may override it. The base onMeasureCell puts
 * the managed drawable into the market_item_logo view, sized from that view's measured size.
 */
package com.talnemex.tv.market.ui.grid.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.ui.fragments.OnPageCallListener;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.imagemanager.ImageManager;

/**
 * Grid item that loads its logo on the first measure after each bind, and navigates to mNavUrl when its
 * accessibility overlay is clicked.
 */
public abstract class BaseItemWithImage extends BaseMarketGridItem implements View.OnClickListener {
	/**
	 * Static, so it is fetched from the Application once, when the class is first initialized, and
	 * shared by every item.
	 */
	private static final ImageManager mImageManager = Application.getInstance().getImageManager();
	protected final int mImageViewId = R.id.market_item_logo;

	protected OnPageCallListener mListener;
	protected static final String TAG = "GridItem";
	protected final String mImageUrl;
	protected final String mNavUrl;
	private ViewGroup mCell;
	private boolean mIsImageInitialized;
	
	public BaseItemWithImage(final String imageUrl, final String navigeteUrl) {
		mImageUrl = imageUrl;
		mNavUrl = navigeteUrl;
	}
	
	public void setOnPageCallListener(OnPageCallListener listener) {
		mListener = listener;
	}

	@Override
	public void bind(ViewGroup cell, boolean isRebinding) {
		// A different cell clears the flag so the next measure loads the logo again; rebinding to
		// the same cell keeps the loaded image.
		if (mCell != cell) {
			mIsImageInitialized = false;
		}
		mCell = cell;
		View access = cell.findViewById(R.id.market_item_accesibility_overlay);
		access.setOnClickListener(this);
	}


	@Override
	public void onMeasureCel(int cellH, int cellW) {
		// The image is requested only on the first measure after binding to a cell; later measures do nothing.
		if (!mIsImageInitialized && mCell != null) {
			onMeasureCell(cellH, cellW, mCell, mImageManager);
			mIsImageInitialized = true;
		}
	}

	@Override
	public void onClick(View v) {
		LogTv.d(TAG, "Clicked");
		if (mListener != null) {
			mListener.Navigate(mNavUrl, null);
		}
	}
	
	protected void onMeasureCell(int cellH, int cellW, ViewGroup cell, ImageManager imageManager) {
		if (!"".equals(mImageUrl)) {
			ImageView iv = (ImageView) cell.findViewById(mImageViewId);
			if (iv != null) {
				// The request is sized from the ImageView's measured height and width, not from
				// cellH or cellW, which is why this runs from measure.
				iv.setImageDrawable(imageManager.getDrawable(mImageUrl, iv.getMeasuredHeight(), iv.getMeasuredWidth(), android.R.drawable.stat_notify_sync, android.R.drawable.stat_notify_error, 1));
			}
		}
	}

}
