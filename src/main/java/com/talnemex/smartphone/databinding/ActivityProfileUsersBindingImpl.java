/*
 * Shows a ProfilesListView's users in a RecyclerView, with one row layout per kind of user. When
 * the model is set or the binding fully rebinds, executeBindings ensures the list has a layout
 * manager and installs a fresh UsersAdapter over the model, or no adapter for a null model. The
 * adapter listens to the model's observable user list only while attached to the RecyclerView.
 * Each row is inflated through data binding, with the model as its handler and the user as its
 * model.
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
public class ActivityProfileUsersBindingImpl extends ActivityProfileUsersBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The layout tags only its root, so the other views are found by id; the root is index 0.
        sViewsWithIds.put(R.id.items, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ActivityProfileUsersBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, items at 1 and toolbar at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityProfileUsersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.talnemex.widgets.RecyclerViewTv6) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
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
            setModel((com.talnemex.v3.view.ProfilesListView) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.view.ProfilesListView Model) {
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
        com.talnemex.v3.view.ProfilesListView model = mModel;
        // Mask 0x3 covers the model bit and the full-rebind bit. Only setModel and invalidateAll
        // set flags here, since onFieldChange always returns false.
        if ((dirtyFlags & 0x3L) != 0) {
            // A layout manager already present, from the layout or an earlier pass, is kept. Only
            // when none exists is a vertical LinearLayoutManager created.
            if (this.items.getLayoutManager() == null) {
                this.items.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this.items.getContext()));
            }
            // Each pass makes a new adapter. setAdapter detaches the old one, which removes its
            // list callback, and attaches the new one, which adds its own.
            this.items.setAdapter(model != null ? new UsersAdapter(model) : null);
        }
    }

    /** The model's users, each inflated by its item layout's binding with the model as the handler. */
    private static class UsersAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        private final com.talnemex.v3.view.ProfilesListView model;

        /**
         * Every change kind, even one inserted or moved item, triggers a full
         * notifyDataSetChanged, so every visible row is re-bound.
         */
        private final android.databinding.ObservableList.OnListChangedCallback<android.databinding.ObservableList<Object>> callback = new android.databinding.ObservableList.OnListChangedCallback<android.databinding.ObservableList<Object>>() {
                @Override public void onChanged(android.databinding.ObservableList<Object> sender) { notifyDataSetChanged(); }
                @Override public void onItemRangeChanged(android.databinding.ObservableList<Object> sender, int start, int count) { notifyDataSetChanged(); }
                @Override public void onItemRangeInserted(android.databinding.ObservableList<Object> sender, int start, int count) { notifyDataSetChanged(); }
                @Override public void onItemRangeMoved(android.databinding.ObservableList<Object> sender, int from, int to, int count) { notifyDataSetChanged(); }
                @Override public void onItemRangeRemoved(android.databinding.ObservableList<Object> sender, int start, int count) { notifyDataSetChanged(); }
            };

        UsersAdapter(com.talnemex.v3.view.ProfilesListView model) {
            this.model = model;
        }

        @Override
        public void onAttachedToRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The subscription is tied to attachment, so a replaced or detached adapter stops
            // hearing the list. model.getUsers() must be non-null here and in the other methods,
            // as none of them guards it.
            model.getUsers().addOnListChangedCallback(callback);
        }

        @Override
        public void onDetachedFromRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
            model.getUsers().removeOnListChangedCallback(callback);
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return model.getUsers().size();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout resource id is itself the view type, so onCreateViewHolder inflates it
            // directly. A ProfileItem gets item_user_profile; anything else gets
            // item_user_new_profile.
            return model.getUsers().get(position) instanceof com.talnemex.v3.items.ProfileItem ? R.layout.item_user_profile : R.layout.item_user_new_profile;
        }

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int layout) {
            ViewDataBinding binding = android.databinding.DataBindingUtil.inflate(android.view.LayoutInflater.from(parent.getContext()), layout, parent, false);
            // The handler is set once per holder because the model is the same for every row; the
            // per-row user is set in onBindViewHolder.
            binding.setVariable(BR.handler, model);
            // An empty anonymous subclass is used because ViewHolder is abstract. The row's
            // binding is found later from its root view rather than kept in the holder.
            return new androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.getRoot()) {};
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            // getBinding returns the binding that inflation in onCreateViewHolder stored on the
            // row root.
            ViewDataBinding binding = android.databinding.DataBindingUtil.getBinding(holder.itemView);
            binding.setVariable(BR.model, model.getUsers().get(position));
            // Binding now, instead of on the next frame, makes the row show its user before
            // RecyclerView measures and lays it out.
            binding.executePendingBindings();
        }
    }
}
