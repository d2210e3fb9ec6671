/*
 * Shows one series' details by observing a state stream while the view is attached. It keeps the
 * latest state so that playNextEpisode can act on it. Playing may first go through a child PIN
 * validator bound to the view's pinCodeValidator.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.SeriesDetails
import com.talnemex.v3.interactors.series.ObserveSeriesDetailsStateInteractor
import com.talnemex.v3.items.WatchAvailabilityState

class SeriesDetailsPresenter(
    val args: SeriesDetails.Args
) : MvpPresenter<SeriesDetails.View>(),
    SeriesDetails.Presenter {

    private val observeState = ObserveSeriesDetailsStateInteractor(args)
    /**
     * Null until the first emission; until then playNextEpisode does nothing.
     */
    private var lastState: SeriesDetails.State? = null

    private val pinCodeValidator =
        bindChildTo(PinCodeValidatorPresenter()) { it.pinCodeValidator }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
            observeState.toTask(onSuccess = {
                lastState = it
                view?.renderState(it)
            })
        )
    }

    override fun playNextEpisode() {
        // No next episode in the cached state means nothing happens.
        lastState?.nextEpisode?.let { nextEpisode ->
            val nextEpisodeAvailability = lastState?.nextEpisodeAvailability as? WatchAvailabilityState.ReadyToWatch
            // A PIN is asked only when the availability is ReadyToWatch with pinRequired true;
            // every other case goes straight to the player.
            if (nextEpisodeAvailability?.pinRequired == true) {
                pinCodeValidator.validatePin(onSuccess = {
                    view?.goToPlayer(nextEpisode.identity)
                })
            } else {
                view?.goToPlayer(nextEpisode.identity)
            }
        }
    }
}
