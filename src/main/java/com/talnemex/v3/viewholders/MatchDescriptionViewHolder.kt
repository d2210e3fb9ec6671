/*
 * Shows an HTML match description in a single TextView: bind turns descriptionHtml into styled
 * text, and the movement method set in init stays in place across every later bind.
 */
package com.talnemex.v3.viewholders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.core.toSpannedHtml
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MatchDescriptionItem

/**
 * [TypedViewHolder] for [MatchDescriptionItem]
 */
class MatchDescriptionViewHolder(itemView: View) :
    TypedViewHolder<MatchDescriptionItem>(itemView) {
    private val description: TextView = itemView.findViewById(R.id.description)

    init {
        // Makes links in the HTML description clickable
        description.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bind(item: MatchDescriptionItem) {
        // Runs on every bind, so text left by a recycled row is always replaced.
        description.text = item.descriptionHtml.toSpannedHtml()
    }
}
