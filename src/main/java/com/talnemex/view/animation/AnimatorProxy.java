package com.talnemex.view.animation;

import android.view.View;

/**
 * Sets a view's animated properties; the platform's View setters do the work.
 */
public final class AnimatorProxy {

    private final View mView;

    private AnimatorProxy(View view) {
        mView = view;
    }

    public static AnimatorProxy wrap(View view) {
        return new AnimatorProxy(view);
    }

    public void setAlpha(float alpha) {
        mView.setAlpha(alpha);
    }
}
