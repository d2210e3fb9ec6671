/*
 * Turns an expiry timestamp into a localized label of the time left, or an expired label, measured
 * against the device clock.
 */
package com.talnemex.utils

import android.content.res.Resources
import com.talnemex.R
import java.util.concurrent.TimeUnit

object ExpirationTimeTextUtils {

    fun createText(resources: Resources, expiresAtMillis: Long, forceExpired: Boolean): String {
        val msLeft = expiresAtMillis - System.currentTimeMillis()
        // Lazy, so only the units the `when` reaches are computed; each conversion truncates, so
        // 36 hours left gives 1 day and 59 minutes gives 0 hours, then minutes.
        val daysLeft by lazy { TimeUnit.MILLISECONDS.toDays(msLeft) }
        val hoursLeft by lazy { TimeUnit.MILLISECONDS.toHours(msLeft) }
        val minsLeft by lazy { TimeUnit.MILLISECONDS.toMinutes(msLeft) }
        // forceExpired wins even with time left; exactly zero ms left still shows a minutes label
        // with 0.
        return if (msLeft >= 0 && !forceExpired) {
            when {
                daysLeft > 0 -> resources.getString(R.string.days_left, daysLeft)
                hoursLeft > 0 -> resources.getString(R.string.hours_left, hoursLeft)
                else -> resources.getString(R.string.minutes_left, minsLeft)
            }
        } else {
            resources.getString(R.string.expired)
        }
    }
}
