/*
 * Binds a view to an activity-scoped presenter. It gets the MVP lifecycle for the key, registers
 * an observer that clears the view on destroy, and then attaches the view. The observer is in
 * place before the view is set, so every view attached here is detached when the activity is
 * destroyed.
 */
package com.talnemex.mvp.extensions

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.talnemex.mvp.IMvpPresenter
import com.talnemex.mvp.MvpLifecycle

private fun <TPresenter : IMvpPresenter<*>, TView> FragmentActivity.bindMvp(
        key: String = "presenterKey",
        createPresenter: () -> TPresenter,
        view: TView
): MvpLifecycle<TPresenter, TView> {
    val mvpLifecycle = MvpLifecycle.withActivityLifecycle<TPresenter, TView>(this, key, createPresenter = createPresenter)

    // Detaches the view from the presenter once the activity is destroyed
    val observer = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                mvpLifecycle.clearView()
                // Unregisters after the one destroy event, so the activity's lifecycle drops its
                // reference to this observer and the MVP lifecycle it captures.
                lifecycle.removeObserver(this)
            }
        }
    }
    lifecycle.addObserver(observer)

    mvpLifecycle.setView(view)
    return mvpLifecycle
}
