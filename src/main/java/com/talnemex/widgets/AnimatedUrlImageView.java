/*
 * Replays a theme-declared view animation on top of UrlImageView. The animation runs each time a
 * drawable is set while the view is visible, and again each time onVisibilityChanged reports
 * VISIBLE. If no animation resource is declared, or the context-only constructor is used, it
 * behaves like its parent.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talnemex.baselib.R;

public class AnimatedUrlImageView extends UrlImageView {
    private Animation mAnimation;

    public AnimatedUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AnimatedUrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedUrlImageView(Context context) {
        // This constructor skips init, so no animation is loaded.
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AnimatedUrlImageView,
                0, 0);

        // A result of 0 means the attribute is absent.
        int animRes = a.getResourceId(R.styleable.AnimatedUrlImageView_image_animation, 0);
        a.recycle();

        if (animRes != 0) {
            mAnimation = AnimationUtils.loadAnimation(getContext(), animRes);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Super runs first so the animation plays over the newly set drawable.
        super.setImageDrawable(drawable);

        if (getVisibility() == VISIBLE && mAnimation != null) {
            startAnimation(mAnimation);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The reported visibility may belong to this view or to an ancestor.
        if (visibility == VISIBLE && mAnimation != null) {
            startAnimation(mAnimation);
        }
    }
}
