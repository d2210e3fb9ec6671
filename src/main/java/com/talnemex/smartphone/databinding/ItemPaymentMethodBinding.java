/*
 * Binds the item_payment_method layout with two separate variables: a PaymentMethodItem model and
 * a PaymentMethodsView handler. There are no view fields. Each variable has its own abstract
 * setter, implemented by a concrete subclass, and its own getter that reads the protected field.
 * Instances come from inflate or bind. Overloads without a component add DataBindingUtil's default
 * one and delegate to deprecated overloads, which pass the layout id and cast the result.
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

import com.talnemex.smartphone.R;
import com.talnemex.v3.items.payments.PaymentMethodItem;
import com.talnemex.v3.view.PaymentMethodsView;

public abstract class ItemPaymentMethodBinding extends ViewDataBinding {

    @Bindable
    protected PaymentMethodsView mHandler;

    @Bindable
    protected PaymentMethodItem mModel;

    /**
     * Only forwards to ViewDataBinding, since the layout's views are not kept as fields. A
     * non-null component of the wrong type throws ClassCastException in the cast.
     */
    protected ItemPaymentMethodBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }

    public abstract void setHandler(@Nullable PaymentMethodsView handler);

    public abstract void setModel(@Nullable PaymentMethodItem model);

    @Nullable
    public PaymentMethodsView getHandler() {
        return mHandler;
    }

    @Nullable
    public PaymentMethodItem getModel() {
        return mModel;
    }

    @NonNull
    public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
        // Leads to inflation with a null parent and attachToRoot false, leaving the item view
        // unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemPaymentMethodBinding bind(@NonNull View view) {
        // Wraps a view already inflated from item_payment_method; both variables still start
        // unset.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // DataBindingUtil returns the binding class tied to this layout id, which is why the cast
        // succeeds.
        return (ItemPaymentMethodBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_payment_method, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ItemPaymentMethodBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_payment_method, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ItemPaymentMethodBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ItemPaymentMethodBinding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.item_payment_method);
    }
}
