/*
 * Binds the activity_sign_up_v3 layout and exposes its views as typed fields. There are four
 * EditText inputs (email, name, password, phone), each next to a TextView whose name adds Error,
 * plus a TextInputLayout for the password and a Toolbar. A SignUpView model is attached through
 * setModel, which a concrete subclass implements, and getModel reads it back. Instances come from
 * the inflate and bind overloads. The short ones forward the default component to the deprecated
 * ones, which hand the layout id to the data binding library and cast the result.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnemex.smartphone.R;
import com.talnemex.v3.view.SignUpView;

public abstract class ActivitySignUpV3Binding extends ViewDataBinding {

    @NonNull
    public final EditText email;

    @NonNull
    public final TextView emailError;

    @NonNull
    public final EditText name;

    @NonNull
    public final TextView nameError;

    @NonNull
    public final EditText password;

    @NonNull
    public final TextView passwordError;

    /**
     * A distinct view from the password EditText, so changes to one do not reach the other through
     * these fields.
     */
    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final EditText phone;

    @NonNull
    public final TextView phoneError;

    @NonNull
    public final Toolbar toolbar;

    @Bindable
    protected SignUpView mModel;

    /**
     * All ten views are passed by position. Swapping two of the same type, such as two TextViews,
     * would still compile but point fields at the wrong views. A non-null component that is not a
     * DataBindingComponent fails the cast with ClassCastException.
     */
    protected ActivitySignUpV3Binding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText email, TextView emailError, EditText name, TextView nameError,
        EditText password, TextView passwordError, TextInputLayout passwordLayout,
        EditText phone, TextView phoneError, Toolbar toolbar) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.email = email;
        this.emailError = emailError;
        this.name = name;
        this.nameError = nameError;
        this.password = password;
        this.passwordError = passwordError;
        this.passwordLayout = passwordLayout;
        this.phone = phone;
        this.phoneError = phoneError;
        this.toolbar = toolbar;
    }

    public abstract void setModel(@Nullable SignUpView model);

    @Nullable
    public SignUpView getModel() {
        return mModel;
    }

    @NonNull
    public static ActivitySignUpV3Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with DataBindingUtil's default component, so callers without their own
        // component need no extra argument.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySignUpV3Binding inflate(@NonNull LayoutInflater inflater) {
        // Routes to the overload that inflates with a null root and attachToRoot false, so the
        // result is not attached to any parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySignUpV3Binding bind(@NonNull View view) {
        // Use on a view hierarchy already inflated from activity_sign_up_v3; no new views are
        // created.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivitySignUpV3Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The cast relies on DataBindingUtil returning the binding class registered for this
        // layout id; a null bindingComponent is valid because casting null succeeds.
        return (ActivitySignUpV3Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_sign_up_v3, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ActivitySignUpV3Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivitySignUpV3Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_sign_up_v3, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ActivitySignUpV3Binding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivitySignUpV3Binding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_sign_up_v3);
    }
}
