/*
 * Binds the item_header_v4 layout. It keeps no view fields, only a HeaderItem model, so anything
 * the layout shows is driven through that model. The inflate and bind overloads without a
 * component forward DataBindingUtil's default component to deprecated overloads. Those pass
 * R.layout.item_header_v4 to the data binding library and cast the result to this type. setModel
 * is left to a concrete subclass, and getModel returns the protected field.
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
import com.talnemex.v3.items.HeaderItem;

public abstract class ItemHeaderV4Binding extends ViewDataBinding {

    @Bindable
    protected HeaderItem mModel;

    /**
     * With no views to store, this only forwards to ViewDataBinding. A non-null component that is
     * not a DataBindingComponent still fails the cast with ClassCastException.
     */
    protected ItemHeaderV4Binding(Object _bindingComponent, View _root, int _localFieldCount) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }

    public abstract void setModel(@Nullable HeaderItem model);

    @Nullable
    public HeaderItem getModel() {
        return mModel;
    }

    @NonNull
    public static ItemHeaderV4Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so the four-argument form can inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemHeaderV4Binding inflate(@NonNull LayoutInflater inflater) {
        // Reaches an inflate call with a null root and false, so the header view is returned
        // detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHeaderV4Binding bind(@NonNull View view) {
        // Wraps an existing item_header_v4 view instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemHeaderV4Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The cast depends on DataBindingUtil returning the binding class mapped to this layout
        // id.
        return (ItemHeaderV4Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_header_v4, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ItemHeaderV4Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ItemHeaderV4Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_header_v4, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ItemHeaderV4Binding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ItemHeaderV4Binding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.item_header_v4);
    }
}
