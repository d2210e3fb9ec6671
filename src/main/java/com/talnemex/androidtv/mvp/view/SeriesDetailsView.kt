/*
 * Shows a series details screen: the presenter pushes a SeriesDetailsState into showState, which
 * hands its parts to the background, the poster, the catalog logo, the action buttons, the info
 * block and the seasons list. The last state is kept so that a click on the info block can open
 * the description screen with the current poster. The activity's shared-element transition is held
 * back when the view is built and resumed when the poster or the logo finishes loading. Action
 * clicks go to the presenter, while opening an episode goes straight to the router.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.activity.ChannelDescriptionActivity
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.holders.ContentDetailsActionsHolder
import com.talnemex.androidtv.holders.InfoBlockHolder
import com.talnemex.androidtv.holders.SeasonsAndEpisodesHolder
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.LinearLayoutFocusOnFirstVisible
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.SeriesDetailsPresenter2
import com.talnemex.v3.contract.SeriesDetailsState
import com.talnemex.v3.contract.SeriesDetailsViewContract
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.applyConstraints
import com.talnemex.androidtv.transition.ActivityTransitionHelper
import common.base.features.views.logDebugInfo

/**
 * isVotable is only a constructor parameter; it is inverted into the actions holder's votesHidden
 * flag and not stored.
 */
