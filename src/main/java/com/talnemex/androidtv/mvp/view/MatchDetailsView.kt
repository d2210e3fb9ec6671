/*
 * Shows the details screen for one match on a TV. The constructor looks up the views, sets up the
 * highlights row, sets the focus rule for the actions list and adjusts the layout constraints. It
 * also postpones the screen transition until both team flags have loaded. showState then fills
 * every view from the presenter's MatchDetailsState, and the action and highlight clicks are
 * passed to the presenter or the router. Because the transition is postponed during construction,
 * it is already on hold when showState sets the flag images.
 */
package com.talnemex.androidtv.mvp.view

import android.text.format.DateFormat
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.holders.ContentDetailsActionsHolder
import com.talnemex.androidtv.holders.MatchHighlightViewHolder
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.androidtv.widget.LinearLayoutFocusOnFirstVisible
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffAdapter
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.mvp.MvpView
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.contract.MatchDetailsPresenter
import com.talnemex.v3.contract.MatchDetailsState
import com.talnemex.v3.contract.MatchDetailsViewContract
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.applyConstraints
import com.talnemex.androidtv.guided.GuidedScreenListener
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setupDefaults
import com.talnemex.utils.TextFormatter
import com.talnemex.kotlin.extensions.view.setTransitionNameCompat
import com.talnemex.kotlin.extensions.view.setVisible

/**
 * Acts as the view side of the match details contract; presenter may be null, so calls to it go
 * through safe calls.
 */
