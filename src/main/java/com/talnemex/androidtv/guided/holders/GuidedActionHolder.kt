/*
 * Binds a clickable guided item and reports clicks and focus gains back to the item it currently
 * holds. The adapter's onAnyActionClick runs after every item click.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R

/**
 * Holds [GuidedAction.Item]: title, description and a loading indicator. A click calls the item's
 * click and then [onAnyActionClick]; gaining focus tells the item.
 */
internal class GuidedActionHolder(itemView: View, private val onAnyActionClick: () -> Unit) :
    DiffViewHolder<GuidedAction.Item<*>>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val loadingView = itemView.findViewById<View>(R.id.loading)

    init {
        itemView.isFocusable = true
        // The listener reads the held item at click time, so a recycled view acts for whatever it
        // last bound. When no item is held, the click does nothing.
        itemView.setOnClickListener {
            item?.let {
                it.triggerClick()
                onAnyActionClick()
            }
        }
        // Only gaining focus is reported; losing focus is ignored.
        itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) item?.triggerFocusGain() }
    }

    override fun bind(item: GuidedAction.Item<*>) {
        titleView.text = item.title
        descriptionView.setTextOrHide(item.description)
        loadingView.setVisible(item.loading)
    }
}
