/*
 * Opens a match's details screen. The presenter is built for the match id in the intent, and the
 * view is wired to a transition helper, the root layout, a router, this activity and its fragment
 * manager.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.MatchDetailsView
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.MatchDetailsPresenter
import com.talnemex.androidtv.transition.ActivityTransitionHelper

class MatchDetailsActivity : MvpActivity<MatchDetailsPresenter, MatchDetailsView>() {
    /**
     * The !! throws if the id extra is missing.
     */
    override fun createPresenter(): MatchDetailsPresenter = MatchDetailsPresenter(intent.getStringExtra("id")!!)

    override fun createView(): MatchDetailsView {
        setContentView(R.layout.activity_match_details)
        return MatchDetailsView(
                ActivityTransitionHelper(this),
                findViewById<ExtendedConstraintLayout>(R.id.root),
                RouterImpl(this),
                this,
                supportFragmentManager
        )
    }
}
