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

fun View.setTransitionNameCompat(name: String) = androidx.core.view.ViewCompat.setTransitionName(this, name)

/** Sets the given paddings, keeping the others. */
fun View.setPaddings(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
    setPadding(left, top, right, bottom)

/** Sets the given margins of a view in a group with margins, keeping the others. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null,
                    marginStart: Int? = null, marginEnd: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { params.leftMargin = it }
    top?.let { params.topMargin = it }
    right?.let { params.rightMargin = it }
    bottom?.let { params.bottomMargin = it }
    marginStart?.let { params.marginStart = it }
    marginEnd?.let { params.marginEnd = it }
    layoutParams = params
}

val View.isLayoutRtl: Boolean
    get() = layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * Runs the action now if the view is laid out, else once after its next layout: posted, since a layout the action
 * asks for from inside the layout pass would be dropped.
 */
fun View.runOnLayout(action: () -> Unit) {
    if (isLaidOut && !isLayoutRequested) {
        action()
        return
    }
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
            v.removeOnLayoutChangeListener(this)
            v.post { action() }
        }
    })
}

/** Shows the text, or keeps the view's room empty (INVISIBLE) when the text is null. */
fun TextView.setInvisibleIfNull(text: CharSequence?) {
    this.text = text
    setInvisible(text == null)
}

fun View.hideKeyboard() {
    (context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
        .showSoftInput(this, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
}

/** Inflates the layout for this group without attaching it. */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)
