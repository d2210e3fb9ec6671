/*
 * Binds the adult-check guided screen to its view and presenter; the view also gets this activity
 * so it can set the result and finish.
 */
package com.talnemex.androidtv.screens.adultCheck

import com.talnemex.androidtv.guided.GuidedScreenActivity
import com.talnemex.androidtv.guided.GuidedScreenHolder

class AdultCheckActivity : GuidedScreenActivity<AdultCheckPresenter, AdultCheckView>() {
    override fun createView(holder: GuidedScreenHolder) = AdultCheckView(holder, this)
    override fun createPresenter() = AdultCheckPresenter()
}
