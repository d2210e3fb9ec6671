/*
 * Keeps presenters across configuration changes in a map owned by a ViewModel scoped to an
 * activity or fragment. The first request for a key runs the factory, and later requests return
 * the stored instance. When the ViewModel is cleared, every stored presenter is destroyed and the
 * map is emptied. clearIf lets an activity drop matching presenters earlier.
 */
package com.talnemex.mvp.persistence

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.talnemex.mvp.IMvpPresenter

import java.util.HashMap

class PresentersPersistence {

    companion object {
        fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(activity: FragmentActivity, key: Any, createPresenter: () -> Presenter): Presenter {
            val provider = ViewModelProvider(activity)
            return getOrCreatePresenter(provider, key, createPresenter)
        }

        fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(fragment: Fragment, key: Any, createPresenter: () -> Presenter): Presenter {
            val provider = ViewModelProvider(fragment)
            return getOrCreatePresenter(provider, key, createPresenter)
        }

        /**
         * Both public overloads end here and differ only in the ViewModel scope, so a fragment
         * gets a separate map from its activity's map.
         */
        private fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(viewModelProvider: ViewModelProvider, key: Any, create: () -> Presenter): Presenter {
            val persistenceProviderViewModel = viewModelProvider.get(PersistenceProviderViewModel::class.java)
            val persistence = persistenceProviderViewModel.persistence
            return persistence.getOrCreatePresenter(key, create)
        }

        /** Destroys and drops the activity's kept presenters whose keys match. */
        fun clearIf(activity: FragmentActivity, predicate: (Any) -> Boolean) {
            val presenters = ViewModelProvider(activity).get(PersistenceProviderViewModel::class.java).persistence.presentersMap
            // filter builds a separate list, so removing entries does not change the key set while
            // it is being read.
            presenters.keys.filter(predicate).forEach { presenters.remove(it)?.destroy() }
        }
    }

    /** Keeps an activity's presenters across its configuration changes. */
    class PersistenceProviderViewModel : ViewModel() {
        val persistence = PresentersPersistence()

        override fun onCleared() = persistence.reset()
    }

    private val presentersMap = HashMap<Any, IMvpPresenter<*>>()

    /**
     * Keys are matched by equals and hashCode. If create throws, nothing is stored.
     */
    fun <Presenter: IMvpPresenter<*>> getOrCreatePresenter(key: Any, create: () -> Presenter) = presentersMap.getOrPut(key) {
        create()
    } as Presenter

    fun reset() {
        for (presenter in presentersMap.values)
            presenter.destroy()
        // Clearing after destroying means later requests build new presenters.
        presentersMap.clear()
    }
}
