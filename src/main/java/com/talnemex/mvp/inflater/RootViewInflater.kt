package com.talnemex.mvp.inflater

import android.app.Activity
import android.view.View
import androidx.annotation.LayoutRes

/** Inflates the root view of a screen. */
interface RootViewInflater {
    fun inflateRootView(@LayoutRes layoutRes: Int): View
}

typealias ViewInflater = RootViewInflater

/** Sets the layout as the activity's content view and returns its root. */
open class ActivityViewInflater(private val activity: Activity) : RootViewInflater {
    override fun inflateRootView(layoutRes: Int): View =
        activity.layoutInflater.inflate(layoutRes, null, false).also { activity.setContentView(it) }
}
