package com.talnemex.tv.market.ui.grid;

/**
 * An item that takes a block of cells on a grid: its width and height in cells.
 */
public interface CellBasedItem {

	int getCellWidth();

	int getCellHeight();
}
