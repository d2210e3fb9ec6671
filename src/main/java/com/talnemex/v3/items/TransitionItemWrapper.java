/*
 * Pairs an item with a transition Bundle. ItemClickHandlers unwraps it and dispatches the inner
 * item with that bundle.
 */
package com.talnemex.v3.items;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class TransitionItemWrapper<T> {

    public static final String SHARED_ELEMENT_NAME = "shared_element";

    private final T mItem;
    private final Bundle mTransitionBundle;

    public TransitionItemWrapper(@NonNull T item, @Nullable Activity activity, @Nullable View viewForTransition) {
        mItem = item;
        // The activity and view arguments are not used, so getTransitionBundle returns null for
        // every instance.
        mTransitionBundle = null;
    }

    @NonNull
    public T getItem() {
        return mItem;
    }

    public Bundle getTransitionBundle() {
        return mTransitionBundle;
    }

    public interface WithTransitionView {
        View getTransitionView();
    }

}
