package com.talnemex.androidtv.fragment

import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.guided.GuidedScreenFragment
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.androidtv.mvp.view.EulaAcceptanceView
import com.talnemex.leanback.presneters.EulaAcceptancePresenter

/** The step of the watch-availability flow that asks the user to accept the EULA. */
class WatchAvailabilityFragment : GuidedScreenFragment<EulaAcceptancePresenter, EulaAcceptanceView>() {
    override fun createPresenter() = EulaAcceptancePresenter()

    override fun createGuidedView(activity: FragmentActivity, holder: GuidedScreenHolder) =
        EulaAcceptanceView(holder)
}
