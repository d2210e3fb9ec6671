// Stands in for com.lsjwzh:recyclerviewpager's LoopRecyclerViewPager (the served 1.0.8 has only
// RecyclerViewPager): a pager whose pages repeat without end, the adapter shown through a looping wrapper.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LoopRecyclerViewPager extends RecyclerViewPager {

    private RecyclerView.Adapter adapter;
    /** True while RecyclerViewPager pages, so it counts the looping pages and not the set adapter's. */
    private boolean paging;

    public LoopRecyclerViewPager(Context context) {
        this(context, null);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) scrollToPosition(LoopAdapter.middle(adapter.getItemCount()));
    }

    /** The adapter as it was set, not the looping wrapper (except to RecyclerViewPager's own paging). */
    @Override
    public RecyclerView.Adapter getAdapter() {
        return paging ? super.getAdapter() : adapter;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        paging = true;
        try {
            return super.fling(velocityX, velocityY);
        } finally {
            paging = false;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        paging = true;
        try {
            super.onScrollStateChanged(state);
        } finally {
            paging = false;
        }
    }

    public int getActualCurrentPosition() {
        return transformToActualPosition(getCurrentPosition());
    }

    public int transformToActualPosition(int position) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        return count == 0 ? 0 : ((position % count) + count) % count;
    }

    /** Shows the wrapped adapter's items again and again; view types and binding go to it. */
    static class LoopAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        private static final int LOOP_SIZE = Integer.MAX_VALUE / 2;
        private final RecyclerView.Adapter<VH> inner;

        LoopAdapter(RecyclerView.Adapter<VH> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        static int middle(int count) {
            return count == 0 ? 0 : LOOP_SIZE / 2 - (LOOP_SIZE / 2) % count;
        }

        private int actual(int position) {
            return position % inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() <= 1 ? inner.getItemCount() : LOOP_SIZE;
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(actual(position));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            inner.onBindViewHolder(holder, actual(position));
        }
    }
}
