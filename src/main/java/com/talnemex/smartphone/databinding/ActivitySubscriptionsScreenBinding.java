/*
 * Binds the activity_subscriptions_screen layout, where the only view kept as a field is a
 * Toolbar. It holds a SubscriptionsScreenView model. Every shorter inflate or bind overload adds
 * DataBindingUtil's default component and calls a deprecated overload. That overload passes this
 * layout's id to the data binding library and casts the result back to this type. A concrete
 * subclass implements setModel to fill mModel, and getModel returns that field.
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
import com.talnemex.v3.view.SubscriptionsScreenView;

public abstract class ActivitySubscriptionsScreenBinding extends ViewDataBinding {

    @NonNull
    public final Toolbar toolbar;

    @Bindable
    protected SubscriptionsScreenView mModel;

    /**
     * Only the toolbar is stored; any other views of the layout are reached through the root view,
     * not through fields here. The component cast fails with ClassCastException for non-null
     * objects of another type.
     */
    protected ActivitySubscriptionsScreenBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Toolbar toolbar) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
    }

    public abstract void setModel(@Nullable SubscriptionsScreenView model);

    @Nullable
    public SubscriptionsScreenView getModel() {
        return mModel;
    }

    @NonNull
    public static ActivitySubscriptionsScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component; otherwise identical to the four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySubscriptionsScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // The chosen overload inflates with a null parent and no attachment, so the caller places
        // the root view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySubscriptionsScreenBinding bind(@NonNull View view) {
        // For views already inflated from activity_subscriptions_screen, which this wraps instead
        // of recreating.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivitySubscriptionsScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The returned binding is cast to this class, which works because DataBindingUtil selects
        // the binding class from the layout id.
        return (ActivitySubscriptionsScreenBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_subscriptions_screen, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ActivitySubscriptionsScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivitySubscriptionsScreenBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_subscriptions_screen, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ActivitySubscriptionsScreenBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivitySubscriptionsScreenBinding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_subscriptions_screen);
    }
}
