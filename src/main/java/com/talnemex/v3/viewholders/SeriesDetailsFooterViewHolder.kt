/*
 * Renders the details footer of a series: an optional trailer card, an HTML description, and
 * titled metadata rows for dates, countries, people, genres and age rating. A single expanded flag
 * decides what is visible. Collapsed shows only the short description and the read-more button,
 * while expanded also shows the trailer and every non-empty row. The flag resets only when an item
 * with a different id is bound. The expand and collapse buttons flip the flag and redraw through
 * bindInternal, which bypasses that reset.
 */
package com.talnemex.v3.viewholders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.ContentDetailsUtils
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.UiDateHelper
import com.talnemex.v3.items.SeriesDetailsFooterItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.widgets.BaseImageView

class SeriesDetailsFooterViewHolder(
    itemView: View,
    onTrailerClick: (TrailerItem) -> Unit,
    private val collapsible: Boolean = true
) : TypedViewHolder<SeriesDetailsFooterItem>(itemView) {
    private val trailerHeader: TextView = itemView.findViewById(R.id.trailersHeader)
    private val trailerLayout: LinearLayout = itemView.findViewById(R.id.trailerLayout)
    private val trailerPreview: BaseImageView = itemView.findViewById(R.id.trailerPreview)
    private val trailerName: TextView = itemView.findViewById(R.id.trailerName)
    private val descriptionFullView: TextView = itemView.findViewById(R.id.descriptionFull)
    private val descriptionShortView: TextView = itemView.findViewById(R.id.descriptionShort)
    private val releaseDateView: TextView = itemView.findViewById(R.id.releaseDate)
    private val countriesView: TextView = itemView.findViewById(R.id.countries)
    private val directorsView: TextView = itemView.findViewById(R.id.directors)
    private val writersView: TextView = itemView.findViewById(R.id.writers)
    private val actorsView: TextView = itemView.findViewById(R.id.actors)
    private val genresView: TextView = itemView.findViewById(R.id.genres)
    private val ageRestrictionView: TextView = itemView.findViewById(R.id.ageRestriction)
    private val expandButton: Button = itemView.findViewById(R.id.readMore)
    private val collapseButton: Button = itemView.findViewById(R.id.collapse)
    private val titleColor = ContentDetailsUtils.getTitleColor(itemView.context)
    private var lastShownId: String? = null
    /**
     * A non-collapsible footer starts expanded and stays that way, because no button is shown to
     * change the flag.
     */
    private var expanded = !collapsible

    init {
        expandButton.setOnClickListener {
            expanded = true
            // This calls bindInternal rather than bind. It redraws the current item with the new
            // flag, and bind would only keep that flag because the id is unchanged.
            item?.also { bindInternal(it) }
        }
        collapseButton.setOnClickListener {
            expanded = false
            item?.also { bindInternal(it) }
        }
        trailerLayout.setOnClickListener { item?.info?.trailer?.also(onTrailerClick) }
        descriptionFullView.movementMethod = LinkMovementMethod.getInstance()
        descriptionShortView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bind(item: SeriesDetailsFooterItem) {
        // Rebinding the same id, for example after a list diff update, keeps the user's choice. A
        // new id returns to the default state.
        if (lastShownId != item.id) {
            lastShownId = item.id
            expanded = !collapsible
        }
        bindInternal(item)
    }

    private fun bindInternal(item: SeriesDetailsFooterItem) {
        val info = item.info

        // The trailer header and card appear only when a trailer exists and the footer is
        // expanded.
        trailerHeader.setVisible(info.trailer != null && expanded)

        trailerLayout.setVisible(info.trailer != null && expanded)
        // The card width is recomputed from the span-count resource on every draw.
        DiffAdapterUtils.setWidthByColumnCount(trailerLayout, R.integer.preview_span_count)
        trailerName.text = info.trailer?.name
        trailerPreview.setImageEntity(info.trailer?.preview)
        collapseButton.setVisible(expanded && collapsible)
        expandButton.setVisible(!expanded && collapsible)
        // At most one description view gets text: the full one when expanded and the short one
        // when collapsed. Empty HTML gives null to both.
        descriptionFullView.setTextOrHide(
            info.descriptionHtml
                .takeIf { it.isNotEmpty() && expanded }
                ?.toLinkifiedSpannableString()
        )
        descriptionShortView.setTextOrHide(
            info.descriptionHtml
                .takeIf { it.isNotEmpty() && !expanded }
                ?.toLinkifiedSpannableString()
        )
        setBoldTitleWithText(releaseDateView, R.string.release_date,
            info.releaseDate?.let { UiDateHelper.getFullDateWithYearAndMonthName(it) })
        // The label is chosen from the raw list size, before empty names are dropped. A single
        // entry picks the singular string.
        setBoldTitleWithText(
            countriesView,
            if (info.countries.size == 1) R.string.country else R.string.countries,
            info.countries.filter { it.isNotEmpty() }.joinToString()
        )
        setBoldTitleWithText(directorsView, R.string.director, info.directors.joinToStringIfNotEmpty())
        setBoldTitleWithText(writersView, R.string.story, info.writers.joinToStringIfNotEmpty())
        setBoldTitleWithText(actorsView, R.string.actors, info.actors.joinToStringIfNotEmpty())
        setBoldTitleWithText(genresView, R.string.genre, info.genres.joinToStringIfNotEmpty())
        setBoldTitleWithText(ageRestrictionView, R.string.age_restrictions, info.ageRestrictionTag)
    }

    /**
     * Blank entries are dropped and the rest are joined with the default comma separator. An
     * all-empty list gives an empty string, which the caller treats as no value.
     */
    private fun List<String>.joinToStringIfNotEmpty() =
        filter { it.isNotEmpty() }.joinToString()

    /**
     * Collapsed or empty values pass null, so every metadata row is left empty while collapsed.
     * Otherwise the resource title and the value are combined in the title colour.
     */
    private fun TextView.setBoldTitleWithText(titleRes: Int, text: String?) {
        setTextOrHide(text
            ?.takeIf { it.isNotEmpty() && expanded }
            ?.let { ContentDetailsUtils.getBoldTitleWithValue(resources.getString(titleRes), titleColor, it) })
    }

    /**
     * The extension above compiles to the same JVM signature (TextView, Int, String), so this
     * overload needs its own JVM name to avoid a clash.
     */
    @JvmName("setBoldTitleWithTextOn")
    private fun setBoldTitleWithText(textView: TextView, titleRes: Int, text: String?) =
        textView.setBoldTitleWithText(titleRes, text)
}
