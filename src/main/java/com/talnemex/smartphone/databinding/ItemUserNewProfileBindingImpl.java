/*
 * Turns a tap on the new-profile row into an onItemClick call that carries the bound
 * NewProfileItem. The layout has one bound view, its root, so the only binding work is attaching
 * one listener on a full invalidate (bit 0x4). The model (0x1) and handler (0x2) setters set bits
 * and request a rebind but change no view. The listener reads mModel and mHandler when it fires,
 * so a tap delivers the latest values set.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.talnemex.smartphone.BR;

public class ItemUserNewProfileBindingImpl extends ItemUserNewProfileBinding implements com.talnemex.smartphone.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * The all-ones start value is replaced by 0x4 when the constructor calls invalidateAll, which
     * is enough to attach the listener.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback25;

    public ItemUserNewProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There is one slot: index 0 holds the root LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemUserNewProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback25 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; no view depends on bits 0x1 or 0x2, so dropping them
                // loses nothing.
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
        // Ids other than model and handler return false; a value of the wrong type fails the cast
        // with ClassCastException.
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.items.NewProfileItem) variable);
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
    public void setModel(@Nullable com.talnemex.v3.items.NewProfileItem Model) {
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
            // Taking and zeroing the flags under the lock lets a setter that runs during this pass
            // schedule a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talnemex.v3.items.NewProfileItem model = mModel;
        com.talnemex.v3.view.ItemClickListener handler = mHandler;

        // Only a full invalidate attaches the listener; later model or handler changes leave the
        // view as it is.
        if ((dirtyFlags & 0x4L) != 0) {

            com.talnemex.utils.ModelUtils.setDelayedClickListener(this.mboundView0, mCallback25);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.talnemex.v3.items.NewProfileItem model = mModel;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // The handler is copied to a local so the null check and the call see the same object even
        // if setHandler runs in between.
        com.talnemex.v3.view.ItemClickListener handler = mHandler;

        handlerJavaLangObjectNull = (handler) != (null);
        // With no handler the tap is ignored; a null model is passed on as it is.
        if (handlerJavaLangObjectNull) {


            handler.onItemClick(model);
        }
    }
}
