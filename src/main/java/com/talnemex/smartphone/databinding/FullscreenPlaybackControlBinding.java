/*
 * Binds the fullscreen_playback_control layout, exposing a TextView for a live timeline message
 * and a LinearLayout holding playback controls. It carries a PlayerController as its model.
 * Callers inflate or bind through overloads. Those without a component add DataBindingUtil's
 * default one and forward to deprecated overloads, which pass the layout id and cast the result.
 * setModel is abstract and implemented by a concrete subclass, and getModel reads the stored
 * field.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnemex.smartphone.R;
import com.talnemex.viewmodel.player.PlayerController;

public abstract class FullscreenPlaybackControlBinding extends ViewDataBinding {

    @NonNull
    public final TextView liveTimelineMessage;

    @NonNull
    public final LinearLayout playbackControls;

    @Bindable
    protected PlayerController mModel;

    /**
     * Views are taken by position, the TextView first and then the LinearLayout. A non-null
     * component of the wrong type throws ClassCastException in the cast to DataBindingComponent.
     */
    protected FullscreenPlaybackControlBinding(Object _bindingComponent, View _root,
        int _localFieldCount, TextView liveTimelineMessage, LinearLayout playbackControls) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.liveTimelineMessage = liveTimelineMessage;
        this.playbackControls = playbackControls;
    }

    public abstract void setModel(@Nullable PlayerController model);

    @Nullable
    public PlayerController getModel() {
        return mModel;
    }

    @NonNull
    public static FullscreenPlaybackControlBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component and lets the four-argument overload inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FullscreenPlaybackControlBinding inflate(@NonNull LayoutInflater inflater) {
        // Leads to inflation with a null root and attachToRoot false, so the returned view has no
        // parent yet.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FullscreenPlaybackControlBinding bind(@NonNull View view) {
        // Wraps an existing view tree inflated from fullscreen_playback_control instead of
        // inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FullscreenPlaybackControlBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // The cast relies on DataBindingUtil returning the binding class tied to this layout id; a
        // null component is valid here.
        return (FullscreenPlaybackControlBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fullscreen_playback_control, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static FullscreenPlaybackControlBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (FullscreenPlaybackControlBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fullscreen_playback_control, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static FullscreenPlaybackControlBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (FullscreenPlaybackControlBinding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.fullscreen_playback_control);
    }
}
