/*
 * Activity whose screens are fragments placed in R.id.container by a flow delegate. The delegate
 * asks subclasses for fragments by string id. The launching intent starts the flow, later intents
 * are passed on to it, and the back key goes to the delegate before the default handling.
 */
package com.talnemex.androidtv.core

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talnemex.leanback.R
import com.talnemex.androidtv.flow.FlowHost
import com.talnemex.androidtv.flow.FragmentFlowDelegate
import com.talnemex.androidtv.transition.ActivityTransitionHelper
import com.talnemex.androidtv.transition.ActivityTransitionHost

/**
 * Base class for activities in which all transitions are made by fragments.
 */
abstract class FragmentsFlowActivity : AndroidTvActivity(), FlowHost, ActivityTransitionHost {

    private val flowDelegate by lazy { FragmentFlowDelegate(supportFragmentManager, R.id.container, ::createFragment) }
    override val transitionHelper = ActivityTransitionHelper(this)

    protected abstract fun createFragment(id: String?): Fragment?

    override fun onBackPressed() {
        // The activity's own back handling runs only when the flow reports it did not handle back.
        if (!flowDelegate.handleBack())
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragments_flow)
        // The flow starts only after the layout that provides the container is set.
        intent?.let { flowDelegate.start(it) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { flowDelegate.newIntent(it) }
    }

    override fun finishFlow() {
        // Finishing the flow finishes the whole activity and lets its exit transition play.
        finishAfterTransition()
    }
}
