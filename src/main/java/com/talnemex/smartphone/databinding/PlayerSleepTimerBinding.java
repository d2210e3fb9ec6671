/*
 * Connects the player_sleep_timer layout to a PlayerController model without exposing any of its
 * views as fields, so callers reach the layout only through its root and the model. Instances come
 * from the static inflate overloads or from bind on an existing view, each passing
 * R.layout.player_sleep_timer to the data binding library, and the controller is set through the
 * abstract setModel.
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

public abstract class PlayerSleepTimerBinding extends ViewDataBinding {
    @Bindable
    protected PlayerController mModel;
    protected PlayerSleepTimerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        // No view arguments follow the local field count, since this class keeps no view
        // references of its own.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    }
    public abstract void setModel(@Nullable PlayerController model);
    @Nullable
    public PlayerController getModel() {
        // Returns the stored controller; null while mModel is unassigned.
        return mModel;
    }
    @NonNull
    public static PlayerSleepTimerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerSleepTimerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // A non-null root with attachToRoot true adds the inflated view to root; otherwise root at
        // most supplies layout parameters.
        return (PlayerSleepTimerBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_sleep_timer, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static PlayerSleepTimerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerSleepTimerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (PlayerSleepTimerBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_sleep_timer, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static PlayerSleepTimerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PlayerSleepTimerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Casting the Object component fails with ClassCastException unless it is null or a
        // DataBindingComponent.
        return (PlayerSleepTimerBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.player_sleep_timer);
    }
}