class SeriesDetailsView(
    private val activity: FragmentActivity,
    private val rootView: ExtendedConstraintLayout,
    private val router: Router,
    private val background: BackgroundController?,
    isVotable: Boolean
) : MvpView<SeriesDetailsPresenter2>(),
    SeriesDetailsViewContract {

    override val pinCodeView: PinCodeValidatorView = PinCodeValidatorView(activity.supportFragmentManager)
    private val poster: BaseImageView = rootView.findViewById(R.id.poster)
    private val catalogLogo: BaseImageView = rootView.findViewById(R.id.catalogLogo)
    private val infoHolder = InfoBlockHolder(
        rootView.findViewById<ConstraintLayout>(R.id.infoLayout),
        rootView.context.resources.getInteger(R.integer.description_vod_max_lines)
    )
    /**
     * Each callback uses presenter?., so a click that comes before a presenter is attached does
     * nothing.
     */
    private val actionsHolder = ContentDetailsActionsHolder(
        rootView = rootView.findViewById(R.id.actionsList),
        router = router,
        favoriteIconRes = R.drawable.bookmark_full,
        defaultIconRes = R.drawable.bookmark,
        onPlayClick = { presenter?.onPlayClick() },
        addToFavorites = { presenter?.addToFavorites() },
        removeFromFavorites = { presenter?.removeFromFavorites() },
        favoriteButton = rootView.findViewById<ImageButton>(R.id.bookmark),
        votesHidden = !isVotable
    )

    /**
     * Does nothing until showState has stored a state, because state starts as null.
     */
    private fun openSeriesDescription() {
        this.state?.details?.info?.let {
            // The info block's title and description plus the poster are shared with the description
            // screen.
            ChannelDescriptionActivity.start(
                activity,
                rootView.findViewById<TextView>(R.id.title),
                rootView.findViewById<TextView>(R.id.description),
                poster,
                it.posterImage
            )
        }
    }

    private val seasonsAndEpisodesHolder = SeasonsAndEpisodesHolder(
        rootView.findViewById(R.id.seasons),
        rootView.findViewById(R.id.episodes),
        router
    )

    private val imageLoader = ActivityTransitionHelper(activity)

    private var state: SeriesDetailsState? = null

    /**
     * Property initializers and init blocks run in the order they are declared, so imageLoader and
     * the holders above already exist here; moving this block above them would use them before
     * they are set.
     */
    init {
        // The transition is postponed before the load listeners are set, so a load callback from
        // either the poster or the logo has a postponed transition to start.
        imageLoader.postponeTransition()
        rootView.findViewById<ConstraintLayout>(R.id.infoLayout).setOnClickListener { openSeriesDescription() }

        catalogLogo.logDebugInfo("catalogLogo")
        poster.logDebugInfo("poster")

        poster.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                imageLoader.startPostponedTransition()
            }
        })

        catalogLogo.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                imageLoader.startPostponedTransition()
            }
        })

        // When the focus search starts from the actions container itself, focus goes to its first
        // visible focusable child; any other child or direction returns null.
        rootView.setOnFocusSearchFromChildInDirectionListener { child, direction ->
            val actions = rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)
            val firstVisibleFocusable = actions.findFirstFocusableVisible()
            when {
                child === actions -> firstVisibleFocusable
                // moving left from the first visible action keeps the focus on it
                child === firstVisibleFocusable && direction == View.FOCUS_LEFT -> firstVisibleFocusable
                else -> null
            }
        }

        rootView.applyConstraints {
            // The empty block registers the actions list with no constraint changes.
            constrain(rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)) { }
            // This block pins the actions list to the parent top, puts the poster below the
            // actions and frees the poster's bottom edge.
            constrain(rootView.findViewById<ConstraintLayout>(R.id.infoLayout)) {
                connect(R.id.actionsList, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.posterRoot, ConstraintSet.TOP, R.id.actionsList, ConstraintSet.BOTTOM)
                clear(R.id.posterRoot, ConstraintSet.BOTTOM)
            }
            // This block drops the top anchors of the actions, the info block and the poster,
            // aligns the poster's bottom with the info block and stretches the seasons container
            // over the parent's full height.
            constrain(rootView.findViewById<FrameLayout>(R.id.seasonsContainer)) {
                clear(R.id.actionsList, ConstraintSet.TOP)
                clear(R.id.infoLayout, ConstraintSet.TOP)
                clear(R.id.posterRoot, ConstraintSet.TOP)
                connect(R.id.posterRoot, ConstraintSet.BOTTOM, R.id.infoLayout, ConstraintSet.BOTTOM)
                connect(R.id.seasonsContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.seasonsContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            // Same as the seasons block, but it also clears the seasons container's top so that
            // the episodes container alone spans the parent's height.
            constrain(rootView.findViewById<FrameLayout>(R.id.episodesContainer)) {
                clear(R.id.actionsList, ConstraintSet.TOP)
                clear(R.id.infoLayout, ConstraintSet.TOP)
                clear(R.id.seasonsContainer, ConstraintSet.TOP)
                clear(R.id.posterRoot, ConstraintSet.TOP)
                connect(R.id.posterRoot, ConstraintSet.BOTTOM, R.id.infoLayout, ConstraintSet.BOTTOM)
                connect(R.id.episodesContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.episodesContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }
    }

    /**
     * Goes to the player by the episode's content identity without going through the presenter.
     */
    override fun openEpisode(episode: EpisodeInfo) {
        router.showPlayer(episode.contentIdentity)
    }

    override fun showState(state: SeriesDetailsState) {
        // Stored first, so a later click on the info block works from this state.
        this.state = state

        // With no background controller, the background image is skipped.
        background?.setImage(state.details.info.backgroundImage)
        poster.setImageEntity(state.details.info.posterImage)
        catalogLogo.setImageEntity(state.details.info.catalogLogoImage)
        // showWatch is true only for progress above zero: a watchedProgress of 15 gives true, and
        // 0, a null progress or no current episode gives false, because null falls back to 0. With
        // no current episode, info is null too.
        actionsHolder.bind(
            availability = state.availability,
            info = state.currentEpisode?.playableInfo,
            showWatch = (state.currentEpisode?.watchedProgress ?: 0) > 0,
            trailer = state.details.info.trailer,
            isFavorite = state.isFavorite
        )
        infoHolder.bind(state.details.info.base)
        seasonsAndEpisodesHolder.setSeasons(state.details.seasons)
    }
}
