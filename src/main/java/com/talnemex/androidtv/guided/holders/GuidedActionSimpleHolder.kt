package com.talnemex.androidtv.guided.holders

import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.difflist.DiffViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R

/**
 * Holds [GuidedAction.Simple]: title, description (an error, when set, is shown in its place) and
 * a loading indicator. A click calls the action's click and then [onAnyActionClick].
 */
internal class GuidedActionSimpleHolder(itemView: View, private val onAnyActionClick: () -> Unit) :
    DiffViewHolder<GuidedAction.Simple>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val loadingView = itemView.findViewById<View>(R.id.loading)

    init {
        itemView.isFocusable = true
        itemView.setOnClickListener {
            item?.let {
                it.onClick()
                onAnyActionClick()
            }
        }
        itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) item?.triggerFocusGain() }
    }

    override fun bind(item: GuidedAction.Simple) {
        titleView.text = item.title
        descriptionView.setTextOrHide(item.error ?: item.description)
        loadingView.setVisible(item.loading)
    }
}