class MatchDetailsView(
        private val transitionHelper: GuidedScreenListener,
        private val rootView: ExtendedConstraintLayout,
        private val router: Router,
        private val backgroundController: BackgroundController?,
        fragmentManager: FragmentManager
) : MvpView<MatchDetailsPresenter>(), MatchDetailsViewContract {
    /**
     * The fragment manager is used only here; the validator is exposed unchanged through
     * pinCodeValidator.
     */
    private val pinCodeValidatorView = PinCodeValidatorView(fragmentManager)
    /**
     * Read once at construction; only the vertical size is kept, for sizing the header space.
     */
    private val screenHeight = DeviceUtils.getScreenSize(TvApplication.instance).y
    override val pinCodeValidator
        get() = pinCodeValidatorView

    /**
     * Registers a single item type, MatchHighlightItem, drawn with the card layout.
     */
    private val highlightsAdapter = DiffAdapter.create {
        register(
                MatchHighlightItem::class.java,
                R.layout.item_card,
                defaultMaxRecycledViews,
                false,
                { view ->
                    view.layoutParams.width = view.resources.getDimensionPixelSize(R.dimen.item_preview_width)
                    // Card width is forced to the preview width before the holder is built; a
                    // click opens that highlight through the router.
                    MatchHighlightViewHolder(view) { router.showHighlight(it) }
                },
                null
        )
    }
    /**
     * All lookups run during construction, so rootView must already hold these ids when this view
     * is created.
     */
    private val timeView: TextView = rootView.findViewById(R.id.time)
    private val groupView: TextView = rootView.findViewById(R.id.group)
    private val stadiumView: TextView = rootView.findViewById(R.id.stadium)
    private val firstFlagView: BaseImageView = rootView.findViewById(R.id.firstFlag)
    private val secondFlagView: BaseImageView = rootView.findViewById(R.id.secondFlag)
    private val firstScoreView: TextView = rootView.findViewById(R.id.firstScore)
    private val secondScoreView: TextView = rootView.findViewById(R.id.secondScore)
    private val firstPlayerView: TextView = rootView.findViewById(R.id.firstPlayer)
    private val secondPlayerView: TextView = rootView.findViewById(R.id.secondPlayer)
    private val descriptionView: TextView = rootView.findViewById(R.id.description)
    private val highlightsTitleView: TextView = rootView.findViewById(R.id.highlightsTitle)
    private val highlightsList: ExtendedRecyclerView = rootView.findViewById(R.id.highlightsList)

    /**
     * Play clicks reach the presenter only while one is attached; with a null presenter the click
     * does nothing.
     */
    private val actionsHolder = ContentDetailsActionsHolder(
            rootView = rootView.findViewById(R.id.actionsList),
            router = router,
            onPlayClick = { presenter?.onPlayClick() }
    )

    init {
        // Half the screen height, for example 540 px on a 1080 px screen, so the details start
        // halfway down.
        rootView.findViewById<Space>(R.id.headerSpace).layoutParams.height = screenHeight / 2
        // The layout manager, the adapter, the defaults and the divider are all set before any
        // items arrive from showState.
        highlightsList.layoutManager = LinearLayoutManagerAndroidTv.createCentered(rootView.context, true)
        highlightsList.adapter = highlightsAdapter
        highlightsList.setupDefaults()
        highlightsList.addDivider(rootView.resources.getDimensionPixelSize(R.dimen.grid_items_divider_size))

        // Must be called before the flag listeners below can fire, since they are what resume the
        // transition.
        transitionHelper.postponeTransition()

        // Focus leaving the actions list is kept on its first visible item
        rootView.setOnFocusSearchFromChildInDirectionListener { view, _ ->
            val actionsList = rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)
            // Computed on every focus search, whichever view it started from.
            val firstVisible = actionsList.findFirstFocusableVisible()
            // Only a search that starts from the actions list itself is redirected; any other view
            // returns null.
            if (view == actionsList) firstVisible else null
        }

        firstFlagView.setTransitionNameCompat("firstFlag")
        secondFlagView.setTransitionNameCompat("secondFlag")
        // The transition starts once both flags have loaded
        var firstFlagLoaded = false
        var secondFlagLoaded = false
        firstFlagView.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                firstFlagLoaded = true
                if (secondFlagLoaded) {
                    transitionHelper.startPostponedTransition()
                }
            }
        })
        secondFlagView.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                secondFlagLoaded = true
                if (firstFlagLoaded) {
                    transitionHelper.startPostponedTransition()
                }
            }
        })

        // The actions list block changes nothing. The description block pins the top of the
        // actions list to the parent top. The highlights block clears the top links of the actions
        // list, the payment error and the description, then pins the highlights container to the
        // top and bottom of the parent.
        rootView.applyConstraints {
            constrain(rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)) {}
            constrain(descriptionView) {
                connect(R.id.actionsList, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }
            constrain(rootView.findViewById<FrameLayout>(R.id.highlightsContainer)) {
                clear(R.id.actionsList, ConstraintSet.TOP)
                clear(R.id.paymentError, ConstraintSet.TOP)
                clear(R.id.description, ConstraintSet.TOP)
                connect(R.id.highlightsContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.highlightsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
    }

    override fun openContent(content: ContentIdentity) {
        router.showContent(content)
    }

    override fun showState(state: MatchDetailsState) {
        val match = state.details.match
        // The day and the local time are formatted separately and joined through a string
        // resource.
        val date = DateFormatter.formatDay(match.startTime)
        val time = timeFormat.format(match.startTime)
        timeView.text = rootView.resources.getString(R.string.match_date_and_time, date, time)

        firstFlagView.setImageEntity(match.firstTeam?.image)
        secondFlagView.setImageEntity(match.secondTeam?.image)

        firstPlayerView.text = match.firstTeam?.name
        secondPlayerView.text = match.secondTeam?.name

        groupView.text = match.group
        // A missing team or score shows an empty string instead of "null".
        firstScoreView.text = match.firstTeam?.score?.toString() ?: ""
        secondScoreView.text = match.secondTeam?.score?.toString() ?: ""
        // Falls back to whichever part is present: a blank stadium shows the city, and a blank
        // city shows the stadium. Only when both are filled are they joined, so "Arena" and "Rome"
        // become the combined resource string. If both are blank, the blank city is shown.
        stadiumView.text = when {
            match.stadium.isBlank() -> match.city
            match.city.isBlank() -> match.stadium
            else -> rootView.resources.getString(R.string.stadium_and_city, match.stadium, match.city)
        }
        descriptionView.text = TextFormatter.format(state.details.description)
        // Empty or null descriptions are made unfocusable, so D-pad navigation skips the empty
        // text.
        descriptionView.isFocusable = !state.details.description.isNullOrEmpty()
        backgroundController?.setImage(state.details.match.backgroundImage)

        actionsHolder.bind(state.actions)

        // The list and its title are hidden together; the adapter still receives the list, even
        // when it is empty.
        highlightsList.setVisible(state.details.highlights.isNotEmpty())
        highlightsTitleView.setVisible(state.details.highlights.isNotEmpty())
        highlightsAdapter.setItems(state.details.highlights)
    }

    companion object {
        /**
         * Created once from the application context and shared by all instances.
         */
        private val timeFormat = DateFormat.getTimeFormat(TvApplication.instance)
    }
}
