/*
 * Gives typed access to the binding for the item_text_v4 layout, with one bindable TextItem model
 * that a concrete subclass stores through the abstract setModel. Static factories inflate the
 * layout or attach to an existing view. The short overloads add DataBindingUtil's default
 * component and delegate to the deprecated overloads.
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
import com.talnemex.v3.items.TextItem;

public abstract class ItemTextV4Binding extends ViewDataBinding {
    /**
     * Stays null until setModel runs; getModel returns whatever was last stored.
     */
    @Bindable
    protected TextItem mModel;

    protected ItemTextV4Binding(Object _bindingComponent, View _root, int _localFieldCount) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }

    public abstract void setModel(@Nullable TextItem model);

    @Nullable
    public TextItem getModel() {
        return mModel;
    }

    @NonNull
    public static ItemTextV4Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // A null root makes attachToRoot have no effect, and the caller must then add the returned
        // root to a container itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemTextV4Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemTextV4Binding bind(@NonNull View view) {
        // The view must come from item_text_v4, because bind relies on the layout id to pick the
        // binding class.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemTextV4Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemTextV4Binding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_text_v4, root, attachToRoot, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    @NonNull
    public static ItemTextV4Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates detached, with no parent, so layout params from a container are not applied to
        // the root.
        return (ItemTextV4Binding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_text_v4, null, false, (android.databinding.DataBindingComponent) component);
    }

    @Deprecated
    public static ItemTextV4Binding bind(@NonNull View view, @Nullable Object component) {
        return (ItemTextV4Binding)bind((android.databinding.DataBindingComponent) component, view, R.layout.item_text_v4);
    }
}
