/*
 * Gives typed access to the binding for the item_subscription layout, with a subscription model
 * and its handler held in bindable fields. Five TextViews are exposed as public final fields. The
 * concrete subclass fixes them once by passing them to the constructor. The model and handler
 * change only through the abstract setters. Static factories inflate the layout or attach to an
 * existing view, and the short overloads supply DataBindingUtil's default component to the
 * deprecated overloads that do the work.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.smartphone.R;
import com.talnemex.v3.items.SubscriptionItem;
import com.talnemex.v3.items.handlers.SubscriptionItemHandler;

public abstract class ItemSubscriptionBinding extends ViewDataBinding {
    /**
     * Each view field is assigned once in the constructor and never reassigned, so callers may
     * keep the reference for the whole life of the binding.
     */
    @NonNull
    public final TextView holdSubscription;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView subscriptionStatus;

    @NonNull
    public final TextView trial;

    /**
     * The subclass reads this field when a click arrives, not during binding, and ignores the
     * click while the field is null.
     */
    @Bindable
    protected SubscriptionItemHandler mHandler;

    @Bindable
    protected SubscriptionItem mModel;

    /**
     * The five views must arrive in this parameter order; a subclass that swaps two of them makes
     * the public fields point at the wrong widgets.
     */
    protected ItemSubscriptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView holdSubscription, TextView name, TextView price,
            TextView subscriptionStatus, TextView trial) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.holdSubscription = holdSubscription;
        this.name = name;
        this.price = price;
        this.subscriptionStatus = subscriptionStatus;
        this.trial = trial;
    }

    public abstract void setHandler(@Nullable SubscriptionItemHandler handler);

    public abstract void setModel(@Nullable SubscriptionItem model);

    @Nullable
    public SubscriptionItemHandler getHandler() {
        return mHandler;
    }

    @Nullable
    public SubscriptionItem getModel() {
        return mModel;
    }

    @NonNull
    public static ItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the caller must add the returned root to a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemSubscriptionBinding bind(@NonNull View view) {
        // The view must come from item_subscription, because bind chooses the binding class by
        // layout id.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // A null root makes attachToRoot have no effect; with a non-null root and attachToRoot
        // true, the inflated row is added to root.
        return (ItemSubscriptionBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_subscription, root, attachToRoot, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    @NonNull
    public static ItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (ItemSubscriptionBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_subscription, null, false, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    public static ItemSubscriptionBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemSubscriptionBinding)bind((android.databinding.DataBindingComponent) component, view, R.layout.item_subscription);
    }
}
