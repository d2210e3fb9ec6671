/*
 * Holds typed references to the views of the player_bandwidth_list layout: a RecyclerView, its
 * FrameLayout container, a BandwidthProgress widget and a LinearLayout. It declares no Bindable
 * variable and no setter, so callers use it only to reach these views after inflating the layout
 * or binding an existing view hierarchy. Every factory method ends in the data binding library
 * with R.layout.player_bandwidth_list.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talnemex.smartphone.R;
import com.talnemex.widgets.BandwidthProgress;

public abstract class PlayerBandwidthListBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView bandwithList;
    @NonNull
    public final FrameLayout bandwithListContainer;
    @NonNull
    public final BandwidthProgress bandwithTriangleProgress;
    @NonNull
    public final LinearLayout triangleLayout;
    protected PlayerBandwidthListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView bandwithList, FrameLayout bandwithListContainer,
        BandwidthProgress bandwithTriangleProgress, LinearLayout triangleLayout) {
        // The cast lets callers pass the component as a plain Object; anything other than null or
        // a DataBindingComponent throws ClassCastException here.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.bandwithList = bandwithList;
        this.bandwithListContainer = bandwithListContainer;
        this.bandwithTriangleProgress = bandwithTriangleProgress;
        this.triangleLayout = triangleLayout;
    }
    @NonNull
    public static PlayerBandwidthListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default component, which may be null if none has been registered.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerBandwidthListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (PlayerBandwidthListBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_bandwidth_list, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static PlayerBandwidthListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerBandwidthListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passing a null root with false leaves the inflated view detached from any parent.
        return (PlayerBandwidthListBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_bandwidth_list, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static PlayerBandwidthListBinding bind(@NonNull View view) {
        // The view has to be the root of a hierarchy inflated from player_bandwidth_list, since
        // the layout id passed on is fixed.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PlayerBandwidthListBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (PlayerBandwidthListBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.player_bandwidth_list);
    }
}
