package com.talnemex.mvp.persistence

import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import com.talnemex.mvp.IMvpPresenter

import java.util.HashMap

class PresentersPersistence {

    companion object {
        fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(activity: FragmentActivity, key: String, createPresenter: () -> Presenter): Presenter {
            val provider = ViewModelProviders.of(activity)
            return getOrCreatePresenter(provider, key, createPresenter)
        }

        fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(fragment: Fragment, key: String, createPresenter: () -> Presenter): Presenter {
            val provider = ViewModelProviders.of(fragment)
            return getOrCreatePresenter(provider, key, createPresenter)
        }

        private fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(viewModelProvider: ViewModelProvider, key: String, create: () -> Presenter): Presenter {
            // The view model outlives configuration changes, so presenters held in it survive
            // activity recreation.
            val persistenceProviderViewModel = viewModelProvider.get(PersistenceProviderViewModel::class.java)
            val persistence = persistenceProviderViewModel.persistence
            return persistence.getOrCreatePresenter(key, create)
        }
    }

    private val presentersMap = HashMap<String, IMvpPresenter<*>>()

    /**
     * The cast is unchecked, so each key must stay with one presenter type; create runs only when
     * the key is absent.
     */
    fun <Presenter: IMvpPresenter<*>> getOrCreatePresenter(key: String, create: () -> Presenter) = presentersMap.getOrPut(key) {
        create()
    } as Presenter

    /**
     * Destroys every stored presenter, then empties the map so later lookups create new ones.
     */
    fun reset() {
        for (presenter in presentersMap.values)
            presenter.destroy()
        presentersMap.clear()
    }
}
