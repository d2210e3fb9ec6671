package com.talnemex.androidtv.widget

import android.view.View

/**
 * Adapter to convert listener callback with lambda
 */
class RequestChildFocusFunctionAdapter(private val listener: (View?) -> Unit) : ExtendedConstraintLayout.OnRequestChildFocusListener {
    /**
     * Only child reaches the lambda, and the focused view is discarded.
     */
    override fun onChildFocusRequested(child: View?, focused: View?) = listener(child)
}
