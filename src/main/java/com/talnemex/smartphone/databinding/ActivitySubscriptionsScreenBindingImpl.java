/*
 * Binds the subscriptions screen, a vertical list and a toolbar. The constructor finds the root
 * and list by their layout tags and the toolbar by id, gives the list a LinearLayoutManager, then
 * schedules a full pass. Each pass in which the model or the full-rebind bit is dirty installs a
 * fresh ItemsAdapter over the model, or null when there is none. The adapter reads the model's
 * observable items on every call and picks each row's layout from the item's class. It inflates
 * that layout's binding with the model as handler, and redraws everything whenever the list
 * reports a change.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.talnemex.smartphone.BR;
import com.talnemex.smartphone.R;

/**
 * Dirty bits: 0x1 model, 0x2 full rebind.
 */
public class ActivitySubscriptionsScreenBindingImpl extends ActivitySubscriptionsScreenBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The list is tagged binding_1; the toolbar has only an id and comes after it.
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.support.v7.widget.RecyclerView mboundView1;
    /**
     * Bit 0x1 marks the model and 0x2 a full rebind; starts all ones until the constructor's
     * invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivitySubscriptionsScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, the tagged list at 1 and the toolbar at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivitySubscriptionsScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.v7.widget.RecyclerView) bindings[1];
        this.mboundView1.setTag(null);
        // Set once here; a RecyclerView with no layout manager lays out no rows.
        this.mboundView1.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(root.getContext()));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.view.SubscriptionsScreenView) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.view.SubscriptionsScreenView Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talnemex.v3.view.SubscriptionsScreenView model = mModel;
        // Mask 0x3 covers both bits: setModel leaves 0x1 and invalidateAll 0x2, and either gives a
        // nonzero result. So the adapter is rebuilt after every model change as well as on the
        // first pass.
        if ((dirtyFlags & 0x3L) != 0) {
            // Replacing or clearing the adapter makes RecyclerView call the old one's
            // onDetachedFromRecyclerView, which unregisters its list callback.
            this.mboundView1.setAdapter(model != null ? new ItemsAdapter(model) : null);
        }
    }

    /** The model's items, each inflated by its item layout's binding with the model as the handler. */
    private static class ItemsAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
        private final com.talnemex.v3.view.SubscriptionsScreenView model;

        /**
         * Every kind of change, even a single insert, leads to a full notifyDataSetChanged, so all
         * rows are rebound without item animations.
         */
        private final android.databinding.ObservableList.OnListChangedCallback<android.databinding.ObservableList<Object>> callback = new android.databinding.ObservableList.OnListChangedCallback<android.databinding.ObservableList<Object>>() {
                @Override public void onChanged(android.databinding.ObservableList<Object> sender) { notifyDataSetChanged(); }
                @Override public void onItemRangeChanged(android.databinding.ObservableList<Object> sender, int start, int count) { notifyDataSetChanged(); }
                @Override public void onItemRangeInserted(android.databinding.ObservableList<Object> sender, int start, int count) { notifyDataSetChanged(); }
                @Override public void onItemRangeMoved(android.databinding.ObservableList<Object> sender, int from, int to, int count) { notifyDataSetChanged(); }
                @Override public void onItemRangeRemoved(android.databinding.ObservableList<Object> sender, int start, int count) { notifyDataSetChanged(); }
            };

        ItemsAdapter(com.talnemex.v3.view.SubscriptionsScreenView model) {
            this.model = model;
        }

        @Override
        public void onAttachedToRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The callback is held by the list only while this adapter is attached;
            // onDetachedFromRecyclerView removes it.
            model.getItems().addOnListChangedCallback(callback);
        }

        @Override
        public void onDetachedFromRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
            model.getItems().removeOnListChangedCallback(callback);
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // Read live from the model on each call, with no copy, so the count tracks the
            // observable list.
            return model.getItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = model.getItems().get(position);
            // The view type is the layout resource id itself, which onCreateViewHolder inflates
            // directly; an item matching none of these classes falls back to the text layout.
            if (item instanceof com.talnemex.v3.items.HeaderItem) return R.layout.item_header_v4;
            if (item instanceof com.talnemex.v3.items.SubscriptionItem) return R.layout.item_subscription;
            if (item instanceof com.talnemex.v3.items.ProductItem) return R.layout.item_product;
            return R.layout.item_text_v4;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int layout) {
            ViewDataBinding binding = android.databinding.DataBindingUtil.inflate(android.view.LayoutInflater.from(parent.getContext()), layout, parent, false);
            // Item bindings that declare no handler variable, such as the header's, return false
            // here and the value is dropped.
            binding.setVariable(BR.handler, model);
            // An anonymous subclass is needed because ViewHolder is abstract; the binding is
            // recovered later from the root view.
            return new android.support.v7.widget.RecyclerView.ViewHolder(binding.getRoot()) {};
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            ViewDataBinding binding = android.databinding.DataBindingUtil.getBinding(holder.itemView);
            binding.setVariable(BR.model, model.getItems().get(position));
            // Runs the pending pass now, so a recycled row shows its new item before it is drawn
            // rather than on a later frame.
            binding.executePendingBindings();
        }
    }
}
