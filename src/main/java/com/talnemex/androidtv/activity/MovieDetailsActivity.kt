/*
 * Opens a movie's details screen for the id in the intent. The view is wired as on the match
 * screen, plus the session's authorization and whether the details action opened it.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.MovieDetailsPresenter
import com.talnemex.androidtv.mvp.view.MovieDetailsView
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.api.ApiHolder
import com.talnemex.app.IntentActions
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.androidtv.transition.ActivityTransitionHelper

class MovieDetailsActivity : MvpActivity<MovieDetailsPresenter, MovieDetailsView>() {
    /**
     * A missing id extra makes !! throw here.
     */
    override fun createPresenter(): MovieDetailsPresenter = MovieDetailsPresenter(intent.getStringExtra("id")!!)

    override fun createView(): MovieDetailsView {
        // The layout is set before findViewById so that the root view can be found in it.
        setContentView(R.layout.activity_movie_details)
        // The last two flags are whether the session is authorized and whether the screen was
        // opened with ACTION_MOVIE_DETAILS.
        return MovieDetailsView(
                ActivityTransitionHelper(this),
                findViewById<ExtendedConstraintLayout>(R.id.root),
                RouterImpl(this),
                this,
                supportFragmentManager,
                ApiHolder.SessionState.isAuthorized,
                intent.action == IntentActions.ACTION_MOVIE_DETAILS
        )
    }
}
