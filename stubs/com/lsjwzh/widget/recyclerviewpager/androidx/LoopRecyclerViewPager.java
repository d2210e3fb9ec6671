// Stands in for com.lsjwzh:recyclerviewpager's LoopRecyclerViewPager as the TV app had it, rebuilt on
// androidx RecyclerView (the served 1.0.8 is on the support library): a pager that snaps to one page at a
// time (androidx PagerSnapHelper) and whose pages repeat without end, through a looping adapter wrapper.
package com.lsjwzh.widget.recyclerviewpager.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class LoopRecyclerViewPager extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private Adapter adapter;

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) scrollToPosition(LoopAdapter.middle(adapter.getItemCount()));
    }

    /** The adapter as it was set, not the looping wrapper. */
    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /** The position of the snapped page in the looping list; 0 before there is a page. */
    public int getCurrentPosition() {
        LayoutManager lm = getLayoutManager();
        View snapped = lm == null ? null : snapHelper.findSnapView(lm);
        return snapped == null ? 0 : getChildAdapterPosition(snapped);
    }

    static class LoopAdapter<VH extends ViewHolder> extends Adapter<VH> {
        private static final int LOOP_SIZE = Integer.MAX_VALUE / 2;
        private final Adapter<VH> inner;

        LoopAdapter(Adapter<VH> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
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
