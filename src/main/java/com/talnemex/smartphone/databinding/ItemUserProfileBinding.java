/*
 * Connects the item_user_profile layout to a ProfileItem model and an ItemClickListener handler,
 * and keeps a direct reference to the layout's name TextView. An instance comes either from
 * inflating the layout through a static inflate overload or from wrapping an already inflated view
 * with bind, and each path ends in the data binding library with R.layout.item_user_profile. Model
 * and handler go in through the abstract setters, which subclasses implement, and the getters read
 * back the protected Bindable fields.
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
import com.talnemex.v3.items.ProfileItem;
import com.talnemex.v3.view.ItemClickListener;

public abstract class ItemUserProfileBinding extends ViewDataBinding {
    @NonNull
    public final TextView name;
    @Bindable
    protected ProfileItem mModel;
    @Bindable
    protected ItemClickListener mHandler;
    protected ItemUserProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView name) {
        // The component arrives typed as Object and is cast here, so a non-null argument of any
        // other type throws ClassCastException, while null passes through.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.name = name;
    }
    public abstract void setModel(@Nullable ProfileItem model);
    @Nullable
    public ProfileItem getModel() {
        // Reads the field directly, so it is null until mModel has been assigned.
        return mModel;
    }
    public abstract void setHandler(@Nullable ItemClickListener handler);
    @Nullable
    public ItemClickListener getHandler() {
        return mHandler;
    }
    @NonNull
    public static ItemUserProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component, which is null unless one was set through
        // DataBindingUtil.setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemUserProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ItemUserProfileBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_user_profile, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ItemUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemUserProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ItemUserProfileBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_user_profile, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static ItemUserProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemUserProfileBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ItemUserProfileBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.item_user_profile);
    }
}
