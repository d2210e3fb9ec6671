/*
 * Wires the geo-restriction screen by hand. onCreate creates the presenter through MvpLifecycle
 * and attaches a view inflated into this activity, with a router bound to it. onDestroy passes the
 * end on to the same lifecycle.
 */
package com.talnemex.smartphone.screens.geoRestriction

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.navigation.RouterImpl

/** The phone's page for Page.GEO_RESTRICT: GeoRestrictionView as this activity's content, its router bound here. */
class GeoRestrictionActivity : AppCompatActivity() {
    private lateinit var mvp: MvpLifecycle<GeoRestrictionPresenter, GeoRestrictionView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mvp is lateinit, so onDestroy relies on onCreate having run first.
        mvp = MvpLifecycle.create(this) { GeoRestrictionPresenter() }
        mvp.onCreate(GeoRestrictionView(RouterImpl(this), ActivityViewInflater(this)))
    }

    override fun onDestroy() {
        super.onDestroy()
        mvp.onDestroy()
    }
}
