/*
 * Lays adapter items out on a grid of equal cells, with each item covering a given number of cells
 * across and down. CellBasedLayout assigns each item's cell position. onMeasure derives cell pixel
 * sizes from the available width, measures each child to its cell span minus gutters and sets the
 * grid's height from the lowest item; onLayout places children in the same rectangles. Data
 * changes arrive through a DataSetObserver that only sets a flag and requests layout, so children
 * are rebuilt at the start of the next measure pass. Child views are kept in the order of
 * mItemsList, which measuring and layout rely on.
 */
package com.talnemex.tv.market.ui.grid;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.talnemex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter view that places market items on a cell grid using CellBasedLayout.
 */
public class MarketGrid extends AdapterView<MarketGridAdapter> {
    
    /**
     * The maximum height of a grid element.
     */
    private final int mCellMaxHeight;

    /**
     * Number of cells across the grid, read from resources; cell width is the measured width
     * divided by it.
     */
    private final int mNumCellsWide;

    /**
     * Holds each item's cell position; it is recreated from scratch on every rebind and in
     * removeAllItems.
     */
    private CellBasedLayout mGridDataCellBasedLayout;

    private MarketGridAdapter mAdapter;

    private MarketGridObserver mObserver;

    private List<MarketGridItem> mItemsList = new ArrayList<MarketGridItem>();
    
    /**
     * Maps a child's position to the view type it was created for, so rebindChildren reuses that
     * child only for an item of the same type.
     */
    Map<Object, Object> mConvertViewTypeMap = new HashMap<Object,Object>();
    
    /**
     * Set by the observer and consumed in onMeasure, so several data changes between passes cause
     * a single rebind.
     */
    private boolean mRebindNecessary = false;

    /**
     * Cell pixel size from the last onMeasure that had children; onLayout and the adapter's
     * onMeasureCell use these values.
     */
    private int mCellWidth;

    private int mCellHeight;
    
    /**
     * Space between items; each side of an item that is not on a grid edge gives up half of it.
     */
    private int mGutterSize;
    
    /**
     * Decides whether the gutter is left above each item or below it; see onLayout.
     */
    private boolean mHasTopGutter;

    public MarketGrid(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public MarketGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        mCellMaxHeight = res
                .getDimensionPixelSize(R.dimen.max_cell_height);

        mNumCellsWide = res.getInteger(
                R.integer.featured_grid_width);

        mGridDataCellBasedLayout = new CellBasedLayout(mNumCellsWide);
        
        mGutterSize = res.getDimensionPixelSize(R.dimen.market_grid_gutter_size);
        
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
    }
    
    public void setHasTopGutter(boolean gutter) {
        mHasTopGutter = gutter;
    }

