package com.talnemex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnemex.baselib.R;

/**
 * An image shown as a vertical level: progress 0..1 shows that share of the image from the
 * bottom. With reverse_progress it shows the rest (the top part), so a pair of bars stacked one
 * over the other (an empty icon and a full one) reads as one level.
 */
public class ImageProgressBar extends ImageView {
    private float mProgress = 1f;
    private boolean mReverse;

    public ImageProgressBar(Context context) {
        this(context, null);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageProgressBar, defStyle, 0);
            try {
                mReverse = array.getBoolean(R.styleable.ImageProgressBar_reverse_progress, false);
            } finally {
                array.recycle();
            }
        }
    }

    public float getProgress() {
        return mProgress;
    }

    /** Values outside 0..1 are clamped. */
    public void setProgress(float progress) {
        final float clamped = Math.max(0f, Math.min(1f, progress));
        if (clamped != mProgress) {
            mProgress = clamped;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int edge = height - Math.round(height * mProgress);
        final int saved = canvas.save();
        if (mReverse) {
            canvas.clipRect(0, 0, getWidth(), edge);
        } else {
            canvas.clipRect(0, edge, getWidth(), height);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
