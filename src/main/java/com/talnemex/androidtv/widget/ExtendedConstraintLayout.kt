/*
 * Lets callers take over focus search and watch child focus requests, through either the listener
 * interfaces or lambdas wrapped in adapters. Each kind holds one listener, so any setter replaces
 * the earlier listener of that kind.
 */
package com.talnemex.androidtv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

@Suppress("unused")
open class ExtendedConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private var focusSearchListener: OnFocusSearchListener? = null
    private var requestChildFocusListener: OnRequestChildFocusListener? = null


    override fun focusSearch(focused: View?, direction: Int): View? {
        return if (focusSearchListener != null) {
            // A null result from the listener falls back to the default search, so the listener
            // only needs to handle the cases it changes.
            focusSearchListener?.searchFocus(focused, direction) ?: super.focusSearch(focused, direction)
        } else super.focusSearch(focused, direction)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        // The listener runs after the default handling, so this layout has already recorded the
        // new focus.
        super.requestChildFocus(child, focused)
        requestChildFocusListener?.onChildFocusRequested(child, focused)
    }

    fun setOnFocusSearchListener(listener: OnFocusSearchListener) {
        focusSearchListener = listener
    }

    fun setOnRequestChildFocusListener(listener: OnRequestChildFocusListener) {
        requestChildFocusListener = listener
    }

    fun setOnFocusSearchFromChildInDirectionListener(listener: (View?, Int) -> View?) {
        focusSearchListener = FocusSearchFunctionAdapter(listener)
    }

    /**
     * The lambda receives only the child, not the focused view.
     */
    fun setOnRequestChildFocusListener(listener: (View?) -> Unit) {
        requestChildFocusListener = RequestChildFocusFunctionAdapter(listener)
    }


    interface OnFocusSearchListener {
        fun searchFocus(v: View?, direction: Int): View?
    }


    interface OnRequestChildFocusListener {
        fun onChildFocusRequested(child: View?, focused: View?)
    }
}
