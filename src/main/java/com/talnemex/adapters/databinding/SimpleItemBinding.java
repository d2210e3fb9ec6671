/*
 * Declares the data-binding class for the simple_item layout, which exposes a bindable handler and
 * model to that layout. The static inflate overloads create a new view from the layout, and the
 * bind overloads attach to a view that already exists. Overloads without a component pass
 * DataBindingUtil's default component to their counterparts that take one. A concrete subclass
 * implements the setters and pushes the values into the views.
 */
package com.talnemex.adapters.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.adapters.R;
import com.talnemex.adapters.SimpleHandler;
import com.talnemex.adapters.SimpleModel;

public abstract class SimpleItemBinding extends ViewDataBinding {
  /**
   * Read by the layout's expressions; the concrete setter stores it here.
   */
  @Bindable
  protected SimpleHandler mHandler;
  @Bindable
  protected SimpleModel mModel;

  protected SimpleItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implemented by the concrete subclass, which stores the value and triggers a rebind; null
   * clears the handler.
   */
  public abstract void setHandler(@Nullable SimpleHandler handler);

  @Nullable
  public SimpleHandler getHandler() {
    return mHandler;
  }

  public abstract void setModel(@Nullable SimpleModel model);

  @Nullable
  public SimpleModel getModel() {
    return mModel;
  }

  @NonNull
  public static SimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Always inflates R.layout.simple_item; when attachToRoot is true the new view is added to
    // root.
    return android.databinding.DataBindingUtil.<SimpleItemBinding>inflate(inflater, R.layout.simple_item, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
  }

  @NonNull
  public static SimpleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and false, so the view is detached and gets no parent layout params.
    return android.databinding.DataBindingUtil.<SimpleItemBinding>inflate(inflater, R.layout.simple_item, null, false, (android.databinding.DataBindingComponent) bindingComponent);
  }

  public static SimpleItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SimpleItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Reuses a view already inflated from simple_item instead of inflating a new one.
    return (SimpleItemBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.simple_item);
  }
}
