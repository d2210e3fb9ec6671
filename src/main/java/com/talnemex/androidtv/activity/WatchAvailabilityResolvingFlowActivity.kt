/*
 * Supplies the watch-availability fragment for its flow key, and null for any other key, including
 * null.
 */
package com.talnemex.androidtv.activity

import androidx.fragment.app.Fragment
import com.talnemex.androidtv.core.FragmentsFlowActivity
import com.talnemex.androidtv.fragment.WatchAvailabilityFragment
import com.talnemex.app.IntentActions

class WatchAvailabilityResolvingFlowActivity : FragmentsFlowActivity() {

    override fun createFragment(key: String?): Fragment? = if (key == IntentActions.WATCH_AVAILABILITY_FLOW) {
        WatchAvailabilityFragment()
    } else {
        null
    }
}
