package com.talnemex.androidtv.flow

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows one fragment per flow step in [containerId]: the step is the intent's action. The first
 * intent fills the empty container, each later one is put on top with a back-stack entry, and
 * back takes the last step off again.
 */
class FragmentFlowDelegate(
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val createFragment: (String?) -> Fragment?
) {
    fun start(intent: Intent) {
        // After a restore the fragment manager already holds the steps.
        if (fragmentManager.findFragmentById(containerId) != null) return
        val fragment = createFragment(intent.action) ?: return
        fragmentManager.beginTransaction()
            .add(containerId, fragment)
            .commit()
    }

    fun newIntent(intent: Intent) {
        val fragment = createFragment(intent.action) ?: return
        fragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(intent.action)
            .commit()
    }

    /** True when a step was taken off; false on the first step, so the host handles back itself. */
    fun handleBack(): Boolean {
        if (fragmentManager.backStackEntryCount == 0) return false
        fragmentManager.popBackStack()
        return true
    }
}
