/*
 * Gives typed access to the binding for the item_product layout. A product model and its handler
 * sit in two bindable fields, which a concrete subclass fills through the abstract setters. Static
 * factories either inflate the layout or attach to a view that is already inflated. The short
 * overloads add DataBindingUtil's default component and hand off to the deprecated overloads,
 * which do the actual inflate or bind.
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
import com.talnemex.v3.items.ProductItem;
import com.talnemex.v3.items.handlers.ProductItemHandler;

public abstract class ItemProductBinding extends ViewDataBinding {
    /**
     * Holds whatever setHandler last stored, and stays null until a subclass setter runs;
     * getHandler returns it unchanged.
     */
    @Bindable
    protected ProductItemHandler mHandler;

    @Bindable
    protected ProductItem mModel;

    /**
     * The component arrives as Object and is cast here, so a non-null argument of any other type
     * fails with ClassCastException.
     */
    protected ItemProductBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }

    public abstract void setHandler(@Nullable ProductItemHandler handler);

    public abstract void setModel(@Nullable ProductItem model);

    @Nullable
    public ProductItemHandler getHandler() {
        return mHandler;
    }

    @Nullable
    public ProductItem getModel() {
        return mModel;
    }

    @NonNull
    public static ItemProductBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Passes DataBindingUtil's default component, so a component installed with
        // DataBindingUtil.setDefaultComponent applies to rows built here.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and attachToRoot false, so the caller must add the returned
        // root to a container itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Wraps a view that already has the item_product layout instead of inflating a new one.
     */
    public static ItemProductBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds because DataBindingUtil.inflate is given R.layout.item_product.
        return (ItemProductBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_product, root, attachToRoot, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    @NonNull
    public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (ItemProductBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_product, null, false, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    public static ItemProductBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind uses the layout id to pick the binding class, so the view must have
        // been inflated from item_product.
        return (ItemProductBinding)bind((android.databinding.DataBindingComponent) component, view, R.layout.item_product);
    }
}
