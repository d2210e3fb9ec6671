/*
 * Holds final references to the views of the change-password layout and supplies static entry
 * points that either wrap an existing view tree or inflate that layout, returning this abstract
 * type. The short overloads of bind and inflate fill in the library's default binding component.
 * They then delegate to deprecated overloads that take the component as Object, cast it, and call
 * the data-binding library with R.layout.activity_change_password. The protected constructor is
 * reached only through a subclass, which passes in the seven views and the root. The views are
 * stored once and cannot be reassigned.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talnemex.smartphone.R;

public abstract class ActivityChangePasswordBinding extends ViewDataBinding {

  @NonNull
  public final Button changePassword;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextInputLayout newPassword;

  @NonNull
  public final TextInputLayout oldPassword;

  @NonNull
  public final FrameLayout passwordChanged;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final Toolbar toolbar;

  protected ActivityChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button changePassword, FrameLayout loading, TextInputLayout newPassword,
      TextInputLayout oldPassword, FrameLayout passwordChanged, LinearLayout rootContainer,
      Toolbar toolbar) {
    // The component arrives as Object and is cast before the superclass sees it. A null passes the
    // cast, but a non-null object of another type throws ClassCastException before any view field
    // is set.
    super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    this.changePassword = changePassword;
    this.loading = loading;
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    this.passwordChanged = passwordChanged;
    this.rootContainer = rootContainer;
    this.toolbar = toolbar;
  }

  public static ActivityChangePasswordBinding bind(@NonNull View view) {
    // DataBindingUtil.getDefaultComponent returns null when no default was installed, and that
    // null flows through the cast in the deprecated overload without error.
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityChangePasswordBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // ViewDataBinding's protected bind resolves the binding for view by this layout id. The cast
    // to this type succeeds only when the library returns a binding made for
    // activity_change_password.
    return (ActivityChangePasswordBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_change_password);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates the layout and binds it in one call. When attachToRoot is true, the new views are
    // added to root before the binding is returned.
    return (ActivityChangePasswordBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_change_password, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Equivalent to the four-argument inflate with a null parent and attachToRoot false. The
    // returned root is therefore detached, and the root element's XML layout parameters are not
    // applied by LayoutInflater.
    return (ActivityChangePasswordBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_change_password, null, false, (android.databinding.DataBindingComponent) bindingComponent);
  }
}
