/*
 * Shows a channel description either as a line-limited short view or as a full view, with expand
 * and collapse buttons that swap the two. Both views get the same linkified text and
 * LinkMovementMethod, so links in either can be tapped. Whether the buttons appear depends on how
 * the short view laid out its text, so updateState waits until that view has a layout.
 */
package com.talnemex.v3.viewholders

import androidx.core.widget.TextViewCompat
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ChannelDetailsFooterItem

class ChannelDetailsFooterViewHolder(itemView: View, val collapsible: Boolean = true) :
        TypedViewHolder<ChannelDetailsFooterItem>(itemView) {

    private val fullDescription: TextView = itemView.findViewById(R.id.fullDescription)
    private val shortDescription: TextView = itemView.findViewById(R.id.shortDescription)
    private val expand: Button = itemView.findViewById(R.id.expand)
    private val collapse: Button = itemView.findViewById(R.id.collapse)

    /**
     * Holds the state the user picked; updateStateInternal overrides it when collapsing is
     * impossible.
     */
    private var expanded = false

    init {
        expand.setOnClickListener {
            expanded = true
            updateState()
        }
        fullDescription.movementMethod = LinkMovementMethod.getInstance()
        shortDescription.movementMethod = LinkMovementMethod.getInstance()
        collapse.setOnClickListener {
            expanded = false
            updateState()
        }
    }

    override fun bind(item: ChannelDetailsFooterItem) {
        fullDescription.text = item.item.descriptionHtml.toLinkifiedSpannableString()
        shortDescription.text = item.item.descriptionHtml.toLinkifiedSpannableString()
        updateState()
    }

    private fun updateState() {
        // Before the first measure there is no layout, so lineCount and the laid-out text are not
        // usable yet, and the check runs after a post.
        if (shortDescription.layout == null) {
            shortDescription.post(object : Runnable {
                override fun run() {
                    updateStateInternal()
                }

            })
        } else {
            updateStateInternal()
        }
    }

    private fun updateStateInternal() {
        // Collapsing is offered when the short view needs more lines than its max, or when its
        // layout holds text different from the text it was given.
        val canBeCollapsed = collapsible &&
                (shortDescription.lineCount > TextViewCompat.getMaxLines(shortDescription) ||
                        shortDescription.text != shortDescription.layout?.text)
        if (!canBeCollapsed) {
            // When there is nothing to collapse, a collapsible holder shows the short view and a
            // non-collapsible one always shows the full view; neither gets buttons.
            expanded = !collapsible
        }
        fullDescription.setVisible(expanded)
        // An empty description hides the short view entirely.
        shortDescription.setVisible(!expanded && shortDescription.text.isNotEmpty())
        expand.setVisible(canBeCollapsed && !expanded)
        collapse.setVisible(canBeCollapsed && expanded)
    }
}
