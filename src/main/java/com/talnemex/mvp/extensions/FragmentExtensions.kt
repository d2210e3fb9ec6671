/*
 * Fragment version of the binding: it passes the key and factory to the fragment-scoped MVP
 * lifecycle and sets no view itself.
 */
package com.talnemex.mvp.extensions

import androidx.fragment.app.Fragment

import com.talnemex.mvp.IMvpPresenter
import com.talnemex.mvp.MvpLifecycle

private fun <TPresenter : IMvpPresenter<*>, TView> Fragment.bindMvp(
        presenterKey: String,
        createPresenter: () -> TPresenter
): MvpLifecycle<TPresenter, TView> {
    return MvpLifecycle.withFragmentLifecycle(this, presenterKey, createPresenter)
}
