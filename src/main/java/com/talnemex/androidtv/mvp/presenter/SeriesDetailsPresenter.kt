/*
 * Presenter for a series details screen. A loader built from the args emits SeriesDetailsState
 * updates, and each one is cached in details and sent to the view. The cached copy drives episode
 * playback, favorite toggles and analytics. Favorite changes go to the repository first and update
 * the loader's flag only on completion, while playback can be gated by a child PIN validator bound
 * to the view's pinCodeView.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.analytics.ResourceType
import com.talnemex.analytics.AnalyticsEvents
import com.talnemex.libcommonutils.AnalyticsSender
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.v3.contract.SeriesDetailsArgs
import com.talnemex.v3.contract.SeriesDetailsPresenterContract
import com.talnemex.v3.contract.SeriesDetailsState
import com.talnemex.v3.contract.SeriesDetailsViewContract
import com.talnemex.v3.entities.FavoritesRepository
import com.talnemex.v3.interactors.series.SeriesDetailsLoader
import com.talnemex.v3.items.WatchAvailabilityState as Availability
import com.talnemex.v3.presenter.PinCodeValidatorPresenter

class SeriesDetailsPresenter(
    private val args: SeriesDetailsArgs
) : MvpPresenter<SeriesDetailsViewContract>(), SeriesDetailsPresenterContract {
    /**
     * Null until the loader's first emission, so every action below does nothing before then.
     */
    private var details: SeriesDetailsState? = null
    private val detailsLoader = SeriesDetailsLoader(
        args
    )
    private val pinCodeValidator = bindChild(
        PinCodeValidatorPresenter()
    ) { pinCodeView }

    private fun trackFavoriteChange(isFavorite: Boolean) {
        AnalyticsSender.send(
            AnalyticsEvents.favoriteChanged(
                ResourceType.SERIES,
                details?.details?.info?.name ?: "",
                isFavorite
            )
        )
    }

    override fun playNext() {
        details?.currentEpisode?.let { episode ->
            if ((details?.availability as? Availability.ReadyToWatch)?.pinRequired == true) {
                pinCodeValidator.validatePin(onSuccess = {
                    view?.playEpisode(episode)
                })
            } else {
                view?.playEpisode(episode)
            }
        }
    }

    override fun addToFavorites() {
        details?.details?.identity?.let { ident ->
            trackFavoriteChange(true)
            // The analytics event is sent before this request runs, so it does not depend on the
            // outcome, and the loader's favorite flag changes only once the add completes.
            runTask(
                FavoritesRepository.add(ident).toCompletableTask(onComplete = { detailsLoader.setFavorite(true) })
            )
        }
    }

    override fun removeFromFavorites() {
        details?.details?.identity?.let { ident ->
            trackFavoriteChange(false)
            runTask(
                FavoritesRepository.remove(ident).toCompletableTask(onComplete = { detailsLoader.setFavorite(false) })
            )
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runTask(detailsLoader.toStateTask {
            details = it
            view?.showDetails(it)
        })
    }
}
