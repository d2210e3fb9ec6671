/*
 * Shows one channel's details on a TV screen and forwards user actions back to the presenter. When
 * the view is built, it looks up every widget in the activity layout. It holds back the logo's
 * shared-element transition until the image loads, sets custom focus search around the actions
 * list, and registers constraint changes for four of the containers. The presenter pushes data
 * through bindState, which fills the views and keeps the state so the info-area click can read the
 * logo later. After the description text is set, a check runs once a text layout exists and
 * decides whether the "read more" button appears.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.activity.ChannelDescriptionActivity
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.holders.ChannelDetailsEventsHolder
import com.talnemex.androidtv.holders.ContentDetailsActionsHolder
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.androidtv.widget.LinearLayoutFocusOnFirstVisible
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ChannelDetailsContract
import com.talnemex.v3.contract.ChannelDetailsPresenter
import com.talnemex.v3.contract.ChannelDetailsState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.applyConstraints
import com.talnemex.androidtv.transition.ActivityTransitionHelper
import com.talnemex.utils.TextFormatter
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setTransitionNameCompat
import com.talnemex.kotlin.extensions.view.setVisible

/**
 * showBookmark only feeds the actions holder as votesHidden, inverted, so passing false sets
 * votesHidden to true.
 */
class ChannelDetailsView(
    private val activity: FragmentActivity,
    private val router: Router,
    private val background: BackgroundController?,
    private val showBookmark: Boolean
) : MvpView<ChannelDetailsPresenter>(), ChannelDetailsContract {
    private val rootView = activity.findViewById<ExtendedConstraintLayout>(R.id.root)
    private val logoView = rootView.findViewById<BaseImageView>(R.id.logo)
    private val titleView = rootView.findViewById<TextView>(R.id.titleView)
    private val descriptionView = rootView.findViewById<TextView>(R.id.description)
    private val readMoreButton = rootView.findViewById<Button>(R.id.readMore)
    /**
     * Each callback reaches the presenter through a safe call, so a click before a presenter is
     * attached does nothing. The favorite button is found inside the same actionsList container
     * that the holder receives.
     */
    private val actionsHolder = ContentDetailsActionsHolder(
            rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList),
            router,
            R.drawable.favorites_full,
            R.drawable.favorites,
            onPlayClick = { presenter?.play() },
            addToFavorites = { presenter?.addToFavorites() },
            removeFromFavorites = { presenter?.removeFromFavorites() },
            favoriteButton = rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)
                    ?.findViewById<ImageButton>(R.id.bookmark),
            votesHidden = !showBookmark
    )
    private val eventsHolder = ChannelDetailsEventsHolder(
            rootView.findViewById<ExtendedRecyclerView>(R.id.days),
            rootView.findViewById<ExtendedRecyclerView>(R.id.events),
            router
    )
    private val imageLoader = ActivityTransitionHelper(activity)
    private val pinCodeValidator = PinCodeValidatorView(activity.supportFragmentManager)
    /**
     * Stays null until the first bindState call, so an info-area click before then passes a null
     * logo to the description screen.
     */
    private var contentState: ChannelDetailsState? = null

    init {
        // The transition is held back until the logo image has loaded
        imageLoader.postponeTransition()
        logoView.setTransitionNameCompat("logo")
        logoView.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                imageLoader.startPostponedTransition()
            }
        })

        // A focus search that starts from the actionsList container, or that moves left from its
        // first focusable visible child, returns that child and keeps focus in the list. Every
        // other case returns null.
        rootView.setOnFocusSearchFromChildInDirectionListener { child, direction ->
            rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList).let { actionsListView ->
                val favView = actionsListView.findFirstFocusableVisible()
                when {
                    child == actionsListView -> favView
                    child == favView && direction == View.FOCUS_LEFT -> favView
                    else -> null
                }
            }
        }
        // The actionsList block changes nothing. The other three blocks rewire constraints. For
        // daysContainer, the top links of actionsList, infoLayout and logo are cleared, the logo's
        // bottom is aligned with infoLayout's bottom, and daysContainer is pinned to the parent's
        // top and bottom. eventsContainer does the same and also clears daysContainer's top.
        rootView.applyConstraints {
            constrain(rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)) {
            }
            constrain(rootView.findViewById<LinearLayout>(R.id.infoLayout)) {
                connect(R.id.actionsList, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.logo, ConstraintSet.TOP, R.id.actionsList, ConstraintSet.BOTTOM)
                clear(R.id.logo, ConstraintSet.BOTTOM)
            }
            constrain(rootView.findViewById<FrameLayout>(R.id.daysContainer)) {
                clear(R.id.actionsList, ConstraintSet.TOP)
                clear(R.id.infoLayout, ConstraintSet.TOP)
                clear(R.id.logo, ConstraintSet.TOP)
                connect(R.id.logo, ConstraintSet.BOTTOM, R.id.infoLayout, ConstraintSet.BOTTOM)
                connect(R.id.daysContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.daysContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            constrain(rootView.findViewById<FrameLayout>(R.id.eventsContainer)) {
                clear(R.id.actionsList, ConstraintSet.TOP)
                clear(R.id.infoLayout, ConstraintSet.TOP)
                clear(R.id.daysContainer, ConstraintSet.TOP)
                clear(R.id.logo, ConstraintSet.TOP)
                connect(R.id.logo, ConstraintSet.BOTTOM, R.id.infoLayout, ConstraintSet.BOTTOM)
                connect(R.id.eventsContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.eventsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
        // The full description screen opens only while "read more" is visible, so a click does
        // nothing when the text fits.
        rootView.findViewById<LinearLayout>(R.id.infoLayout).setOnClickListener {
            if (readMoreButton.isVisible) {
                ChannelDescriptionActivity.start(
                    activity,
                    titleView,
                    descriptionView,
                    logoView,
                    contentState?.details?.info?.logo
                )
            }
        }
    }

    /**
     * Before the TextView's first layout pass there is no layout to measure. Posting the check
     * runs it later on the view's queue. If the layout is still null then, the check quietly does
     * nothing.
     */
    private fun scheduleReadMoreUpdate() {
        if (descriptionView.layout == null) {
            descriptionView.post {
                updateReadMoreVisibility()
            }
        } else {
            updateReadMoreVisibility()
        }
    }

    // "Read more" is shown when the description does not fit into its lines
    private fun updateReadMoreVisibility() {
        // The second condition compares the text the layout holds with the full text, so a
        // difference between them also shows the button even when lineCount is within maxLines.
        if (descriptionView.layout != null) {
            readMoreButton.setVisible(
                descriptionView.lineCount > descriptionView.maxLines ||
                    descriptionView.text?.toString() != descriptionView.layout?.text?.toString()
            )
        }
    }

    /**
     * The state is stored first so the click handler sees the newest logo. The read-more check
     * comes last because it measures the description text set a few lines above.
     */
    override fun bindState(state: ChannelDetailsState) {
        contentState = state
        logoView.setImageEntity(state.details.info.logo)
        titleView.text = state.details.info.name
        descriptionView.text = TextFormatter.format(state.details.info.description)
        background?.setImage(state.details.info.previewImage)
        // showWatch is always true here, and the favorite state comes from the details.
        actionsHolder.bind(
            state.actions,
            state.channel.playableInfo,
            showWatch = true,
            isFavorite = state.details.isFavorite
        )
        eventsHolder.setEventsByDay(state.details.events)
        scheduleReadMoreUpdate()
    }

    /**
     * Navigation is handed straight to the router with no local state change.
     */
    override fun openContent(content: ContentIdentity) {
        router.showContent(content)
    }

    /**
     * Returns the same validator every time, created once with the activity's support fragment
     * manager.
     */
    override fun getPinCodeValidator() = pinCodeValidator
}
