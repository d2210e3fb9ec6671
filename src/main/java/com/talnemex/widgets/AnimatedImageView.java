/*
 * Shows bitmaps with an entrance effect when the theme declares an animation. The first bitmap is
 * set directly and plays that view animation. Each later bitmap cross-fades from the current
 * drawable through a TransitionDrawable, and a delayed runnable then swaps in the plain new
 * bitmap. A BitmapShader built from the latest bitmap is kept on mBitmapPaint, cleared while a
 * cross-fade runs and restored once it ends. Without a loaded animation, or for a null bitmap, the
 * bitmap is set at once with no effect.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talnemex.baselib.R;

public class AnimatedImageView extends ImageView {

    /**
     * Cross-fade length in milliseconds; the finishing runnable is posted 50 ms later, at 250 ms,
     * so the transition has completed before it is replaced.
     */
    public static final int CROSS_FADE_DURATION = 200;
    protected final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    protected BitmapShader mBitmapShader;
    protected Animation mAnimation;
    protected int mAlphaValue = 255;
    /**
     * Target drawable of a running cross-fade; it is non-null only between starting a transition
     * and mFinishFadeRunnable (or the no-animation branch) clearing it.
     */
    private BitmapDrawable mTemporaryDrawable;

    /**
     * This constructor skips init, so mAnimation stays null and every bitmap is set without any
     * effect.
     */
    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AnimatedImageView,
                0, 0);

        // A result of 0 means the attribute is absent, which leaves mAnimation null.
        int animRes = a.getResourceId(R.styleable.AnimatedImageView_animation, 0);
        a.recycle();

        if (animRes != 0) {
            mAnimation = AnimationUtils.loadAnimation(getContext(), animRes);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Cancels a pending finish so that an earlier cross-fade cannot swap in its older bitmap
        // after this call.
        removeCallbacks(mFinishFadeRunnable);
        if (bm != null && mAnimation != null) {
            Drawable drawable = getDrawable();
            mBitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // With no current drawable there is nothing to fade from, so the bitmap is shown
            // directly and the view animation plays instead.
            if (drawable == null) {
                super.setImageBitmap(bm);
                mBitmapPaint.setShader(mBitmapShader);
                mTemporaryDrawable = null;
                animateFade();
            } else {
                mBitmapPaint.setShader(null);
                // If a fade is still running, its target is set first so the new transition starts
                // from the last image instead of from a TransitionDrawable.
                if (mTemporaryDrawable != null) {
                    super.setImageDrawable(mTemporaryDrawable);
                }
                Drawable firstLayerDrawable = getDrawable();
                mTemporaryDrawable = new BitmapDrawable(getResources(), bm);
                TransitionDrawable trDrawable = new TransitionDrawable(new Drawable[]{firstLayerDrawable, mTemporaryDrawable});
                super.setImageDrawable(trDrawable);
                trDrawable.startTransition(CROSS_FADE_DURATION);
                postDelayed(mFinishFadeRunnable, CROSS_FADE_DURATION + 50);
            }
        } else {
            super.setImageBitmap(bm);
            if (bm == null) {
                mBitmapShader = null;
            } else {
                mBitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
            }
            mBitmapPaint.setShader(mBitmapShader);
            mTemporaryDrawable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFinishFadeRunnable.run();
    }

    @Override
    public void setAlpha(int alpha) {
        mBitmapPaint.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    protected void animateFade() {
        if (mAnimation != null && getVisibility() == VISIBLE) {
            startAnimation(mAnimation);
        }
    }

    private Runnable mFinishFadeRunnable = new Runnable() {
        @Override
        public void run() {
            Drawable drawable = getDrawable();
            // The finish only acts while a transition is shown and a target is pending; otherwise
            // it does nothing, so running it again, as on detach, is harmless.
            if (drawable != null && (drawable instanceof TransitionDrawable) && mTemporaryDrawable != null) {

                setImageDrawable(mTemporaryDrawable);
                mBitmapPaint.setShader(mBitmapShader);
                mTemporaryDrawable = null;
            }
        }
    };

}
