/*
 * Binds a movie's detail footer in a list row: an optional trailer tile, a linkified HTML
 * description and labelled metadata lines. Views are found once at construction and the trailer
 * listener is set once in init, while bind rewrites every view for each item. Each metadata line
 * passes through setBoldTitleWithText, which pairs a resource title drawn in titleColor with the
 * value, or hands null to setTextOrHide when the value is null or empty.
 */
package com.talnemex.v3.viewholders

import android.support.annotation.StringRes
import android.text.method.LinkMovementMethod
import android.view.View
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
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.MovieDetailsFooterItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.widgets.BaseImageView
import java.util.Locale

class MovieDetailsFooterViewHolder(itemView: View, private val onTrailerClick: (TrailerItem) -> Unit) :
    TypedViewHolder<MovieDetailsFooterItem>(itemView) {

    private val trailerHeader: TextView = itemView.findViewById(R.id.trailersHeader)

    private val trailerLayout: LinearLayout = itemView.findViewById(R.id.trailerLayout)
    private val trailerPreview: BaseImageView = itemView.findViewById(R.id.trailerPreview)
    private val trailerName: TextView = itemView.findViewById(R.id.trailerName)

    private val descriptionHeader: TextView = itemView.findViewById(R.id.descriptionHeader)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val releaseDateView: TextView = itemView.findViewById(R.id.releaseDate)
    private val countriesView: TextView = itemView.findViewById(R.id.countries)
    private val directorsView: TextView = itemView.findViewById(R.id.directors)
    private val writersView: TextView = itemView.findViewById(R.id.writers)
    private val actorsView: TextView = itemView.findViewById(R.id.actors)
    private val genresView: TextView = itemView.findViewById(R.id.genres)
    private val ageRestrictionView: TextView = itemView.findViewById(R.id.ageRestriction)
    private val durationMinsView: TextView = itemView.findViewById(R.id.durationMins)
    /**
     * Resolved once per holder from the view's context and reused by every setBoldTitleWithText
     * call.
     */
    private val titleColor = ContentDetailsUtils.getTitleColor(itemView.context)

    init {
        trailerLayout.setOnClickListener {
            // The trailer is read when the click arrives, so this one listener follows whichever
            // item is bound at that moment and does nothing if that item has no trailer.
            item?.info?.trailer?.let { onTrailerClick(it) }
        }
        // Needed so links in the linkified description respond to taps; without it the spans
        // render but ignore clicks.
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bind(item: MovieDetailsFooterItem) {
        val info: BaseVodInfo = item.info

        trailerHeader.setVisible(info.trailer != null)
        trailerLayout.setVisible(info.trailer != null)

        DiffAdapterUtils.setWidthByColumnCount(trailerLayout, R.integer.preview_span_count)
        trailerName.text = info.trailer?.name
        trailerPreview.setImageEntity(info.trailer?.preview)

        descriptionHeader.setVisible(info.descriptionHtml.isNotEmpty())
        // An empty HTML string becomes null instead of an empty spannable, matching the header
        // check above.
        descriptionView.setTextOrHide(info.descriptionHtml.takeIf { it.isNotEmpty() }?.toLinkifiedSpannableString())

        releaseDateView.setBoldTitleWithText(R.string.release_date, info.releaseDate?.let { UiDateHelper.getFullDateWithYearAndMonthName(it) })
        // The title form follows the size of the raw list: one entry picks R.string.country, while
        // two entries such as FR and US pick R.string.countries with the value FR, US.
        countriesView.setBoldTitleWithText(
            if (info.countries.size == 1) R.string.country else R.string.countries,
            info.countries.filter(String::isNotEmpty).joinToString()
        )
        directorsView.setBoldTitleWithText(R.string.director, info.directors.filter(String::isNotEmpty).joinToString())
        writersView.setBoldTitleWithText(R.string.story, info.writers.filter(String::isNotEmpty).joinToString())
        actorsView.setBoldTitleWithText(R.string.actors, info.actors.filter(String::isNotEmpty).joinToString())
        genresView.setBoldTitleWithText(R.string.genre, info.genres.filter(String::isNotEmpty).joinToString())

        ageRestrictionView.setBoldTitleWithText(R.string.age_restrictions, info.ageRestrictionTag)

        val durationInMinutes = info.durationInMinutes
        // getQuantityString picks the plural form from the count, so 1 and 95 can get different
        // suffixes; a zero duration still yields a non-empty string and the line stays visible.
        val minutesSuffix = resources.getQuantityString(R.plurals.minute, durationInMinutes)
        val durationMinutesString = String.format(Locale.getDefault(), "%d %s", durationInMinutes, minutesSuffix)
        durationMinsView.setBoldTitleWithText(R.string.duration, durationMinutesString)
    }

    /**
     * Null and empty values both collapse to null before reaching setTextOrHide, e.g. an empty
     * directors list joins to an empty string and arrives as null.
     */
    private fun TextView.setBoldTitleWithText(@StringRes titleRes: Int, text: String?) {
        setTextOrHide(
            text?.takeIf { it.isNotEmpty() }?.let { ContentDetailsUtils.getBoldTitleWithValue(resources.getString(titleRes), titleColor, it) }
        )
    }
}
