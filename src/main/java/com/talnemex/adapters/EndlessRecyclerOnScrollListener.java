/*
 * Scroll listener that reports when the user nears the end of a list, for loading more items. It
 * then waits until the item count changes before it can report again.
 */
package com.talnemex.adapters;

import android.support.v7.widget.RecyclerView;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int mPreviousTotal = 0;
    private boolean mLoading = false;
    /**
     * The callback fires once no more than this many items remain past the first visible item plus
     * those on screen.
     */
    private int mVisibleThreshold = 4;
    int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount;
    private final OnReachEndListener mPagination;

    public interface OnReachEndListener {
        public void onEndReached(int totalItemCount, int firstVisibleItem, int visibleItemCount);
    }

    public EndlessRecyclerOnScrollListener(OnReachEndListener paginationListener) {
        mPagination = paginationListener;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mPagination == null) return;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        mTotalItemCount = layoutManager.getItemCount();
        mVisibleItemCount = layoutManager.getChildCount();
        mFirstVisibleItem = (mVisibleItemCount > 0)? layoutManager.getPosition(layoutManager.getChildAt(0)) : 0;

        // Example: 20 items, 5 visible, first visible 11 gives 20 - 5 <= 11 + 4, so the callback
        // fires. It won't fire again until the count changes, for instance to 40.
        if (mLoading) {
            if (mTotalItemCount != mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = mTotalItemCount;
            }
        } else if (mTotalItemCount - mVisibleItemCount
                <= (mFirstVisibleItem + mVisibleThreshold)) {
            mPagination.onEndReached(mTotalItemCount, mFirstVisibleItem, mVisibleItemCount);
            mLoading = true;
        }
    }
}
