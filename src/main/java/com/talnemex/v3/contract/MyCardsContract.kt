package com.talnemex.v3.contract

import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.ScreenState

/** The cards bound to the account, each of which can be removed. */
object MyCardsContract {
    interface View {
        fun onStateChanged(state: ScreenState<List<CardItem>>)
    }

    interface Presenter {
        fun deleteCard(card: CardItem)
    }
}
