/*
 * Hosts the geo-restriction screen in the guided-screen frame, pairing a new presenter with a view
 * that gets a router bound to this activity.
 */
package com.talnemex.androidtv.screens.geoRestriction

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.v3.navigation.RouterImpl

class GeoRestrictionActivity : GuidedScreenActivity<GeoRestrictionPresenter, GeoRestrictionView>() {
    override fun createView(holder: GuidedScreenHolder) = GeoRestrictionView(
        RouterImpl(this),
        holder
    )

    override fun createPresenter() = GeoRestrictionPresenter()
}
