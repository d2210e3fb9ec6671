package com.talnemex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text with a typeface from assets. A typeface that fails to load
 * leaves the text's own typeface.
 */
public class FontableSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public FontableSpan(Context ctx, String assetFont) {
        this.typeface = FontHelper.getTypeface(ctx, assetFont);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
