/*
 * Builds the movie stub details screen: like the channel screen, it reads the "id" string extra
 * and uses the same stub layout, but its view also gets a RouterImpl over this activity.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.holders.StubDetailsHolder
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.MovieDetailsStubPresenter
import com.talnemex.v3.view.MovieDetailsStubView

class MovieDetailsStubActivity : MvpActivity<MovieDetailsStubPresenter, MovieDetailsStubView>() {
    override fun createMvpPresenter() = MovieDetailsStubPresenter(intent.getStringExtra("id"))

    override fun createMvpView(): MovieDetailsStubView {
        setContentView(R.layout.activity_stub_details)
        return MovieDetailsStubView(StubDetailsHolder(this), RouterImpl(this))
    }
}
