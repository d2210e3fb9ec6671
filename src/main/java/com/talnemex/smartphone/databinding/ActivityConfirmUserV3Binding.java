/*
 * Connects the confirm-user layout to a ConfirmUserBySmsScreenView model and exposes the layout's
 * toolbar. The static bind and inflate overloads pass either the default or a supplied binding
 * component to the library with R.layout.activity_confirm_user_v3, then cast the result to this
 * type. The model sits in the protected mModel field, which getModel reads directly. setModel is
 * abstract, so any storing of the value and refreshing of views happens in a subclass.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.smartphone.R;
import com.talnemex.v3.view.ConfirmUserBySmsScreenView;

public abstract class ActivityConfirmUserV3Binding extends ViewDataBinding {

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected ConfirmUserBySmsScreenView mModel;

  protected ActivityConfirmUserV3Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar) {
    super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  /**
   * Nullable by contract, so clearing the model with null is a valid call.
   */
  public abstract void setModel(@Nullable ConfirmUserBySmsScreenView model);

  @Nullable
  public ConfirmUserBySmsScreenView getModel() {
    return mModel;
  }

  public static ActivityConfirmUserV3Binding bind(@NonNull View view) {
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityConfirmUserV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityConfirmUserV3Binding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The Object component is cast to DataBindingComponent. A non-null argument of another type
    // throws ClassCastException before the layout lookup.
    return (ActivityConfirmUserV3Binding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_confirm_user_v3);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityConfirmUserV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates activity_confirm_user_v3 and returns its binding. When attachToRoot is true, the
    // views are added to root first.
    return (ActivityConfirmUserV3Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_confirm_user_v3, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
  }

  @NonNull
  public static ActivityConfirmUserV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityConfirmUserV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and attachToRoot false, so the inflated root stays detached and is not
    // laid out against any container.
    return (ActivityConfirmUserV3Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_confirm_user_v3, null, false, (android.databinding.DataBindingComponent) bindingComponent);
  }
}
