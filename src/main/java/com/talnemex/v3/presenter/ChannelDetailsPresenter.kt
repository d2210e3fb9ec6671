/*
 * Shows one channel's details and requires a PIN check before playback when the latest state asks
 * for one. When the view attaches, it subscribes to ObserveChannelDetailsByIdInteractor for
 * channelId. Each emitted state is cached in lastState and rendered. play() reads that cache to
 * decide whether to go through the child PinCodeValidatorPresenter before navigating. Adding and
 * removing favorites are sent to ChannelsFavoritesManager as tasks run through
 * runWhileViewAttached.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ChannelDetails
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.channels.ObserveChannelDetailsByIdInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WatchAvailabilityState

class ChannelDetailsPresenter(val channelId: String) : MvpPresenter<ChannelDetails.View>(), ChannelDetails.Presenter {
    /**
     * Stays null until the first state arrives, and play() treats null as needing no PIN.
     */
    private var lastState: ChannelDetails.State? = null

    private val pinCodeValidatorPresenter = bindChild(
        PinCodeValidatorPresenter()
    ) { getPinCodeValidator() }

    private val observeState = ObserveChannelDetailsByIdInteractor()

    override fun addToFavorites() {
        runWhileViewAttached(ChannelsFavoritesManager.addToFavorites(channelId).toTask())
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(observeState.toTask(channelId, onNext = {
            lastState = it
            view?.renderState(it)
        }))
    }

    override fun play() {
        // Only a ReadyToWatch availability carries pinRequired. Any other availability, or a null
        // state or availability, yields false and navigates directly.
        val isValidationRequired = lastState?.availability?.let {
            (it as? WatchAvailabilityState.ReadyToWatch)?.pinRequired
        } ?: false

        if (isValidationRequired) {
            // Navigation happens only inside the callback handed to validatePin.
            pinCodeValidatorPresenter.validatePin {
                view?.goToPlayer(ContentIdentity.channel(channelId))
            }
        } else {
            view?.goToPlayer(ContentIdentity.channel(channelId))
        }
    }

    override fun removeFromFavorites() {
        runWhileViewAttached(ChannelsFavoritesManager.removeFromFavorites(channelId).toTask())
    }
}
