/*
 * Binds the next-episode item layout. The constructor finds the root by its layout tag and five
 * child views by id, passes those five to the base class in index order and schedules a first
 * pass. The player controller model can be set through setVariable or setModel, each marking bit
 * 0x1 and requesting a rebind. executeBindings only takes and clears the flags, because no view
 * here reads the model.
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
public class ItemEpisodeNextBindingImpl extends ItemEpisodeNextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child id to its slot in the bindings array; slots 1 to 5 follow the order the base
     * constructor expects.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The layout tags only its root, so the other views are found by id; the root is index 0.
        sViewsWithIds.put(R.id.next, 1);
        sViewsWithIds.put(R.id.nextEpisodeLayout, 2);
        sViewsWithIds.put(R.id.nextEpisodePreview, 3);
        sViewsWithIds.put(R.id.nextEpisodeSubtitle, 4);
        sViewsWithIds.put(R.id.nextEpisodeTitle, 5);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ItemEpisodeNextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root and five id-mapped children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemEpisodeNextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, matching onFieldChange, which ignores every change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (com.talnemex.widgets.BaseImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so after it only the full-rebind bit 0x2 remains set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Nonzero flags, left by a setter or invalidateAll, mean a pass is still owed.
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
            setModel((com.talnemex.viewmodel.player.PlayerController) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.viewmodel.player.PlayerController Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its model changed, before the rebind is queued.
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
        com.talnemex.viewmodel.player.PlayerController model = mModel;
    }
}
