/*
 * Exposes the views of the activity_profile_users layout as typed fields: a RecyclerViewTv6 list
 * and a Toolbar. It also carries a ProfilesListView model. Callers get an instance from inflate or
 * bind, and every short overload forwards to a deprecated overload. Those pass the layout id to
 * DataBindingUtil or ViewDataBinding and cast the result back to this type. Assigning the model is
 * left to a concrete subclass through setModel, and getModel reads the protected field.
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
import com.talnemex.v3.view.ProfilesListView;
import com.talnemex.widgets.RecyclerViewTv6;

public abstract class ActivityProfileUsersBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerViewTv6 items;

    @NonNull
    public final Toolbar toolbar;

    @Bindable
    protected ProfilesListView mModel;

    /**
     * Views arrive already located and go into final fields, so each reference is fixed for the
     * binding's lifetime. The component is cast to DataBindingComponent: null passes, and any
     * other type throws ClassCastException.
     */
    protected ActivityProfileUsersBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerViewTv6 items, Toolbar toolbar) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.items = items;
        this.toolbar = toolbar;
    }

    public abstract void setModel(@Nullable ProfilesListView model);

    @Nullable
    public ProfilesListView getModel() {
        // Returns the field unchanged and does no lookup, so callers must handle null.
        return mModel;
    }

    @NonNull
    public static ActivityProfileUsersBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component, so this behaves exactly like the
        // four-argument form given that component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityProfileUsersBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the routed overload uses a null root and false. The returned
        // root view is detached and must be added by the caller.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityProfileUsersBinding bind(@NonNull View view) {
        // Wraps a view already inflated from activity_profile_users instead of creating new views.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityProfileUsersBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The cast holds only because DataBindingUtil builds the binding class registered for this
        // layout id.
        return (ActivityProfileUsersBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_profile_users, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ActivityProfileUsersBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivityProfileUsersBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_profile_users, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ActivityProfileUsersBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivityProfileUsersBinding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_profile_users);
    }
}
