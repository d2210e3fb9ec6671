/*
 * Binds a guided description row, choosing per item between a colour resource and the text's
 * original colours.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R

/** Holds [GuidedAction.Description]: a text, in its own colour when one is given. */
internal class GuidedActionDescriptionHolder(itemView: View) : DiffViewHolder<GuidedAction.Description>(itemView) {
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    /**
     * Captured once from the layout, so a recycled row that showed a custom colour returns to
     * these when the next item has none.
     */
    private val defaultColors = descriptionView.textColors

    override fun bind(item: GuidedAction.Description) {
        descriptionView.text = item.text
        val colorRes = item.textColorRes
        if (colorRes != null) {
            descriptionView.setTextColor(ContextCompat.getColor(itemView.context, colorRes))
        } else descriptionView.setTextColor(defaultColors)
    }
}
