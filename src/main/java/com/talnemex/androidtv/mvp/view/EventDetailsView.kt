/*
 * Fills an event details screen from an EventDetailsState: title, description, preview image,
 * optional background, labelled detail rows and a list of future airings. The constructor looks up
 * every view under the activity's root layout and postpones the activity transition until the
 * preview image finishes loading. It also sets up the airings list and registers a constraint
 * block for each of three child views of the root. Each showState call rebinds every field from
 * the new state and hides the airings list and its title when there are none.
 */
package com.talnemex.androidtv.mvp.view

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.holders.FutureEventHolder
import com.talnemex.androidtv.holders.TitledTextHolder
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.EventDetailsContract
import com.talnemex.v3.items.ChannelDetailsEventItem
import com.talnemex.v3.items.EventDetailsState
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.applyConstraints
import com.talnemex.androidtv.transition.ActivityTransitionHelper
import com.talnemex.utils.TextFormatter
import com.talnemex.utils.ViewUtils
import java.util.Locale
import com.talnemex.kotlin.extensions.recyclerview.clearDecorations
import com.talnemex.kotlin.extensions.recyclerview.addDivider

class EventDetailsView(
    activity: Activity,
    private val backgroundController: BackgroundController?
) : MvpView<Any>(), EventDetailsContract {
    private val rootView = activity.findViewById<ExtendedConstraintLayout>(R.id.root)
    private val titleView = rootView.findViewById<TextView>(R.id.title)
    private val descriptionView = rootView.findViewById<TextView>(R.id.description)
    private val previewImage = rootView.findViewById<BaseImageView>(R.id.preview)
    private val eventsList = rootView.findViewById<ExtendedRecyclerView>(R.id.events)
    private val eventsTitleView = rootView.findViewById<TextView>(R.id.eventsTitle)

    private val yearRow = TitledTextHolder(
        rootView.findViewById(R.id.yearTitle),
        rootView.findViewById(R.id.yearText)
    )
    private val countryRow = TitledTextHolder(
        rootView.findViewById(R.id.countryTitle),
        rootView.findViewById(R.id.countryText)
    )
    private val directorRow = TitledTextHolder(
        rootView.findViewById(R.id.directorTitle),
        rootView.findViewById(R.id.directorText)
    )
    private val storyRow = TitledTextHolder(
        rootView.findViewById(R.id.storyTitle),
        rootView.findViewById(R.id.storyText)
    )
    private val actorsRow = TitledTextHolder(
        rootView.findViewById(R.id.actorsTitle),
        rootView.findViewById(R.id.actorsText)
    )
    private val genresRow = TitledTextHolder(
        rootView.findViewById(R.id.genresTitle),
        rootView.findViewById(R.id.genresText)
    )
    private val ageRestrictionsRow = TitledTextHolder(
        rootView.findViewById(R.id.ageRestrictionsTitle),
        rootView.findViewById(R.id.ageRestrictionsText)
    )

    /**
     * Despite its name, this is used only to postpone the activity transition and later resume it.
     */
    private val eventsPresenter = ActivityTransitionHelper(activity)

    /**
     * Each airing is a ChannelDetailsEventItem drawn with the future event layout and bound by
     * FutureEventHolder.
     */
    private val eventsAdapter = DiffAdapter.create {
        register(
            ChannelDetailsEventItem::class.java,
            R.layout.item_event_details_future_event,
            defaultMaxRecycledViews, false, { FutureEventHolder(it) }, null
        )
    }

    /**
     * Gives null when the year is missing; otherwise the year is converted with toInt and printed
     * with the default locale's digits, so 1999 becomes "1999".
     */
    private fun formatYear(state: EventDetailsState) = state.details.year?.let { "%d".format(Locale.getDefault(), it.toInt()) }

    init {
        // Postponing comes before the image listener is set, so the listener's resume call always
        // has a postponed transition to start.
        eventsPresenter.postponeTransition()
        ViewUtils.setTransitionName(previewImage, "preview")
        // The transition goes on once the preview image has been loaded
        previewImage.setImageLoadingListener { eventsPresenter.startPostponedTransition() }
        // Focus is kept centred as it moves through the airings.
        eventsList.layoutManager = LinearLayoutManagerAndroidTv.createCentered(eventsList.context, true)
        eventsList.adapter = eventsAdapter
        // Existing decorations are removed first, so repeated setup leaves a single divider
        // between airings.
        eventsList.clearDecorations()
        eventsList.addDivider(eventsList.resources.getDimensionPixelSize(R.dimen.grid_items_divider_size))
        rootView.applyConstraints {
            constrain(rootView.findViewById<View>(R.id.actionsListStub)) {
                // Remain with the same properties
            }
            // In this block the stub is pinned to the top of the parent and the info layout sits
            // under it. The preview also hangs from the stub's bottom, with no bottom constraint,
            // and the events container stacks below the info layout.
            constrain(rootView.findViewById<ConstraintLayout>(R.id.infoLayout)) {
                connect(R.id.actionsListStub, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.infoLayout, ConstraintSet.TOP, R.id.actionsListStub, ConstraintSet.BOTTOM)
                connect(R.id.preview, ConstraintSet.TOP, R.id.actionsListStub, ConstraintSet.BOTTOM)
                clear(R.id.preview, ConstraintSet.BOTTOM)
                connect(R.id.eventsContainer, ConstraintSet.TOP, R.id.infoLayout, ConstraintSet.BOTTOM)
                clear(R.id.eventsContainer, ConstraintSet.BOTTOM)
            }
            // In this block the stub, info layout and preview lose their top constraints, and the
            // preview is aligned to the info layout's bottom. The events container is then
            // stretched from the top to the bottom of the parent.
            constrain(rootView.findViewById<LinearLayout>(R.id.eventsContainer)) {
                clear(R.id.actionsListStub, ConstraintSet.TOP)
                clear(R.id.infoLayout, ConstraintSet.TOP)
                clear(R.id.preview, ConstraintSet.TOP)
                connect(R.id.preview, ConstraintSet.BOTTOM, R.id.infoLayout, ConstraintSet.BOTTOM)
                connect(R.id.eventsContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.eventsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
    }

    /**
     * Every call rebinds every field, so a state with fewer details replaces what an earlier state
     * showed. Detail lists are joined with the default ", " separator, so countries ["France",
     * "Italy"] bind as "France, Italy".
     */
    override fun showState(state: EventDetailsState) {
        titleView.text = state.event.name
        descriptionView.text = TextFormatter.format(state.event.description)
        previewImage.setImageEntity(state.event.image)
        // With no background controller, the background is simply left unchanged.
        backgroundController?.setImage(state.event.image)
        yearRow.bind(formatYear(state))
        countryRow.bind(state.details.countries.joinToString())
        directorRow.bind(state.details.directors.joinToString())
        storyRow.bind(state.details.stories.joinToString())
        actorsRow.bind(state.details.actors.joinToString())
        genresRow.bind(state.details.genres.joinToString())
        ageRestrictionsRow.bind(state.event.ageRestrictions)
        eventsAdapter.setItems(state.events)
        // The list and its heading share the same test, so they are shown or hidden together.
        ViewUtils.setVisible(eventsList, state.events.isNotEmpty())
        ViewUtils.setVisible(eventsTitleView, state.events.isNotEmpty())
        // The page has no other control: its first airing takes the focus once listed.
        if (state.events.isNotEmpty() && !rootView.hasFocus()) eventsList.post { eventsList.requestFocus() }
    }
}
