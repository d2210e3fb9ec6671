/*
 * Holds typed references to the three views of fragment_single_collection that have ids: the
 * loading ProgressBar, the offline TextView and the ExtendedRecyclerView. inflate inflates the
 * layout and passes the view to bind. bind builds SingleCollectionBindingImpl with the default
 * DataBindingComponent, and that class finds the views and hands them to this constructor. Callers
 * only read the fields; there is nothing to set.
 */
package com.talnemex.leanback.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnemex.androidtv.widget.ExtendedRecyclerView;
import com.talnemex.leanback.R;

/**
 * Binding for fragment_single_collection: its list, loading indicator and offline label. The
 * layout has no variables. The leanback layouts are not known to the app's DataBinderMapper, so
 * inflate and bind make the binding themselves.
 */
public abstract class SingleCollectionBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar singleCollectionLoading;

    @NonNull
    public final TextView singleCollectionOffline;

    @NonNull
    public final ExtendedRecyclerView singleCollectionRecycler;

    protected SingleCollectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ProgressBar singleCollectionLoading, TextView singleCollectionOffline,
        ExtendedRecyclerView singleCollectionRecycler) {
        // _localFieldCount is 0 here because there are no observable fields to watch.
        super((DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.singleCollectionLoading = singleCollectionLoading;
        this.singleCollectionOffline = singleCollectionOffline;
        this.singleCollectionRecycler = singleCollectionRecycler;
    }

    @NonNull
    public static SingleCollectionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.fragment_single_collection, root, attachToRoot));
    }

    @NonNull
    public static SingleCollectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the layout's root layout_ attributes are not applied until the view is
        // added to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SingleCollectionBinding bind(@NonNull View view) {
        // Each call makes a new binding for the given view.
        return new SingleCollectionBindingImpl(DataBindingUtil.getDefaultComponent(), view);
    }
}
