/*
 * Binds a description row with a footer icon. The text colour comes from the item's resource when
 * given, otherwise from the layout's original colours.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.leanback.R

/** Holds [GuidedAction.DescriptionWithIconFooter]: a text, in its own colour when one is given, with an icon below. */
internal class GuidedActionDescriptionWithIconFooterHolder(itemView: View) :
    DiffViewHolder<GuidedAction.DescriptionWithIconFooter>(itemView) {
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val iconView = itemView.findViewById<ImageView>(R.id.icon)
    /**
     * Captured once, so a recycled row that showed a custom colour is reset when the next item
     * gives none.
     */
    private val defaultColors = descriptionView.textColors

    override fun bind(item: GuidedAction.DescriptionWithIconFooter) {
        descriptionView.text = item.text
        val colorRes = item.textColorRes
        if (colorRes != null) {
            descriptionView.setTextColor(ContextCompat.getColor(itemView.context, colorRes))
        } else descriptionView.setTextColor(defaultColors)
        // Every bind sets the icon, so no icon from a recycled row carries over.
        iconView.setImageResource(item.iconRes)
    }
}
