/*
 * Binds a header row by copying its title. Setting the text does not change visibility, so an
 * empty title leaves the view shown.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R

/** Holds [GuidedAction.Header]: a section title. */
internal class GuidedActionHeaderHolder(itemView: View) : DiffViewHolder<GuidedAction.Header>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)

    override fun bind(item: GuidedAction.Header) {
        titleView.text = item.title
    }
}
