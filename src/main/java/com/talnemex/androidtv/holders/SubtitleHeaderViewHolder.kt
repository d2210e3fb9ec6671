/*
 * Binds a header item's title and subtitle to two text views. The subtitle's visibility is set
 * again on each bind, so a recycled header never keeps a stale subtitle row.
 */
package com.talnemex.androidtv.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.leanback.R
import com.talnemex.v3.items.TitleWithSubtitleHeaderItem

/** A title row with a subtitle under it; without a subtitle only the title shows. */
class SubtitleHeaderViewHolder(itemView: View) : TypedViewHolder<TitleWithSubtitleHeaderItem>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

    override fun bind(item: TitleWithSubtitleHeaderItem) {
        titleView.text = item.title
        subtitleView.text = item.subtitle
        // Null and empty subtitles both hide the view. A blank one, such as a single space, still
        // shows.
        subtitleView.setVisible(!item.subtitle.isNullOrEmpty())
    }
}
