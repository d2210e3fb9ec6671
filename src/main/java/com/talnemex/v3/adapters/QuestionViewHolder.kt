/*
 * Shows one question row, with its text converted by toSpannedHtml; row clicks are handed to the
 * TypedViewHolder base.
 */
package com.talnemex.v3.adapters

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.core.toSpannedHtml
import com.talnemex.smartphone.R
import com.talnemex.v3.items.QuestionItem

class QuestionViewHolder(itemView: View, onItemClick: (QuestionItem) -> Unit) : TypedViewHolder<QuestionItem>(itemView, onItemClick) {
    private val textView = itemView.findViewById<TextView>(R.id.question)

    override fun bind(item: QuestionItem) {
        // The HTML source is converted on every bind, not cached.
        textView.text = item.questionHtml.toSpannedHtml()
    }
}
