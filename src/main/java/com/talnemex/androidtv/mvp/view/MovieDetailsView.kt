/*
 * Drives a movie-details screen: construction wires holders onto child views of the given root,
 * postpones the shared-element transition and lets either image's load callback start it, installs
 * focus redirection for the actions list and rearranges layout constraints. Each render call
 * pushes one MovieDetailsState into the background, poster, catalog logo, actions, info block and
 * recommendations. Action clicks reach the presenter through its nullable reference, and
 * navigation to other content goes through the router.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import com.talnemex.androidtv.background.BackgroundController
import com.talnemex.androidtv.holders.ContentDetailsActionsHolder
import com.talnemex.androidtv.holders.InfoBlockHolder
import com.talnemex.androidtv.holders.RecommendedMoviesHolder
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.androidtv.widget.LinearLayoutFocusOnFirstVisible
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.MovieDetailsPresenter2
import com.talnemex.v3.contract.MovieDetailsState
import com.talnemex.v3.contract.MovieDetailsViewContract
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.kotlin.extensions.view.setTransitionNameCompat
import com.talnemex.kotlin.extensions.view.applyConstraints
import com.talnemex.androidtv.guided.GuidedScreenListener

class MovieDetailsView(
    private val transitionHelper: GuidedScreenListener,
    private val rootView: ExtendedConstraintLayout,
    private val router: Router,
    private val background: BackgroundController?,
    fragmentManager: FragmentManager,
    isVotable: Boolean,
    isFavorite: Boolean
) : MvpView<MovieDetailsPresenter2>(), MovieDetailsViewContract {

    override val pinCodeValidator = PinCodeValidatorView(fragmentManager)

    private val poster = rootView.findViewById<BaseImageView>(R.id.poster)
    private val catalogLogo = rootView.findViewById<BaseImageView>(R.id.catalogLogo)

    private val infoHolder = InfoBlockHolder(
        rootView.findViewById<ConstraintLayout>(R.id.infoLayout),
        rootView.context.resources.getInteger(R.integer.description_vod_max_lines)
    )
    /**
     * The click lambdas use presenter?., so clicks do nothing while no presenter is attached; the
     * bookmark button is looked up inside actionsList and is null if that list is absent, and
     * votes are hidden exactly when isVotable is false.
     */
    private val actionsHolder = ContentDetailsActionsHolder(
        rootView = rootView.findViewById(R.id.actionsList),
        router = router,
        favoriteIconRes = R.drawable.bookmark_full,
        defaultIconRes = R.drawable.bookmark,
        onPlayClick = { presenter?.watch() },
        addToFavorites = { presenter?.addToFavorites() },
        removeFromFavorites = { presenter?.removeFromFavorites() },
        favoriteButton = rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)
            ?.findViewById<ImageButton>(R.id.bookmark),
        votesHidden = !isVotable
    )
    private val recommendedHolder = rootView.findViewById<ExtendedRecyclerView>(R.id.movies).let {
        RecommendedMoviesHolder(
            titleView = rootView.findViewById(R.id.recommendedTitle),
            moviesListView = it,
            router = router
        )
    }

    /**
     * Returns watchedPercents only for a ReadyToWatch state, for example 40 when 40 percent was
     * watched; every other availability state yields 0.
     */
    private fun getMaxSecond(
        state: MovieDetailsState
    ) = (state.watchAvailability as? WatchAvailabilityState.ReadyToWatch)?.watchedPercents ?: 0

    init {
        // The transition stays postponed until an image load callback below calls
        // startPostponedTransition.
        transitionHelper.postponeTransition()

        // Naming both images lets shared-element transitions match these views by name.
        catalogLogo.setTransitionNameCompat("catalogLogo")
        poster.setTransitionNameCompat("poster")

        // Moves focus into the actions list onto its first visible item and keeps it there when moving left.
        rootView.setOnFocusSearchFromChildInDirectionListener { child, direction ->
            with(rootView) {
                // The actions list and its first visible focusable item are looked up again on
                // every focus search, so the result follows whichever items are currently visible.
                val actionsList = findViewById<View>(R.id.actionsList) as LinearLayoutFocusOnFirstVisible
                val actionsFocus = actionsList.findFirstFocusableVisible()
                // Returning null for any other child or direction leaves the choice to the
                // layout's normal focus search.
                when {
                    child == actionsList -> actionsFocus
                    child == actionsFocus && direction == View.FOCUS_LEFT -> actionsFocus
                    else -> null
                }
            }
        }

        poster.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                transitionHelper.startPostponedTransition()
            }
        })
        catalogLogo.setImageLoadingListener(object : BaseImageView.ImageLoadingListener {
            override fun onImageLoaded() {
                transitionHelper.startPostponedTransition()
            }
        })

        // In the infoLayout block, actionsList is pinned to the parent top and posterRoot hangs
        // below it with its bottom freed; the moviesContainer block clears the top constraints of
        // four views, aligns posterRoot's bottom with infoLayout's bottom and centres
        // moviesContainer on middleVertical by tying its top and bottom to middleVertical's edges.
        rootView.applyConstraints {
            constrain(rootView.findViewById<LinearLayoutFocusOnFirstVisible>(R.id.actionsList)) { }

            constrain(rootView.findViewById<ConstraintLayout>(R.id.infoLayout)) {
                connect(R.id.actionsList, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.posterRoot, ConstraintSet.TOP, R.id.actionsList, ConstraintSet.BOTTOM)
                clear(R.id.posterRoot, ConstraintSet.BOTTOM)
            }
            constrain(rootView.findViewById<FrameLayout>(R.id.moviesContainer)) {
                clear(R.id.actionsList, ConstraintSet.TOP)
                clear(R.id.infoLayout, ConstraintSet.TOP)
                clear(R.id.recommendedTitle, ConstraintSet.TOP)
                clear(R.id.posterRoot, ConstraintSet.TOP)

                connect(R.id.posterRoot, ConstraintSet.BOTTOM, R.id.infoLayout, ConstraintSet.BOTTOM)
                connect(R.id.moviesContainer, ConstraintSet.TOP, R.id.middleVertical, ConstraintSet.TOP)
                connect(R.id.moviesContainer, ConstraintSet.BOTTOM, R.id.middleVertical, ConstraintSet.BOTTOM)
            }
        }
    }

    /**
     * Navigation is handed straight to the router; this view keeps no record of it.
     */
    override fun openContent(content: ContentIdentity) {
        router.showContent(content)
    }

    /**
     * Every call rebinds all views from the full state, including reloading the background and
     * both images.
     */
    override fun render(state: MovieDetailsState) {
        background?.setImage(state.movie.info.backgroundImage)
        poster.setImageEntity(state.movie.info.poster)
        catalogLogo.setImageEntity(state.movie.info.catalogLogo)
        // The third argument is true for any ReadyToWatch state, even one with watchedPercents 0,
        // and false otherwise, since getMaxSecond yields 0 for every other state.
        actionsHolder.bind(
            state.watchAvailability,
            state.movie.playableInfo,
            getMaxSecond(state) > 0 || state.watchAvailability is WatchAvailabilityState.ReadyToWatch,
            trailer = state.movie.info.trailer,
            isFavorite = state.isFavorite
        )

        infoHolder.bind(state.movie.info.base)
        recommendedHolder.setMovies(state.recommendations)
    }
}
