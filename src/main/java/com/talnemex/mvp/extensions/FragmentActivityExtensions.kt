package com.talnemex.mvp.extensions

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.support.v4.app.FragmentActivity

import com.talnemex.mvp.IMvpPresenter
import com.talnemex.mvp.MvpLifecycle

private fun <TPresenter : IMvpPresenter<*>, TView> FragmentActivity.bindMvp(
        key: String = "presenterKey",
        createPresenter: () -> TPresenter,
        view: TView
): MvpLifecycle<TPresenter, TView> {
    val mvpLifecycle = MvpLifecycle.withActivityLifecycle(this, key, createPresenter)

    // Detaches the view from the presenter once the activity is destroyed
    val observer = object : GenericLifecycleObserver {
        override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event?) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                mvpLifecycle.onViewDestroyed()
                // Removing itself on ON_DESTROY means the observer runs its cleanup once.
                lifecycle.removeObserver(this)
            }
        }
    }
    lifecycle.addObserver(observer)

    // The view is attached only after the destroy observer is registered, so detaching cannot be
    // missed.
    mvpLifecycle.onViewCreated(view)
    return mvpLifecycle
}
