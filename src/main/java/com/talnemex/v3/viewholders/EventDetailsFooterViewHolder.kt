/*
 * Binds an event details footer: a description that switches between a short preview and a full
 * block, a set of "bold title: value" metadata rows, and a horizontal strip of preview images.
 * bind fills every view from the item's event and program and then calls updateState. The expand
 * and collapse buttons flip the shared expanded flag and also call updateState. updateState waits
 * until the short description has a layout, then decides which description block and which toggle
 * button to show.
 */
package com.talnemex.v3.viewholders

import android.support.annotation.StringRes
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.smartphone.R
import com.talnemex.utils.ContentDetailsUtils
import com.talnemex.v3.items.EventDetailsFooterItem
import com.talnemex.v3.items.Image

class EventDetailsFooterViewHolder(itemView: View) : TypedViewHolder<EventDetailsFooterItem>(itemView) {
    private val descriptionHeader = itemView.findViewById<TextView>(R.id.descriptionHeader)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val seasonEpisodeView = itemView.findViewById<TextView>(R.id.seasonEpisode)
    private val releaseDateView = itemView.findViewById<TextView>(R.id.releaseDate)
    private val countriesView = itemView.findViewById<TextView>(R.id.countries)
    private val directorsView = itemView.findViewById<TextView>(R.id.directors)
    private val writersView = itemView.findViewById<TextView>(R.id.writers)
    private val actorsView = itemView.findViewById<TextView>(R.id.actors)
    private val genresView = itemView.findViewById<TextView>(R.id.genres)
    private val ageRestrictionView = itemView.findViewById<TextView>(R.id.ageRestriction)
    private val programTypeView = itemView.findViewById<TextView>(R.id.programType)
    private val screenshotsTitleView = itemView.findViewById<TextView>(R.id.imagesTitle)
    private val screenshotsListView = itemView.findViewById<RecyclerView>(R.id.images)

    private val shortDescription = itemView.findViewById<TextView>(R.id.shortDescription)
    private val fullDescription = itemView.findViewById<LinearLayout>(R.id.fullDescription)
    private val expand = itemView.findViewById<Button>(R.id.expand)
    private val collapse = itemView.findViewById<Button>(R.id.collapse)
    private val titleColor = ContentDetailsUtils.getTitleColor(itemView.context)

    /**
     * Read by updateStateInternal and written only by the two button listeners; bind never resets
     * it, so a rebound holder keeps the last expanded or collapsed state.
     */
    private var expanded = false

    /**
     * If any of these rows is visible, updateStateInternal offers the toggle even when the short
     * description fits; descriptionView and descriptionHeader are not part of this check.
     */
    private val fieldsViews = listOf(
            seasonEpisodeView,
            releaseDateView,
            countriesView,
            directorsView,
            writersView,
            actorsView,
            genresView,
            ageRestrictionView,
            programTypeView,
            screenshotsTitleView
    )

    /**
     * The bind lambda for Image rows is empty, so nothing item-specific is set on a screenshot
     * view here.
     */
    private val adapter = DiffAdapter.create {
        register(Image::class.java, R.layout.item_screenshot) { _, _, _ -> }
    }

    init {
        expand.setOnClickListener {
            expanded = true
            updateState()
        }
        collapse.setOnClickListener {
            expanded = false
            updateState()
        }
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
        shortDescription.movementMethod = LinkMovementMethod.getInstance()
        // Nested scrolling is turned off for this horizontal list, and the start-gravity snap
        // helper aligns the first visible image with the start edge after a scroll.
        screenshotsListView.apply {
            disableDefaultChangeAnimation()
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            GravitySnapHelper(Gravity.START).attachToRecyclerView(this)
        }
    }

    /**
     * Null or empty text becomes null before setTextOrHide, so a row never shows a bold title with
     * an empty value; for example, an empty joined list clears the row.
     */
    private fun TextView.setBoldTitleWithText(@StringRes titleRes: Int, text: String?) =
            setTextOrHide(text?.takeIf { it.isNotEmpty() }
                    ?.let {
                        ContentDetailsUtils.getBoldTitleWithValue(
                                resources.getString(titleRes),
                                titleColor,
                                it
                        )
                    })

    /**
     * The line count and layout text read by updateStateInternal come from
     * shortDescription.layout, which is null until the view has been laid out; in that case the
     * check is posted to run after layout, otherwise it runs at once.
     */
    private fun updateState() {
        if (shortDescription.layout == null) {
            shortDescription.post { updateStateInternal() }
        } else {
            updateStateInternal()
        }
    }

    /**
     * A cut-off short description is detected in two ways: more lines than the max-lines limit, or
     * a layout whose text differs from the view's text. Either one alone is enough.
     */
    private fun updateStateInternal() {
        // Toggle buttons are needed when the short description is cut off or extra fields are shown
        val needsToggle = shortDescription.lineCount > TextViewCompat.getMaxLines(shortDescription) ||
                shortDescription.text != shortDescription.layout?.text ||
                fieldsViews.any { it.visible }

        // Only one of the two description blocks is visible at a time, and the visible button
        // switches to the other state; when needsToggle is false, neither button appears.
        fullDescription.visible = expanded
        shortDescription.visible = !expanded
        expand.visible = needsToggle && !expanded
        collapse.visible = needsToggle && expanded
    }

    override fun bind(item: EventDetailsFooterItem) {
        val event = item.event
        descriptionHeader.visible = event.descriptionHtml.isNotBlank()
        descriptionView.setTextOrHide(event.descriptionHtml.toLinkifiedSpannableString())
        // The same linkified text goes into both description views, so expanding shows the full
        // version of the preview text.
        shortDescription.setTextOrHide(event.descriptionHtml.toLinkifiedSpannableString())

        seasonEpisodeView.setBoldTitleWithText(R.string.serie, event.seasonEpisodeLabel(context))
        ageRestrictionView.setBoldTitleWithText(R.string.age_restrictions, event.ageRestrictionTag)

        val program = item.program
        releaseDateView.setBoldTitleWithText(
                R.string.year,
                program.productionYear?.toString()
        )

        // The singular or plural title is chosen from the size before empty entries are filtered
        // out, so ["France", ""] gets the plural title over the single name "France"; joinToString
        // separates names with ", ".
        countriesView.setBoldTitleWithText(
                if (program.countries.size == 1) R.string.country else R.string.countries,
                program.countries.filter { it.isNotEmpty() }.joinToString()
        )

        directorsView.setBoldTitleWithText(
                R.string.director,
                program.directors.filter { it.isNotEmpty() }.joinToString()
        )

        writersView.setBoldTitleWithText(
                R.string.story,
                program.writers.filter { it.isNotEmpty() }.joinToString()
        )

        actorsView.setBoldTitleWithText(
                R.string.actors,
                program.actors.filter { it.isNotEmpty() }.joinToString()
        )

        genresView.setBoldTitleWithText(
                R.string.genre,
                program.genres.filter { it.isNotEmpty() }.joinToString()
        )

        programTypeView.setBoldTitleWithText(
                R.string.program_type,
                program.programType
        )

        // The adapter is reassigned on every bind after its items are replaced; the preview title
        // and the list are hidden together when there are no previews.
        adapter.showItems(program.preview)
        screenshotsListView.adapter = adapter

        screenshotsTitleView.visible = program.preview.isNotEmpty()
        screenshotsListView.visible = program.preview.isNotEmpty()

        // This runs last because needsToggle reads the visibility of the metadata rows that bind
        // has just set.
        updateState()
    }
}
