package com.talnemex.mvp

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
}
