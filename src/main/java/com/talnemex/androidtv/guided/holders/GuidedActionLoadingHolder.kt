/*
 * Binds a label row. It sets no click or focus listeners, so the row only shows its title,
 * description and loading state.
 */
package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R

/** Holds [GuidedAction.Label]: a row that is not clicked, with title, description and a loading indicator. */
internal class GuidedActionLoadingHolder(itemView: View) : DiffViewHolder<GuidedAction.Label>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val loadingView = itemView.findViewById<View>(R.id.loading)

    override fun bind(item: GuidedAction.Label) {
        titleView.text = item.title
        descriptionView.setTextOrHide(item.description)
        loadingView.setVisible(item.loading)
    }
}
