/*
 * Shows a product header and a description that starts collapsed and can be expanded when it does
 * not fit. bind only sets text. An ellipsize listener on the collapsed view reports whether the
 * text is cut, and that report drives which description views and buttons are visible through
 * updateDescriptionExpand. Both buttons flip the same expanded flag, so only one of them is shown
 * at a time.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.ModelUtils
import com.talnemex.v3.items.FeaturedProductDescriptionItem

class ProductDescriptionViewHolder(itemView: View) :
    TypedViewHolder<FeaturedProductDescriptionItem>(itemView) {
    private val header = itemView.findViewById<TextView>(R.id.header)
    private val collapsedDescription = itemView.findViewById<TextView>(R.id.collapsedDescription)
    private val expandedDescription = itemView.findViewById<TextView>(R.id.expandedDescription)
    private val expandDetailsExpandButton = itemView.findViewById<Button>(R.id.expandDetailsExpandButton)
    private val collapseDetailsExpandButton = itemView.findViewById<Button>(R.id.collapseDetailsExpandButton)

    private var descriptionExpandable = false
    private var descriptionExpanded = false

    init {
        // The report is posted to the view's queue, so visibility changes run later on the UI
        // thread rather than inside the listener callback.
        ModelUtils.setOnEllipsizeListener(collapsedDescription) { ellipsized ->
            itemView.post { onDescriptionEllipsized(ellipsized) }
        }
        expandDetailsExpandButton.setOnClickListener { toggleDetailsExpand() }
        collapseDetailsExpandButton.setOnClickListener { toggleDetailsExpand() }
    }

    private fun onDescriptionEllipsized(ellipsized: Boolean) {
        descriptionExpandable = ellipsized
        // When the text now fits, the expanded flag is cleared, so the expanded text view is
        // hidden again.
        if (!ellipsized && descriptionExpanded) {
            descriptionExpanded = false
        }
        updateDescriptionExpand()
    }

    private fun toggleDetailsExpand() {
        descriptionExpanded = !descriptionExpanded
        updateDescriptionExpand()
    }

    private fun updateDescriptionExpand() {
        // Reads the expanded view's text, which bind sets to the same description as the collapsed
        // view. Blank or null text hides both descriptions and both buttons. For example, with
        // expandable true and expanded false, the collapsed text and the expand button show.
        val hasDescription = expandedDescription.text?.isNotBlank() == true
        collapsedDescription.setVisible(hasDescription)
        expandedDescription.setVisible(hasDescription && descriptionExpanded)
        expandDetailsExpandButton.setVisible(hasDescription && descriptionExpandable && !descriptionExpanded)
        collapseDetailsExpandButton.setVisible(hasDescription && descriptionExpandable && descriptionExpanded)
    }

    /**
     * Only text changes here. Visibility follows once the ellipsize listener reports for the new
     * text, and the expanded flag carries over from the previous item bound to this holder.
     */
    override fun bind(item: FeaturedProductDescriptionItem) {
        header.setTextOrHide(item.header?.trim())
        collapsedDescription.text = item.description
        expandedDescription.text = item.description
    }
}
