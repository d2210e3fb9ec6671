/*
 * Shows the user's bound payment cards on a guided screen, driven entirely by presenter state.
 * onStateChanged turns each state into a new action list: one action per card carrying its
 * CardItem, or a single placeholder action for loading, offline or no cards. Clicking a card
 * action opens a confirmation dialog, and only a positive answer asks the presenter to delete that
 * card.
 */
package com.talnemex.leanback.views

import androidx.leanback.widget.GuidedAction
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.guided.DialogParams
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.v3.contract.MyCardsContract
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus

class MyCardsView(screen: GuidedScreen) : GuidedMvpView<MyCardsContract.Presenter>(screen), MyCardsContract.View {
    /**
     * These placeholder actions are built once and reused on every state change, so switching
     * status does not create new actions.
     */
    private val loadingAction = createProgressAction()
    private val offlineAction = createTextAction(R.string.no_internet_connection)

    private val emptyAction = createSecondaryTextAction(R.string.no_bound_cards_message)

    init {
        screen.setGuidance(GuidanceData(resources.getString(R.string.my_cards)))
    }

    private fun buildCardAction(item: CardItem) = createItemAction(
        item = item,
        title = cardTitle(item)
    ) { id(item.id.hashCode().toLong()) }

    private fun cardTitle(item: CardItem) = resources.getString(R.string.payment_existing_card, item.last4)

    private fun buildCardActions(newState: List<CardItem>?): List<GuidedAction> {
        // A null list and an empty list are treated alike: both show the single "no bound cards"
        // message instead of an empty screen.
        return if (!newState.isNullOrEmpty()) {
            newState.map { buildCardAction(it) }
        } else listOf(emptyAction)
    }

    override fun onActionClick(action: GuidedAction) {
        // Placeholder actions carry no CardItem, so the safe cast yields null for them and they
        // fall through to the base handler.
        val card = action.getItemExtra() as? CardItem
        if (card != null) {
            // Ask for confirmation before removing the bound card
            screen.showDialog(DialogParams(
                    title = cardTitle(card),
                    positiveLabel = resources.getString(R.string.delete)
                ))
                ?.subscribeBy { delete ->
                    if (delete) presenter?.deleteCard(card)
                }
        } else {
            super.onActionClick(action)
        }
    }

    override fun onStateChanged(state: ScreenState<List<CardItem>>) {
        val actions = when (state.status) {
            ScreenStatus.CONTENT -> buildCardActions(state.data)
            ScreenStatus.LOADING -> listOf(loadingAction)
            ScreenStatus.OFFLINE -> listOf(offlineAction)
            else -> emptyList()
        }
        // The whole list is replaced each time, and any status not matched above clears it.
        screen.setActions(actions)
    }
}
