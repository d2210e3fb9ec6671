/*
 * TextView built on CompatTextView that applies the typeface returned by
 * FontHelper.calculateTypeface for its XML attributes and style. When that call returns null, the
 * default typeface is kept.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.internal.widget.CompatTextView;
import android.util.AttributeSet;

import com.talnemex.utils.FontHelper;

import java.util.HashMap;

public class FontableTextView extends CompatTextView {

	private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

	/**
	 * No attributes are passed here, so no custom typeface is applied.
	 */
	public FontableTextView(Context context) {
		super(context);
	}

	public FontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = FontHelper.calculateTypeface(context, attrs, 0);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Typeface typeface = FontHelper.calculateTypeface(context, attrs, defStyle);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
