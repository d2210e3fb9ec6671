/*
 * Renders a search suggestion row: the title with the typed query tinted, and an icon and subtitle
 * that depend on the kind of suggestion. Top matches carry their own logo and summary and get
 * tighter icon padding. Local history and server suggestions get fixed drawables. The click
 * callback is passed straight to the base class.
 */
package com.talnemex.v3.viewholders

import androidx.core.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.widgets.BaseImageView

class SearchSuggestionViewHolder(
    itemView: View,
    onItemClick: (SearchSuggestionItem) -> Unit
) : TypedViewHolder<SearchSuggestionItem>(itemView, onItemClick) {
    private val icon = itemView.findViewById<BaseImageView>(R.id.icon)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)

    /**
     * Finds the query case-insensitively and colors only its first occurrence; for the text
     * "Football News" and highlighted "news", indexFirst is 9 and the span covers 9 to 13.
     */
    private fun highlightText(text: String, highlighted: String): CharSequence {
        // A blank title or query, or a query that is not found, returns the plain text without
        // spans.
        if (text.isBlank() || highlighted.isBlank()) {
            return text
        }

        val textLowerCase = text.toLowerCase()
        val highlightedLowerCase = highlighted.toLowerCase()

        val indexFirst = textLowerCase.indexOf(highlightedLowerCase)
        if (indexFirst < 0) {
            return text
        }

        val highlightedColor = ContextCompat.getColor(itemView.context, R.color.primary_text_color)
        val builder = SpannableStringBuilder(text)
        builder.setSpan(ForegroundColorSpan(highlightedColor), indexFirst, indexFirst + highlighted.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    override fun bind(item: SearchSuggestionItem) {
        title.text = highlightText(item.title, item.highlighted)
        val info = item.info as? SearchSuggestionItem.Info.TopMatch
        subtitle.setTextOrHide(info?.summary)

        // The padding is read and set on every bind because rows are recycled between suggestion
        // kinds.
        val padding = (if (info != null) R.dimen.small_textview_padding else R.dimen.item_padding).let(resources::getDimensionPixelOffset)
        icon.setPadding(padding, padding, padding, padding)
        if (info != null) {
            icon.setImageEntity(info.logo)
        } else {
            // Only Local and Server map to a drawable; any other kind sets no image here.
            val logoResource = when (item.info) {
                SearchSuggestionItem.Info.Local -> R.drawable.ic_search_recent_history
                SearchSuggestionItem.Info.Server -> R.drawable.ic_search_server_suggestions
                else -> null
            }

            if (logoResource != null)
                icon.setImageResource(logoResource)
        }
    }
}
