/*
 * Builds a guided-step screen from a seasons-purchase state. render turns every season into a run
 * of rows (header, price options, status label, error) and then updates the title, poster and
 * description only when the series object changes. Each price row's click passes its season to the
 * matching presenter handler, and the calls are skipped while presenter is null. The last shown
 * series is kept in content, so repeated renders only replace the action list.
 */
package com.talnemex.androidtv.screens.seasonsPurchases

import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.features.purchases.PurchaseStatus
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.poster
import com.talnemex.v3.navigation.Router

/**
 * The screen for displaying season purchases and for handling their events, like:
 * purchase selected.
 *
 * @property holder The helper that holds guided step fragment
 * @property router The helper for navigation events
 */
class SeasonsPurchasesView(
    private val holder: GuidedScreenHolder,
    override val router: Router
) : MvpView<SeasonsPurchasesActions>(), SeasonsPurchasesContract.View {
    //region State

    private var content: ContentToPurchase? = null
    /**
     * Float division keeps the fraction: 27f / 40 gives 0.675, while plain integer 27 / 40 would
     * give 0; the value is passed as the poster's aspectRatio.
     */
    private val posterAspectRatio = 27f / 40

    //endregion

    //region Private methods

    private fun createSeasonActions(season: Season): List<GuidedAction> {
        // A pending season with no known purchase status shows an Empty row in place of all three
        // price options, because each option checks this flag. A pending season that is already
        // purchased still shows its prices and status label.
        val setForNotAvailable = season.isPending && season.isPurchased == null
        // listOfNotNull drops every absent branch, so the row order stays header, empty,
        // subscription, rent, purchase, status, error. For example, a season with only a rent
        // price and no status or error yields just [Header, Simple(rent)].
        return listOfNotNull(
            GuidedAction.Header(resources.getString(R.string.season_number, season.number.toString())),
            if(setForNotAvailable) GuidedAction.Empty else null,
            season.priceInfo
                ?.takeIf { !setForNotAvailable }
                ?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.by_subscription),
                        description = it.price.format(resources),
                        onClick = {
                            presenter?.onSubscriptionClick(season)
                        }
                    )
                },
            season.rentPrice
                ?.takeIf { !setForNotAvailable }
                ?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.rent),
                        description = it.format(resources),
                        onClick = {
                            presenter?.onRentClick(season)
                        }
                    )
                },
            season.estPrice?.takeIf { !setForNotAvailable }?.let {
                GuidedAction.Simple(
                    title = resources.getString(R.string.purchase),
                    description = it.format(resources),
                    onClick = {
                        presenter?.onPurchaseClick(season)
                    }
                )
            },
            season.isPurchased?.let {
                // Rented messages include both start and end dates, while RentActive shows only
                // the expiry.
                GuidedAction.Label(
                    when (it) {
                        is PurchaseStatus.Subscribed -> resources.getString(R.string.subscribed)
                        is PurchaseStatus.Purchased -> resources.getString(R.string.season_purchased)
                        is PurchaseStatus.Rented -> resources.getString(
                            R.string.season_rent_message,
                            it.startDate.text,
                            it.endDate.text
                        )
                        is PurchaseStatus.RentActive -> resources.getString(
                            R.string.season_rent_active_message,
                            it.expiresAt.text
                        )
                    }
                )
            },
            season.error?.let {
                GuidedAction.Description(
                    text = it.formatMessage(resources)
                )
            }
        )
    }

    private fun showContent(newContent: ContentToPurchase) {
        // Uses equals, so rendering the same series again skips rebuilding the poster web item and
        // resetting the header.
        if (newContent != this.content) {
            this.content = newContent

            // With no poster, the content is set with a null image.
            val poster = newContent.poster?.let {
                holder.createWebItem(
                    it,
                    R.color.card_background,
                    "poster",
                    aspectRatio = posterAspectRatio
                )
            }
            holder.setContent(
                title = newContent.title,
                image = poster,
                description = resources.getString(R.string.for_watching_buy)
            )
        }
    }

    //endregion

    //region SeasonsPurchasesContract.View

    override fun render(state: SeasonsPurchasesState) {
        // The full action list is replaced on every render, with seasons in state order; an empty
        // seasons list leaves no actions.
        holder.setActions(state.seasons.flatMap { createSeasonActions(it) })
        showContent(state.series)
    }

    //endregion
}
