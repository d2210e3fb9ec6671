/*
 * Binds the small_playback_control layout to a PlayerController model and stores no view fields,
 * only the Bindable model. An instance is created by inflating the layout with a static inflate
 * overload or by wrapping an existing view with bind, and every path supplies
 * R.layout.small_playback_control to the data binding library. setModel is abstract and left to
 * subclasses, and getModel reads the field back.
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
import com.talnemex.viewmodel.player.PlayerController;

public abstract class SmallPlaybackControlBinding extends ViewDataBinding {
    @Bindable
    protected PlayerController mModel;
    protected SmallPlaybackControlBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        // Root and local field count go straight to the base class; there are no view references
        // to store.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }
    public abstract void setModel(@Nullable PlayerController model);
    @Nullable
    public PlayerController getModel() {
        return mModel;
    }
    @NonNull
    public static SmallPlaybackControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Substitutes the default component, which is null if none was registered.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SmallPlaybackControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (SmallPlaybackControlBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.small_playback_control, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static SmallPlaybackControlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SmallPlaybackControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent, so the view is detached and attachToRoot is fixed to false.
        return (SmallPlaybackControlBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.small_playback_control, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static SmallPlaybackControlBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SmallPlaybackControlBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view has to come from small_playback_control, as that layout id is passed on
        // unchanged.
        return (SmallPlaybackControlBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.small_playback_control);
    }
}
