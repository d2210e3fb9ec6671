/*
 * Binds a product row: a tappable root and a text view showing the product's name. Handler and
 * product model each set their own dirty bit and request a rebind. executeBindings then attaches
 * the shared click listener on the full-rebind pass and rewrites the name whenever the model or
 * full-rebind bit is dirty. A tap reaches _internalCallbackOnClick with source id 1, which reads
 * the handler and product at that moment and passes the product to the handler's onProductClick.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.talnemex.smartphone.BR;

/**
 * Dirty bits: 0x1 handler, 0x2 model, 0x4 full rebind.
 */
public class ItemProductBindingImpl extends ItemProductBinding implements com.talnemex.smartphone.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    /**
     * Built once in the constructor and never replaced, because it looks up the handler and model
     * only when clicked.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;

    public ItemProductBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, both found by layout tags: the root at 0 and the name text at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemProductBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Source id 1 routes taps to the matching case below.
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
        if (BR.handler == variableId) {
            // Each id is cast to the type its setter takes; unknown ids return false.
            setHandler((com.talnemex.v3.items.handlers.ProductItemHandler) variable);
        }
        else if (BR.model == variableId) {
            setModel((com.talnemex.v3.items.ProductItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.talnemex.v3.items.handlers.ProductItemHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    @Override
    public void setModel(@Nullable com.talnemex.v3.items.ProductItem Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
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
        com.talnemex.v3.items.handlers.ProductItemHandler handler = mHandler;
        com.talnemex.v3.items.ProductItem model = mModel;
        // Bit 0x4 alone reattaches the listener, since the listener reads the fields live.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
        // Mask 0x6 covers the model (0x2) and a full rebind (0x4). A handler-only change leaves
        // 0x1, and 0x1 & 0x6 is 0, so the name is not rewritten.
        if ((dirtyFlags & 0x6L) != 0) {
            // A null product clears the text.
            this.mboundView1.setText(model != null ? model.getName() : null);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                com.talnemex.v3.items.ProductItem model = mModel;
                com.talnemex.v3.items.handlers.ProductItemHandler handler = mHandler;
                // With no handler yet the tap is dropped; a null product is still passed through.
                if (handler != null) {
                    handler.onProductClick(model);
                }
                break;
            }
        }
    }
}
