/*
 * Shows one view and hides another while loading, then reverses both; either view may be null and
 * is then skipped.
 */
package com.talnemex.v3.view

import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.v3.contract.CanIndicateLoading

class CanIndicateLoadingImpl(
        private val showWhileLoading: View?,
        private val hideWhileLoading: View? = null
) : CanIndicateLoading {
    init {
        // Swallow touches so nothing underneath the loading view reacts
        showWhileLoading?.setOnTouchListener { _, _ -> true }
    }

    override fun showLoading() {
        showWhileLoading?.setVisible(true)
        hideWhileLoading?.setVisible(false)
    }

    override fun hideLoading() {
        showWhileLoading?.setVisible(false)
        hideWhileLoading?.setVisible(true)
    }
}
