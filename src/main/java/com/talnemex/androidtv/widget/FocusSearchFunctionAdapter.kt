package com.talnemex.androidtv.widget

import android.view.View

/**
 * Adapter to convert listener callback with lambda
 */
class FocusSearchFunctionAdapter(private val listener: (View?, Int) -> View?) : ExtendedConstraintLayout.OnFocusSearchListener {
    /**
     * Returning null lets the layout fall back to its default search.
     */
    override fun searchFocus(v: View?, direction: Int): View? = listener(v, direction)
}
