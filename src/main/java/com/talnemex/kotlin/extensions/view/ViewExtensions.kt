package com.talnemex.kotlin.extensions.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.LayoutRes

/** VISIBLE when true, GONE when false. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** INVISIBLE when true, VISIBLE when false. */
fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

/** True when VISIBLE; setting false makes the view GONE. */
@set:JvmName("assignVisible")
var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisible(value)

/** True when VISIBLE; setting false makes the view GONE. */
@set:JvmName("assignIsVisible")
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisible(value)

/** True when INVISIBLE; setting false makes the view VISIBLE. */
@set:JvmName("assignInvisible")
var View.invisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) = setInvisible(value)

/** Shows the text, or hides the view when the text is null or empty. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    setVisible(!text.isNullOrEmpty())
}

val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

/** Inflates the layout into this group and returns the inflated view. */
fun ViewGroup.inflateAndAttach(@LayoutRes layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false).also { addView(it) }

/** Runs the action on the next global layout only. */
fun View.runOnceWhenGlobalLayoutChanged(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

/** Calls the listener with the new text after each change. */
fun TextView.addOnTextChangedListener(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = listener(s?.toString() ?: "")
    })
}
