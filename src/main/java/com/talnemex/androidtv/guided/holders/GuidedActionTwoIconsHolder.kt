/*
 * Binds a row whose title and description each carry a start icon. A click runs the optional
 * action, then the shared callback.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.leanback.R

/**
 * Holds [GuidedAction.SimpleWithTwoIcons]: title and description, each with its icon before it. A
 * click calls the action's click and then [onAnyActionClick].
 */
internal class GuidedActionTwoIconsHolder(itemView: View, private val onAnyActionClick: () -> Unit) :
    DiffViewHolder<GuidedAction.SimpleWithTwoIcons>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)

    init {
        itemView.isFocusable = true
        itemView.setOnClickListener {
            item?.let {
                it.onClick?.invoke()
                onAnyActionClick()
            }
        }
    }

    override fun bind(item: GuidedAction.SimpleWithTwoIcons) {
        titleView.setTextOrHide(item.title)
        // A null icon becomes 0, which removes the start drawable, so a recycled row drops the
        // previous icon. The other three sides are always cleared.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.titleIcon ?: 0, 0, 0, 0)
        descriptionView.setTextOrHide(item.description)
        descriptionView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.descriptionIcon ?: 0, 0, 0, 0)
    }
}
