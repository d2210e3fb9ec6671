/*
 * Declares the price text view, the toolbar and the PaymentMethodsView model slot for the payment
 * methods layout, along with static factories that create it. Subclasses implement setModel and
 * fill mModel, which getModel returns. Each factory goes through DataBindingUtil or
 * ViewDataBinding with R.layout.activity_payment_methods, and the short overloads supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnemex.smartphone.R;

public abstract class ActivityPaymentMethodsBinding extends android.databinding.ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView price;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    // variables
    @Bindable
    protected com.talnemex.v3.view.PaymentMethodsView mModel;

    /**
     * Stores price and toolbar exactly as passed; localFieldCount reaches the base class as the
     * number of observable slots that the subclass uses.
     */
    protected ActivityPaymentMethodsBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView price
        , androidx.appcompat.widget.Toolbar toolbar
        ) {
        super((android.databinding.DataBindingComponent) bindingComponent, root, localFieldCount);
        this.price = price;
        this.toolbar = toolbar;
    }
    public abstract void setModel( @Nullable com.talnemex.v3.view.PaymentMethodsView Model);
    @Nullable
    public com.talnemex.v3.view.PaymentMethodsView getModel() {
        return mModel;
    }
    @NonNull
    public static ActivityPaymentMethodsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityPaymentMethodsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Casting bindingComponent means that any object that is not a DataBindingComponent throws
        // ClassCastException.
        return (ActivityPaymentMethodsBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_payment_methods, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ActivityPaymentMethodsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityPaymentMethodsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses a null parent with attachToRoot false, so the returned binding's root stays
        // detached until the caller adds it.
        return (ActivityPaymentMethodsBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_payment_methods, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static ActivityPaymentMethodsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPaymentMethodsBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Expects view to be the root of an inflated activity_payment_methods layout.
        return (ActivityPaymentMethodsBinding) ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_payment_methods);
    }
}
