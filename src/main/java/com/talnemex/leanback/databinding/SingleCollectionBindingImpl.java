/*
 * Finds the layout's views by id, stores them in an array by index, and passes them to
 * SingleCollectionBinding. mapBindings walks root once with room for 4 entries: slot 0 for the
 * root, and slots 1 to 3 as sViewsWithIds assigns them. A rebind only clears the dirty flag,
 * because nothing is bound. invalidateAll, hasPendingBindings and executeBindings share
 * mDirtyFlags under this object's lock.
 */
package com.talnemex.leanback.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.talnemex.leanback.R;

/**
 * Dirty bits: 0x1 full rebind. Nothing is bound: the layout has no variables.
 */
public class SingleCollectionBindingImpl extends SingleCollectionBinding {

    /**
     * The layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each value is the bindings slot that view lands in, and it must match the casts in the
        // private constructor.
        sViewsWithIds.put(R.id.singleCollectionLoading, 1);
        sViewsWithIds.put(R.id.singleCollectionOffline, 2);
        sViewsWithIds.put(R.id.singleCollectionRecycler, 3);
    }

    /**
     * All bits are set until the constructor's invalidateAll sets 0x1.
     */
    private long mDirtyFlags = -1L;

    public SingleCollectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the root plus the three id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SingleCollectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
            (android.widget.ProgressBar) bindings[1],
            (android.widget.TextView) bindings[2],
            (com.talnemex.androidtv.widget.ExtendedRecyclerView) bindings[3]);
        // Tags root with this binding, so DataBindingUtil.getBinding on the root finds it.
        setRootTag(root);
        // Marks a full rebind and schedules it; executeBindings then clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from construction until executeBindings has run.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable id belongs to this layout, so every setVariable call is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
