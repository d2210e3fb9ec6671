/*
 * Connects the sign-in layout to a SignInDefaultView model and keeps final references to its phone
 * and password fields, its toolbar and the vk button. Binding either wraps an existing view tree
 * or inflates R.layout.activity_page_sign_in. The short overloads substitute DataBindingUtil's
 * default component, and the deprecated overloads cast the supplied Object component before
 * calling the library. getModel reads the protected mModel field directly, while setModel is
 * abstract and left to a subclass.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.android.material.button.MaterialButton;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talnemex.smartphone.R;
import com.talnemex.v3.view.SignInDefaultView;

public abstract class ActivityPageSignInBinding extends ViewDataBinding {

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText phone;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialButton vk;

  @Bindable
  protected SignInDefaultView mModel;

  /**
   * A subclass passes in the four views already resolved from the layout. Each is stored once in a
   * final field.
   */
  protected ActivityPageSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText password, EditText phone, Toolbar toolbar, MaterialButton vk) {
    super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
    this.password = password;
    this.phone = phone;
    this.toolbar = toolbar;
    this.vk = vk;
  }

  /**
   * Accepts null, as the annotation allows, to detach the model from the views.
   */
  public abstract void setModel(@Nullable SignInDefaultView model);

  @Nullable
  public SignInDefaultView getModel() {
    return mModel;
  }

  public static ActivityPageSignInBinding bind(@NonNull View view) {
    // Falls back to the library default component, which is null when none has been installed.
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPageSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityPageSignInBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast to this type assumes the view was inflated from activity_page_sign_in. For a view
    // from another layout, the library does not return this binding.
    return (ActivityPageSignInBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.activity_page_sign_in);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityPageSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ActivityPageSignInBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_page_sign_in, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
  }

  @NonNull
  public static ActivityPageSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityPageSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent and attachToRoot false leave the inflated root detached. The caller must add
    // it to a container, for example through setContentView.
    return (ActivityPageSignInBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_page_sign_in, null, false, (android.databinding.DataBindingComponent) bindingComponent);
  }
}
