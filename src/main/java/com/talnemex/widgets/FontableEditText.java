/*
 * EditText that applies the typeface returned by FontHelper.calculateTypeface for its XML
 * attributes and style, and keeps the default typeface when that call returns null.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talnemex.utils.FontHelper;

public class FontableEditText extends EditText {

	/**
	 * No attributes are passed here, so no custom typeface is applied.
	 */
	public FontableEditText(Context context) {
		super(context);
	}

	public FontableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = FontHelper.calculateTypeface(context, attrs, 0);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public FontableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Typeface typeface = FontHelper.calculateTypeface(context, attrs, defStyle);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
