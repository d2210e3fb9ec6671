/*
 * Binds the activity_sign_up_web layout, exposing its Toolbar and an ExtendedWebView as fields. It
 * holds a SignUpWebView model for the layout's bindings. The inflate and bind overloads without a
 * component add DataBindingUtil's default one and forward to deprecated overloads. Those pass
 * R.layout.activity_sign_up_web to the data binding library and cast the returned binding to this
 * class. The model is written by a subclass's setModel and read by getModel.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.smartphone.R;
import com.talnemex.v3.view.SignUpWebView;
import com.talnemex.widgets.ExtendedWebView;

public abstract class ActivitySignUpWebBinding extends ViewDataBinding {

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ExtendedWebView webView;

    @Bindable
    protected SignUpWebView mModel;

    /**
     * Toolbar comes before webView in the parameter list, and the assignments follow that order.
     * The component is cast to DataBindingComponent, so a non-null object of another type throws
     * ClassCastException here.
     */
    protected ActivitySignUpWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Toolbar toolbar, ExtendedWebView webView) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public abstract void setModel(@Nullable SignUpWebView model);

    @Nullable
    public SignUpWebView getModel() {
        return mModel;
    }

    @NonNull
    public static ActivitySignUpWebBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component so the four-argument overload does the work.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySignUpWebBinding inflate(@NonNull LayoutInflater inflater) {
        // Ends in an inflate with a null root and attachToRoot false, giving a detached view tree.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySignUpWebBinding bind(@NonNull View view) {
        // Attaches this binding to an existing view inflated from activity_sign_up_web rather than
        // inflating again.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivitySignUpWebBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // DataBindingUtil chooses the binding class from the layout id, which is why this cast
        // holds.
        return (ActivitySignUpWebBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_sign_up_web, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ActivitySignUpWebBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivitySignUpWebBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_sign_up_web, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ActivitySignUpWebBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // ViewDataBinding.bind takes the component first and the view second, the reverse of this
        // method's parameters.
        return (ActivitySignUpWebBinding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_sign_up_web);
    }
}
