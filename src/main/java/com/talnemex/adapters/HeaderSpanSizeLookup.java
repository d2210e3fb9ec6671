/*
 * Grid span lookup that stretches items of header view types across the full row. Other types take
 * a span from mCustomSpans keyed by view type, or 1 if none is found.
 */
package com.talnemex.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import java.util.Set;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final RecyclerView mRecyclerView;
    private final Set<Integer> mHeaderTypes;
    private final GridLayoutManager mLayoutManager;
    private final SparseArray<Integer> mCustomSpans = new SparseArray<>();

    public HeaderSpanSizeLookup(Set<Integer> headers, RecyclerView recyclerView, GridLayoutManager layoutManager) {
        mHeaderTypes = headers;
        mRecyclerView = recyclerView;
        mLayoutManager = layoutManager;
        // Caches span indices, which the grid layout manager then needs less often to recompute.
        setSpanIndexCacheEnabled(true);
    }

    private int getItemTypeId(final int position) {
        return mRecyclerView.getAdapter().getItemViewType(position);
    }

    private boolean isHeader(final int position) {
        return mHeaderTypes.contains(getItemTypeId(position));
    }

    @Override
    public int getSpanSize(final int position) {
        if (isHeader(position)) {
            return mLayoutManager.getSpanCount();
        } else {
            // Falls back to a span of 1 when no custom span is stored for this view type.
            return mCustomSpans.get(getItemTypeId(position), 1);
        }
    }
}
