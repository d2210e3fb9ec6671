/*
 * Loads typefaces from asset paths and caches them in a static map keyed by path, so each font
 * file is read once per process. calculateTypeface gets the path from a view's styled attributes,
 * and spanWithTypeface applies a named font to a whole text.
 */
package com.talnemex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.talnemex.baselib.R;

import java.util.HashMap;

public class FontHelper {
    private static final String TAG = FontHelper.class.getName();
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public static Typeface calculateTypeface(Context ctx, AttributeSet attrs, int defStyle) {
		final TypedArray array = ctx.obtainStyledAttributes(attrs,
				R.styleable.FontableTextView, defStyle,
				R.style.FontableTextViewDefaultStyle);
		try {
			String asset = array.getString(R.styleable.FontableTextView_text_font_asset);
            return getTypeface(ctx, asset);
		} finally {
			// The TypedArray is recycled even when loading the typeface throws.
			array.recycle();
		}
	}

    public static Typeface getTypeface(Context ctx, String asset) {
        Typeface typeface = null;
        if (asset != null) {
            typeface = sTypefaces.get(asset);
            // A failed load is logged and not cached, so this call returns null and the load is
            // tried again on the next call; a null asset returns null without touching the cache.
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ctx.getResources().getAssets(), asset);
                    sTypefaces.put(asset, typeface);
                } catch (Exception e) {
                    LogTv.e(TAG, e);
                }
            }
        }
        return typeface;
    }

    public static CharSequence spanWithTypeface(Context ctx, CharSequence text, String assetFont) {
        // Null or empty text is returned unchanged.
        if (!TextUtils.isEmpty(text)) {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new FontableSpan(ctx, assetFont), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else {
            return text;
        }
    }
}
