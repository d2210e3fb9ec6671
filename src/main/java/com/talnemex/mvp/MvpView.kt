package com.talnemex.mvp

import android.content.Context
import android.content.res.Resources

/**
 * Base of view contracts: holds the attached presenter, null while none is attached.
 */
open class MvpView<out Presenter> : PresenterAware<@UnsafeVariance Presenter>, Detachable {
    override var presenter: @UnsafeVariance Presenter? = null
        set(value) {
            val old = field
            field = value
            if (old == null && value != null) {
                onPresenterAttached()
                updateView()
                onStart()
            } else if (old != null && value == null) {
                onStop()
                onPresenterDetached()
            }
        }

    override fun detach() {
        presenter = null
    }

    open fun onPresenterAttached() {}

    open fun onPresenterDetached() {}

    open fun onStart() {}

    open fun onStop() {}

    /** Redraws what the view shows on its own; called each time a presenter attaches. */
    open fun updateView() {}

    /** The process Application, looked up on first use, so views need no Context passed in. */
    open val context: Context by lazy {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }

    open val resources: Resources
        get() = context.resources
}
