/*
 * Shows the state of the match given by matchId while a view is attached and keeps the latest
 * state for play decisions. Play goes straight to the player, or first through the child pin-code
 * validator when the cached availability is ReadyToWatch with pinRequired set.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.MatchDetails
import com.talnemex.v3.interactors.matches.ObserveMatchDetailsStateInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WatchAvailabilityState

class MatchDetailsPresenter(private val matchId: String) : MvpPresenter<MatchDetails.View>(), MatchDetails.Presenter {

    private var lastState: MatchDetails.State? = null
    private val pinCodeValidatorPresenter = bindChild(PinCodeValidatorPresenter()) { pinCodeValidator }
    private val observeState = ObserveMatchDetailsStateInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(
                observeState.toTask(matchId) {
                    lastState = it
                    view?.renderState(it)
                }
        )
    }

    override fun play() {
        // When no state has arrived yet, or the availability is of another kind, no pin is
        // required.
        val pinRequired = (lastState?.availability as? WatchAvailabilityState.ReadyToWatch)?.pinRequired
                ?: false
        if (pinRequired) {
            pinCodeValidatorPresenter.validatePin {
                view?.goToPlayer(ContentIdentity.match(matchId))
            }
        } else {
            view?.goToPlayer(ContentIdentity.match(matchId))
        }
    }
}
