package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binds the portrait sign-in layout. It carries the same bound views and tags as the landscape one,
 * so the landscape binding serves it.
 */
public class ActivityPageSignInBindingImpl extends ActivityPageSignInBindingLandImpl {

    public ActivityPageSignInBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
