/*
 * Binds a SubscriptionItem to the eight views of a subscription row and routes two clicks to a
 * SubscriptionItemHandler. Each setter stores its variable, sets a dirty bit (0x1 model, 0x2
 * handler; invalidateAll writes 0x4) and requests a rebind. executeBindings then takes and clears
 * the bits under the object lock, reads the model once, works out the visibility flags, and pushes
 * text and visibility into the views. Only the model or invalidate bits (mask 0x5) refresh the
 * views; the handler is read when a click arrives, so changing it redraws nothing. Both click
 * listeners are built in the constructor and attached on the invalidate pass, and each carries an
 * id that _internalCallbackOnClick switches on.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnemex.smartphone.BR;
import com.talnemex.utils.ModelUtils;
import com.talnemex.v3.items.NamedItem;
import com.talnemex.v3.items.SubscriptionItem;
import com.talnemex.v3.items.handlers.SubscriptionItemHandler;
import com.talnemex.widgets.AppCompatProgressBar;

public class ItemSubscriptionBindingImpl extends ItemSubscriptionBinding implements com.talnemex.smartphone.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces this with 0x4, which
     * is enough because 0x4 lies inside both the 0x5 view mask and the listener check.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final Button mboundView5;
    @NonNull
    private final AppCompatProgressBar mboundView7;
    /**
     * mCallback27 carries id 2 and goes on the button (mboundView5); mCallback26 carries id 1 and
     * goes on the row root (mboundView0).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback27;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;

    public ItemSubscriptionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's views into an array with 8 slots, indexes 0 to 7,
        // which the private constructor casts to their widget types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemSubscriptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map as 4 hold, 1 name, 2 price, 6 status, 3 trial, matching the base constructor's
        // parameter order; slot 0 is the root, 5 the button and 7 the progress bar.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        this.holdSubscription.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (com.talnemex.widgets.AppCompatProgressBar) bindings[7];
        this.mboundView7.setTag(null);
        this.name.setTag(null);
        this.price.setTag(null);
        this.subscriptionStatus.setTag(null);
        this.trial.setTag(null);
        // Records this binding on the root, so a later lookup of the binding for that view returns
        // this instance.
        setRootTag(root);
        // listeners
        mCallback27 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 2);
        mCallback26 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 1);
        // Schedules the first pass, which attaches both listeners and fills the views from the
        // still-null model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so pending 0x1 or 0x2 bits are dropped; nothing is
                // lost, since 0x4 passes the 0x5 view check and no view depends on 0x2.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is waiting, including one a setter set after the last
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false so the caller can tell the variable is not in this layout; a
        // value of the wrong type fails the cast with ClassCastException.
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.items.SubscriptionItem) variable);
        }
        else if (BR.handler == variableId) {
            setHandler((com.talnemex.v3.items.handlers.SubscriptionItemHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.items.SubscriptionItem Model) {
        // The field is written before the lock is taken; setting the bit under the lock makes sure
        // the next executeBindings sees the change.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.talnemex.v3.items.handlers.SubscriptionItemHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Only bit 0x2 is set, and no step in executeBindings tests it, so the new handler takes
        // effect at the next click without any view update.
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding registers no observable fields (local field count 0), so field change
        // callbacks never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a setter that runs during this
        // pass sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String modelCurrentPriceLabel = null;
        boolean modelIsActiveOrAccessible = false;
        SubscriptionItemHandler handler = mHandler;
        String modelTrialExpirationLabel = null;
        String modelProductName = null;
        boolean modelCancelingInProgress = false;
        boolean modelAccessGranted = false;
        boolean modelCancelable = false;
        boolean modelNotAccessGranted = false;
        boolean modelNotCancelable = false;
        SubscriptionItem model = mModel;
        NamedItem modelProduct = null;
        String modelCreateStatusMessage = null;

        // The model is read only when the model changed or on a full invalidate; with a null model
        // every value keeps its default of false or null.
        if ((dirtyFlags & 0x5L) != 0) {
                if (model != null) {
                    // read model.currentPriceLabel
                    modelCurrentPriceLabel = model.getCurrentPriceLabel();
                    // read model.product
                    modelProduct = model.getProduct();
                    // read model.isAccessGranted
                    modelAccessGranted = model.isAccessGranted();
                    // read model.createStatusMessage()
                    modelCreateStatusMessage = model.createStatusMessage();
                    // read model.trialExpirationLabel
                    modelTrialExpirationLabel = model.getTrialExpirationLabel();
                    // read model.cancelable
                    modelCancelable = model.getCancelable();
                    // read model.isActiveOrAccessible
                    modelIsActiveOrAccessible = model.isActiveOrAccessible();
                    // read model.cancelingInProgress
                    modelCancelingInProgress = model.getCancelingInProgress();
                }
            // Bits 0x8 and up are local markers for which side of each condition was taken; only
            // 0x400 is read later, to decide whether isActive must be read.
            if ((dirtyFlags & 0x5L) != 0) {
                if (modelIsActiveOrAccessible) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                if (modelProduct != null) {
                    // read model.product.name
                    modelProductName = modelProduct.getName();
                }
            // read !model.isAccessGranted
            modelNotAccessGranted = !modelAccessGranted;
            // read !model.cancelable
            modelNotCancelable = !modelCancelable;
            if ((dirtyFlags & 0x5L) != 0) {
                if (modelNotAccessGranted) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (modelNotCancelable) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }

        boolean modelIsActiveOrAccessibleAndNotCancelable = false;
        boolean modelNotCancelableOrCancelingInProgress = false;
        if ((dirtyFlags & 0x5L) != 0) {
            // read model.isActiveOrAccessible ? !model.cancelable : false
            modelIsActiveOrAccessibleAndNotCancelable = modelIsActiveOrAccessible ? modelNotCancelable : false;
            // read !model.cancelable ? true : model.cancelingInProgress
            modelNotCancelableOrCancelingInProgress = modelNotCancelable ? true : modelCancelingInProgress;
            if ((dirtyFlags & 0x5L) != 0) {
                if (modelIsActiveOrAccessibleAndNotCancelable) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }

        boolean modelIsActive = false;
        // isActive is read only when access is not granted, because holdSubscriptionVisible
        // ignores it otherwise.
        if ((dirtyFlags & 0x400L) != 0) {

                if (model != null) {
                    // read model.isActive
                    modelIsActive = model.isActive();
                }
        }

        boolean holdSubscriptionVisible = false;
        boolean subscriptionStatusVisible = false;
        if ((dirtyFlags & 0x5L) != 0) {
            // read !model.isAccessGranted ? model.isActive : false
            holdSubscriptionVisible = modelNotAccessGranted ? modelIsActive : false;
            // read (model.isActiveOrAccessible && !model.cancelable) ? !model.cancelingInProgress : false
            subscriptionStatusVisible = modelIsActiveOrAccessibleAndNotCancelable ? !modelCancelingInProgress : false;
        }

        if ((dirtyFlags & 0x5L) != 0) {

            // All view writes sit in one block keyed on the 0x5 mask, so a model change refreshes
            // every view in the same pass.
            ModelUtils.setVisibility(this.holdSubscription, holdSubscriptionVisible);
            ModelUtils.setInvisibleWhen(this.mboundView5, modelNotCancelableOrCancelingInProgress);
            // While cancelingInProgress is true, the progress bar is shown and the button, through
            // the flag computed above, is made invisible.
            ModelUtils.setVisibility(this.mboundView7, modelCancelingInProgress);
            TextViewBindingAdapter.setText(this.name, modelProductName);
            ModelUtils.setTextOrHide(this.price, modelCurrentPriceLabel);
            TextViewBindingAdapter.setText(this.subscriptionStatus, modelCreateStatusMessage);
            ModelUtils.setVisibility(this.subscriptionStatus, subscriptionStatusVisible);
            ModelUtils.setTextOrHide(this.trial, modelTrialExpirationLabel);
        }
        // Listeners are attached only on a full invalidate; they need no rebinding afterwards
        // because they read mModel and mHandler when they fire.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback26);
            this.mboundView5.setOnClickListener(mCallback27);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            // Id 1 comes from mCallback26, the listener on the row's root layout.
            case 1: {
                // localize variables for thread safety
                com.talnemex.v3.items.SubscriptionItem model = mModel;
                com.talnemex.v3.items.handlers.SubscriptionItemHandler handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                // handler.onSubscriptionClick(model)
                if (handlerJavaLangObjectNull) {
                    handler.onSubscriptionClick(model);
                }
                break;
            }
            // Id 2 comes from mCallback27, the listener on the button.
            case 2: {
                // localize variables for thread safety
                com.talnemex.v3.items.SubscriptionItem model = mModel;
                com.talnemex.v3.items.handlers.SubscriptionItemHandler handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                // handler.onUnsubscribeClick(model)
                if (handlerJavaLangObjectNull) {
                    handler.onUnsubscribeClick(model);
                }
                break;
            }
        }
    }
}
