package com.talnemex.tv.market.ui.grid;

import android.view.ViewGroup;

/**
 * An item of the market grid: its block of cells, its view type and layout, and how it binds its cell's views.
 */
public interface MarketGridItem extends CellBasedItem {

	void setCellSize(int w, int h);

	int getItemType();

	int getLayoutId();

	void bind(ViewGroup cell, boolean isRebinding);

	/** Told the item's size in pixels once the grid knows its cell size. */
	void onMeasureCel(int cellH, int cellW);
}
