/*
 * Declares the views and the model slot for the simple sign-in layout, and offers static ways to
 * inflate it or bind it. A concrete subclass supplies setModel and the binding logic, and getModel
 * returns whatever that subclass has stored in mModel. Every factory path ends in
 * DataBindingUtil.inflate or ViewDataBinding.bind with R.layout.activity_page_sign_in_simple. The
 * shorter overloads only add the default DataBindingComponent.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnemex.smartphone.R;

public abstract class ActivityPageSignInSimpleBinding extends android.databinding.ViewDataBinding {

    // views
    @NonNull
    public final android.widget.EditText digitPassword;
    @NonNull
    public final android.support.design.button.MaterialButton fb;
    @NonNull
    public final android.widget.EditText password;
    @NonNull
    public final android.widget.EditText phone;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    // variables
    @Bindable
    protected com.talnemex.v3.view.SignInSimpleView mModel;

    /**
     * localFieldCount goes to the base class unchanged, and the five views are stored exactly as
     * given, so the caller decides which inflated views fill them.
     */
    protected ActivityPageSignInSimpleBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.EditText digitPassword
        , android.support.design.button.MaterialButton fb
        , android.widget.EditText password
        , android.widget.EditText phone
        , androidx.appcompat.widget.Toolbar toolbar
        ) {
        super((android.databinding.DataBindingComponent) bindingComponent, root, localFieldCount);
        this.digitPassword = digitPassword;
        this.fb = fb;
        this.password = password;
        this.phone = phone;
        this.toolbar = toolbar;
    }
    public abstract void setModel( @Nullable com.talnemex.v3.view.SignInSimpleView Model);
    @Nullable
    public com.talnemex.v3.view.SignInSimpleView getModel() {
        return mModel;
    }
    @NonNull
    public static ActivityPageSignInSimpleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil.getDefaultComponent(), which is null unless a default
        // component has been set.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityPageSignInSimpleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // bindingComponent is cast to DataBindingComponent, so passing an object of any other type
        // throws ClassCastException.
        return (ActivityPageSignInSimpleBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_page_sign_in_simple, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ActivityPageSignInSimpleBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityPageSignInSimpleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and never attaches, so the caller must add the returned root
        // view to a hierarchy itself.
        return (ActivityPageSignInSimpleBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_page_sign_in_simple, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static ActivityPageSignInSimpleBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPageSignInSimpleBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Expects view to be the root of an inflated activity_page_sign_in_simple layout.
        return (ActivityPageSignInSimpleBinding) ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_page_sign_in_simple);
    }
}
