package com.talnemex.mvp.view

import android.view.LayoutInflater
import android.view.View
import com.talnemex.mvp.inflater.RootViewInflater

/** Where a fragment's view contract gets its root view. */
interface ViewSource : RootViewInflater

/** Inflates the root view on request and hands it to the fragment on build(). */
class ViewBuilder(private val inflater: LayoutInflater) : ViewSource {
    private var root: View? = null

    override fun inflateRootView(layoutRes: Int): View =
        inflater.inflate(layoutRes, null, false).also { root = it }

    fun build(): View = root ?: View(inflater.context)
}
