/*
 * Hosts a guided screen in an MvpActivity. createView inflates guided_screen, wraps its root in a
 * GuidedScreenHolder with an activity transition helper, and passes the holder to the subclass's
 * createView(holder) to build the MVP view. Closing the screen finishes the activity after its
 * exit transition.
 */
package com.talnemex.androidtv.guided

import android.view.View
import com.talnemex.leanback.R
import com.talnemex.androidtv.transition.ActivityTransitionHelper
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.mvp.MvpPresenter

/**
 * Helpful activity that has tranistions from/to guided screens
 */
abstract class GuidedScreenActivity<TPresenter : MvpPresenter<*>, TView : Any> :
    MvpActivity<TPresenter, TView>() {

    final override fun createView(): TView {
        setContentView(R.layout.guided_screen)
        val layout = findViewById<View>(R.id.root)
        val helper = ActivityTransitionHelper(this)
        return createView(GuidedScreenHolder(layout, helper, this, onClose = {
            if (!isFinishing) {
                finishAfterTransition()
            }
        }))
    }

    abstract fun createView(holder: GuidedScreenHolder): TView
}
