package com.talnemex.androidtv.holders

import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.leanback.R
import com.talnemex.utils.TextFormatter
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.kotlin.extensions.view.setVisible

/**
 * The information block of a movie or series: its name, its description (at most
 * [descriptionMaxLines] lines) and a line of facts (genres, countries, duration, age limit).
 */
class InfoBlockHolder(root: ViewGroup, descriptionMaxLines: Int) {
    private val titleView: TextView = root.findViewById(R.id.title)
    private val descriptionView: TextView = root.findViewById(R.id.description)
    private val detailsView: TextView = root.findViewById(R.id.details)

    init {
        descriptionView.maxLines = descriptionMaxLines
    }

    fun bind(info: BaseVodInfo) {
        titleView.text = info.name
        descriptionView.text = TextFormatter.format(info.descriptionHtml)
        val facts = listOfNotNull(
            info.genres.takeIf { it.isNotEmpty() }?.joinToString(),
            info.countries.takeIf { it.isNotEmpty() }?.joinToString(),
            info.durationInMinutes.takeIf { it > 0 }?.let { detailsView.resources.getString(R.string.duration_minutes, it) },
            info.ageRestrictionTag
        )
        detailsView.text = facts.joinToString(" · ")
        detailsView.setVisible(facts.isNotEmpty())
    }
}
