package com.talnemex.tv.market.ui.grid;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places items on a grid a given number of cells wide, in the order they are added: each item takes the first free
 * block of its size, scanning rows from the top and cells from the left. An item wider than the grid is placed at
 * the left edge of the first row that is free across the grid.
 */
public class CellBasedLayout {
	private final int mCellsWide;
	private final List<boolean[]> mRows = new ArrayList<boolean[]>();
	private final Map<CellBasedItem, int[]> mPlaces = new IdentityHashMap<CellBasedItem, int[]>();

	public CellBasedLayout(int cellsWide) {
		mCellsWide = Math.max(1, cellsWide);
	}

	public void addItem(CellBasedItem item) {
		final int w = Math.max(1, Math.min(item.getCellWidth(), mCellsWide));
		final int h = Math.max(1, item.getCellHeight());
		for (int top = 0; ; top++) {
			for (int left = 0; left + w <= mCellsWide; left++) {
				if (isFree(left, top, w, h)) {
					take(left, top, w, h);
					mPlaces.put(item, new int[]{left, top});
					return;
				}
			}
		}
	}

	public int getLeftCellBasedLayout(CellBasedItem item) {
		return place(item)[0];
	}

	public int getTopCellBasedLayout(CellBasedItem item) {
		return place(item)[1];
	}

	public boolean isOnLeftEdgeCellBasedLayout(CellBasedItem item) {
		return place(item)[0] == 0;
	}

	public boolean isOnRightEdgeCellBasedLayout(CellBasedItem item) {
		return place(item)[0] + item.getCellWidth() >= mCellsWide;
	}

	private int[] place(CellBasedItem item) {
		final int[] place = mPlaces.get(item);
		return place != null ? place : new int[]{0, 0};
	}

	private boolean[] row(int y) {
		while (mRows.size() <= y) {
			mRows.add(new boolean[mCellsWide]);
		}
		return mRows.get(y);
	}

	private boolean isFree(int left, int top, int w, int h) {
		for (int y = top; y < top + h; y++) {
			final boolean[] row = row(y);
			for (int x = left; x < left + w; x++) {
				if (row[x]) {
					return false;
				}
			}
		}
		return true;
	}

	private void take(int left, int top, int w, int h) {
		for (int y = top; y < top + h; y++) {
			final boolean[] row = row(y);
			for (int x = left; x < left + w; x++) {
				row[x] = true;
			}
		}
	}
}
