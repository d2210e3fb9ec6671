/*
 * Gives typed access to the binding for the item_user_new_profile layout, with a NewProfileItem
 * model and an ItemClickListener handler in bindable fields. Only a subclass can write these
 * fields, through the abstract setters. Static factories inflate the layout or attach to an
 * existing view. The short overloads supply DataBindingUtil's default component to the deprecated
 * overloads, which do the inflating and binding.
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
import com.talnemex.v3.items.NewProfileItem;
import com.talnemex.v3.view.ItemClickListener;

public abstract class ItemUserNewProfileBinding extends ViewDataBinding {
    /**
     * The subclass reads this field when the row is tapped and skips the tap while it is null.
     */
    @Bindable
    protected ItemClickListener mHandler;

    @Bindable
    protected NewProfileItem mModel;

    /**
     * The component is cast from Object, so a non-null argument of another type fails with
     * ClassCastException.
     */
    protected ItemUserNewProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }

    public abstract void setHandler(@Nullable ItemClickListener handler);

    public abstract void setModel(@Nullable NewProfileItem model);

    @Nullable
    public ItemClickListener getHandler() {
        return mHandler;
    }

    @Nullable
    public NewProfileItem getModel() {
        return mModel;
    }

    @NonNull
    public static ItemUserNewProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes DataBindingUtil's default component; a null root leaves attachToRoot without
        // effect.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemUserNewProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, leaving the caller to place the returned root.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemUserNewProfileBinding bind(@NonNull View view) {
        // The view must come from item_user_new_profile, because bind picks the binding class by
        // layout id.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemUserNewProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemUserNewProfileBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_user_new_profile, root, attachToRoot, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    @NonNull
    public static ItemUserNewProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (ItemUserNewProfileBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_user_new_profile, null, false, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    public static ItemUserNewProfileBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemUserNewProfileBinding)bind((android.databinding.DataBindingComponent) component, view, R.layout.item_user_new_profile);
    }
}
