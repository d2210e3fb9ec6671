/*
 * Provides data-binding adapters for a two-way "twoWayText" attribute on EditText and for an
 * "onLostFocus" listener attribute. The setter skips writes that would not change the field, so a
 * value that comes back from the getter does not reset the text and cursor. The getter is read
 * whenever android:textAttrChanged fires.
 */
package com.talnemex.utils.binding;

import android.databinding.BindingAdapter;
import android.databinding.InverseBindingAdapter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextBindingAdapter {

    @InverseBindingAdapter(attribute = "twoWayText", event ="android:textAttrChanged")
    public static String getTextString(EditText view) {
        return view.getText().toString();
    }

    @BindingAdapter("twoWayText")
    public static void setText(EditText view, CharSequence text) {
        final CharSequence oldText = view.getText();
        // Covers the same instance, and null against an empty field. Null against non-empty text
        // falls through and clears the field.
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Spanned text is compared with equals so that a change in spans alone still triggers
        // setText; plain text compares by characters only.
        if (text instanceof Spanned) {
            if (text.equals(oldText)) {
                return; // No change in the spans, so don't set anything.
            }
        } else if (TextUtils.equals(text, oldText)) {
            return; // No change in the text, so don't set anything.
        }
        view.setText(text);
        if (text != null) {
            // Moves the cursor after the last character of the new text; skipped for null.
            view.setSelection(view.getText().length());
        }
    }

    @BindingAdapter(value = {"onLostFocus"})
    public static void setTextWatcher(final TextView view, final OnLostFocus listener) {
        // Replaces any focus listener already set on the view, and calls the listener only when
        // focus is lost.
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                listener.onLostFocus();
            }
        });
    }

    public interface OnLostFocus {
        void onLostFocus();
    }
}
