/*
 * Shows a match's details as one RecyclerView list whose rows are built by a DiffAdapter. The
 * constructor registers a view holder for each item class and binds the adapter to the list with a
 * linear layout. renderContent then rebuilds the full row list on every call. The click callbacks
 * go to the product and match info view holders, and the router goes to the highlights holder.
 */
package com.talnemex.v3.holders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.smartphone.R
import com.talnemex.v3.contracts.PlayerScreen.Content
import com.talnemex.v3.items.HighligtsSegment
import com.talnemex.v3.items.MatchDescriptionItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MatchDescriptionViewHolder
import com.talnemex.v3.viewholders.MatchInfoViewHolder
import com.talnemex.v3.viewholders.ProductViewHolder

class PlayerMatchDetailsHolder(
        private val router: Router,
        rootView: View,
        onProductClick: (ProductItem) -> Unit,
        onPayButtonClick: (ProductItem) -> Unit,
        onReminderClick: (ProgramEventInfoItem) -> Unit
) {
    private val list: RecyclerView = rootView.findViewById(R.id.list)

    /**
     * Each register call pairs an item class with its layout and the view holder built for it. The
     * callbacks and router are captured here, once, for every row bound later.
     */
    private val adapter = DiffAdapter.create {
        register(ProductItem::class.java, R.layout.item_product_v2) { ProductViewHolder(it, onProductClick, onPayButtonClick) }
        register(MatchInfoItem::class.java, R.layout.item_match_info) { MatchInfoViewHolder(it, onReminderClick) }
        register(MatchDescriptionItem::class.java, R.layout.item_match_description) { MatchDescriptionViewHolder(it) }
        register(HighligtsSegment::class.java, R.layout.item_collection) { HighlightsSegmentViewHolder(it, router) }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        list.disableDefaultChangeAnimation()
    }

    /**
     * A null content cleans the adapter, so rows from a previous match do not stay on screen.
     */
    fun renderContent(content: Content.Match?, products: List<ProductItem>) {
        content
                ?.let {
                    val info = it.item.info
                    // The description row is added only when the HTML is non-null and not blank,
                    // and the highlights row only when the list is non-empty. Both reuse the match
                    // id as their own id.
                    val description = it.item.descriptionHtml?.takeIf { text -> text.isNotBlank() }?.let { description -> MatchDescriptionItem(it.item.id, description) }
                    val highLights = it.item.highlights.takeIf { values -> values.isNotEmpty() }?.let { highLights -> HighligtsSegment(it.item.id, highLights) }
                    // Rows appear as info, then every product in the given order, then
                    // description, then highlights. listOfNotNull drops the absent ones, so two
                    // products and no description or highlights give three rows.
                    adapter.showItems(listOfNotNull<WithId>(info, *products.toTypedArray(), description, highLights))
                }
                ?: adapter.clean()
    }
}
