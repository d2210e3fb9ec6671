/*
 * Holds a grid item's cell width and height, set through setCellSize(w, h) and read back by the
 * two getters.
 */
package com.talnemex.tv.market.ui.grid.items;

import com.talnemex.tv.market.ui.grid.MarketGridItem;

public abstract class BaseMarketGridItem implements MarketGridItem {
	protected int mCellWidth;
	protected int mCellHeight;
	
	public int getCellHeight() {
		return mCellHeight;
	}

	public int getCellWidth() {
		return mCellWidth;
	}

	@Override
	public void setCellSize(int w, int h) {
		mCellWidth = w;
		mCellHeight = h;		
	}

}
