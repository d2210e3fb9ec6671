/*
 * Keeps one ScreenState, and its setter pushes every assignment to the view. Each attach replays
 * the state and observes the bound cards from CardsManager. Each emission becomes CONTENT, and a
 * failure becomes OFFLINE or ERROR, depending on connectivity at that moment.
 */
package com.talnemex.v3.presenter

import com.talnemex.connectivity.ConnectionManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.MyCardsContract
import com.talnemex.v3.entities.CardsManager
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus

/** Lists the bound cards (GET /v1/payments/payment_methods.json) and removes the chosen one. */
class MyCardsPresenter : MvpPresenter<MyCardsContract.View>(), MyCardsContract.Presenter {

    private var state: ScreenState<List<CardItem>> = ScreenState(ScreenStatus.LOADING)
        set(value) {
            field = value
            withView { onStateChanged(value) }
        }

    override fun onViewAttached() {
        super.onViewAttached()
        withView { onStateChanged(state) }
        CardsManager.observeBoundCards().toTask(
            { state = ScreenState(if (ConnectionManager.isOffline()) ScreenStatus.OFFLINE else ScreenStatus.ERROR) },
            { cards -> state = ScreenState(ScreenStatus.CONTENT, cards) }
        ).runWhileViewAttached()
    }

    /**
     * A success sets no state here, so the screen shows LOADING until the observation started on
     * attach emits again; only a failure sets OFFLINE or ERROR.
     */
    override fun deleteCard(card: CardItem) {
        state = ScreenState(ScreenStatus.LOADING)
        CardsManager.deleteCard(card).toCompletableTask(
            { state = ScreenState(if (ConnectionManager.isOffline()) ScreenStatus.OFFLINE else ScreenStatus.ERROR) }
        ).runTask()
    }
}