    @Override
    public MarketGridAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        // No item is ever selected, so there is no selected view.
        return null;
    }

    @Override
    public void setAdapter(MarketGridAdapter adapter) {
        // The observer is unregistered from the previous adapter before it is replaced, so the old
        // adapter's changes no longer trigger rebinds.
        resetAdapter();

        removeAllItems();
        // The immediate rebind below makes any pending one unnecessary.
        mRebindNecessary = false;

        mAdapter = adapter;
        if (mAdapter != null) {
            if (mObserver == null) {
                mObserver = new MarketGridObserver();
            }
            mAdapter.registerDataSetObserver(mObserver);

            rebindChildren();
        }

        requestLayout();
    }

    @Override
    public void setSelection(int position) {
       //TODO: set selecton in grid
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       
        if (mRebindNecessary) {
            rebindChildren();
            mRebindNecessary = false;
        }
        
        // With no children the cell sizes keep their previous values, which are still passed to
        // the adapter below.
        if (getChildCount() == 0) {
            
            // If there's nothing to measure, figure out the size with the empty view.
            final int w = MeasureSpec.getSize(widthMeasureSpec);
            final int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            
       } else {
            final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(specWidth, specHeight);
            
            // Example: 1200 px of width with 4 cells across gives cells 300 px wide; with a 250 px
            // maximum height they are 250 px tall.
            mCellWidth = getMeasuredWidth() / mNumCellsWide;
            mCellHeight = Math.min(mCellWidth, mCellMaxHeight);
            final int calculatedHeight = measureChildren();
            
            // Width follows the spec, but the height is the content height from measureChildren
            // regardless of the spec's height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), calculatedHeight);            
        }
        
        if (mAdapter != null) {
            mAdapter.onMeasureCell(mCellHeight, mCellWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        final int measuredHeight = bottom - top;
        final int measuredWidth = right - left;
        // Nothing is placed while the grid has no area.
        if (measuredWidth > 0 && measuredHeight > 0) {
            
            final int halfGutterSize = mGutterSize / 2;
            
            for (int count = 0; count < mItemsList.size(); count++) {
                CellBasedItem ccl = mItemsList.get(count);
                View v = getChildAt(count);
                
                // Example: an item at column 1 spanning 2 cells, with 300 px cells, runs from 300
                // to 900; with a 20 px gutter and neither side on an edge it is laid out from 310
                // to 890.
                final int x = mGridDataCellBasedLayout.getLeftCellBasedLayout(ccl) * mCellWidth;
                final int y = mGridDataCellBasedLayout.getTopCellBasedLayout(ccl) * mCellHeight;
                final int rightP = x + ccl.getCellWidth() * mCellWidth;
                final int bottomP = y + ccl.getCellHeight() * mCellHeight;
                
                final int leftGutterWidth = mGridDataCellBasedLayout.isOnLeftEdgeCellBasedLayout(ccl) ? 0 : halfGutterSize;
                final int rightGutterWidth = mGridDataCellBasedLayout.isOnRightEdgeCellBasedLayout(ccl) 
                        ? 0 : halfGutterSize;       
                
                // without a top gutter the whole item is shifted up by the gutter size
                final int topGutter = mHasTopGutter ? mGutterSize : 0;
                // Either way the child is its cell span minus one gutter tall, matching the height
                // given in measureChildren.
                final int bottomShift = mHasTopGutter ? 0 : mGutterSize;
                v.layout(x + leftGutterWidth, y + topGutter, rightP - rightGutterWidth, bottomP - bottomShift);
            }
        }
    }

    public void onDestroyView() {
        // Releases the observer and items, then lets the adapter clear its own list and
        // references; the mAdapter field itself stays set.
        resetAdapter();       
        mObserver = null;        
        mItemsList.clear();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    private void resetAdapter() {
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }
    
    private int measureChildren() {
        int tallestHeight = 0;

        final int halfGutterSize = mGutterSize / 2;
       
        for (int count = 0; count < mItemsList.size(); count++) {
            CellBasedItem ccl = mItemsList.get(count);
            
            final int leftGutterWidth = mGridDataCellBasedLayout.isOnLeftEdgeCellBasedLayout(ccl) ? 0 : halfGutterSize;
            final int rightGutterWidth = mGridDataCellBasedLayout.isOnRightEdgeCellBasedLayout(ccl) 
                    ? 0 : halfGutterSize;                       

            // Width is the cell span minus the half gutters on inner sides; height is the span
            // minus one full gutter.
            final int childWidth = mCellWidth * ccl.getCellWidth() - (leftGutterWidth + rightGutterWidth);
            final int childHeight = mCellHeight * ccl.getCellHeight() - mGutterSize;
            getChildAt(count).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            
            // Tracks the lowest row reached, counted in cells, before conversion to pixels below.
            tallestHeight = Math.max(mGridDataCellBasedLayout.getTopCellBasedLayout(ccl) + ccl.getCellHeight(), tallestHeight);
        }
        
        // Example: items reaching row 3 with 250 px cells give 750 px; without a top gutter the
        // last gutter is dropped, giving 730 px with a 20 px gutter.
        tallestHeight *= mCellHeight;
        if (!mHasTopGutter) {
            tallestHeight -= mGutterSize;
        }

        return tallestHeight;
    }

    private void rebindChildren() {
        mItemsList.clear();
        // A fresh CellBasedLayout places the items again from the first cell, in adapter order.
        mGridDataCellBasedLayout = new CellBasedLayout(mNumCellsWide);

        // For each child model, see if we can find an existing view to recycle for it.
        // If we can't, add a new child and make sure its layout remains in sync.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View convertView = getChildAt(i);
           
            // Keys are boxed positions and values are boxed view types, so equals compares the
            // types by value.
            boolean canUseChild = mConvertViewTypeMap.containsKey(i) 
                    && mConvertViewTypeMap.get(i).equals(mAdapter.getItemViewType(i));
            
            if (!canUseChild) {
                // A child of the wrong type is removed and the adapter is asked for a new view.
                if (convertView != null) {
                    removeViewInLayout(getChildAt(i));                  
                }
                convertView = null;
            }

            View recycledView = mAdapter.getView(i, convertView, this);
            MarketGridItem marketItem = mAdapter.getMarketItem(i);
            mGridDataCellBasedLayout.addItem(marketItem);
            mItemsList.add(marketItem);
            
            // When the adapter returned convertView, the child already sits at position i and
            // nothing is added; otherwise the new view is inserted at i and its type recorded.
            if (recycledView != convertView) {
                // If a different convert view was output by the adapter, add it (or reattach it).
                if (convertView != null) {
                    removeViewInLayout(getChildAt(i));
                }
                addViewInLayout(recycledView, i, recycledView.getLayoutParams(), true);
                mConvertViewTypeMap.put(i, mAdapter.getItemViewType(i));
            }
        }

        // If there are any views remaining, remove them; they are no longer used.
        if (getChildCount() > mItemsList.size()) {
            for(int removeIndex = mItemsList.size(); removeIndex < getChildCount(); removeIndex++) {
                mConvertViewTypeMap.remove(removeIndex);
            }
            
            // Removes every child past the last item; the count works out to getChildCount() minus
            // the number of items.
            removeViewsInLayout(mItemsList.size(), getChildCount() - 
                                                         + mItemsList.size());
        }
    }

    private void removeAllItems() {
        mGridDataCellBasedLayout = new CellBasedLayout(mNumCellsWide);
        mItemsList.clear();
        mConvertViewTypeMap.clear();
        // The InLayout variant does not request layout; setAdapter does so after calling this.
        removeAllViewsInLayout();
    }

    private class MarketGridObserver extends DataSetObserver {
        
        @Override
        public void onChanged() {
            // Defers the rebind to the next onMeasure, which requestLayout triggers.
            mRebindNecessary = true;
            requestLayout();
        }
        
        @Override
        public void onInvalidated() {
            // Invalidation is handled like any other data change.
            onChanged();
        }
    }
}
