/*
 * Binds a profile item to a clickable row: the TextView exposed as name shows the model's name,
 * and a click on the root hands the current model to the handler. setModel and setHandler each OR
 * their own dirty bit, notify observers and request a rebind. executeBindings takes and clears the
 * flags under the lock, rewrites the name on a model change or full rebind, and attaches the click
 * listener only on a full rebind. Clicks go from mCallback1 back into _internalCallbackOnClick,
 * which reads both fields at click time.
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
 * Dirty bits: 0x1 model, 0x2 handler, 0x4 full rebind.
 */
public class ItemUserProfileBindingImpl extends ItemUserProfileBinding implements com.talnemex.smartphone.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The layout tags only its root, so the other views are found by id; the root is index 0.
        sViewsWithIds.put(R.id.name, 1);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Created once in the constructor with source id 1, the id that _internalCallbackOnClick
     * matches.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;

    public ItemUserProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root at index 0 and the name view at index 1, as the id table places it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemUserProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must exist before invalidateAll, because the first binding pass attaches it to the root.
        mCallback1 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
            setModel((com.talnemex.v3.items.ProfileItem) variable);
        }
        else if (BR.handler == variableId) {
            setHandler((com.talnemex.v3.view.ItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.items.ProfileItem Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.talnemex.v3.view.ItemClickListener Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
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
        com.talnemex.v3.items.ProfileItem model = mModel;
        com.talnemex.v3.view.ItemClickListener handler = mHandler;
        // Mask 0x5 is the model bit (0x1) plus the full-rebind bit (0x4). A handler change alone
        // gives 0x2 & 0x5 = 0, so the name is not reset. The library adapter leaves the view alone
        // when the text is unchanged.
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, model != null ? model.getName() : null);
        }
        // The listener object never changes and reads mHandler on each click. It is therefore
        // attached once on a full rebind, and a new handler needs no reattaching.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                com.talnemex.v3.items.ProfileItem model = mModel;
                com.talnemex.v3.view.ItemClickListener handler = mHandler;
                // With no handler the click is dropped. The model is passed as it is, even when
                // null.
                if (handler != null) {
                    handler.onItemClick(model);
                }
                break;
            }
        }
    }
}
