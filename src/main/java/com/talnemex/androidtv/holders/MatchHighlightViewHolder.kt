/*
 * Binds a match highlight to a card: the preview image, the highlight's title, the match's name as
 * subtitle and the match start as date. A CardFocusHelper is attached to the card at construction,
 * and the click callback goes to TypedViewHolder.
 */
package com.talnemex.androidtv.holders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.widgets.BaseImageView

/** A highlight of a match: its preview and title, with the match's name and start date. */
class MatchHighlightViewHolder(
    itemView: View,
    onClick: (MatchHighlightItem) -> Unit
) : TypedViewHolder<MatchHighlightItem>(itemView, onClick) {
    private val previewView: BaseImageView = itemView.findViewById(R.id.preview)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    private val dateView: TextView = itemView.findViewById(R.id.date)

    init {
        CardFocusHelper(itemView)
    }

    override fun bind(item: MatchHighlightItem) {
        previewView.setImageEntity(item.preview)
        titleView.text = item.title
        subtitleView.text = item.matchName
        // A highlight without a match start sets null text, so the date shows empty instead of the
        // previous item's date.
        dateView.text = item.matchStartAt?.let {
            DateUtils.formatDateTime(itemView.context, it.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
        }
    }
}
