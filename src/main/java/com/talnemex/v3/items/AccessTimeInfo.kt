/*
 * Builds the text that explains how long rented content stays available. Present holds an optional
 * content kind, an optional access expiry date and an optional rental period. getPurchaseInfoText
 * names the content type, takes the current time from Ntp, and uses formatTimeLeft to turn both
 * the time to expiry and the rental length into an amount and a plural unit. Unlimited carries no
 * data.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.R
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import java.util.Date
import java.util.concurrent.TimeUnit

sealed class AccessTimeInfo {

    data class Present(
        private val content: ContentToPurchase?,
        private val accessExpiresAt: Date?,
        private val availableForDuration: PeriodItem?
    ) : AccessTimeInfo() {
        // Uses the largest unit (days, hours, minutes) that gives a non-zero amount.
        private fun formatTimeLeft(resources: Resources, millis: Long, isGenitive: Boolean = false): Pair<Int, String> {
            // toDays truncates, so 36 hours gives 1 day; negative millis fail every check and end
            // as a zero or negative minute count.
            val days = TimeUnit.MILLISECONDS.toDays(millis).toInt()
            if (days > 0) {
                return days to resources.getQuantityString(
                    if (isGenitive) R.plurals.days_genitive else R.plurals.days,
                    days
                )
            }
            val hours = TimeUnit.MILLISECONDS.toHours(millis).toInt()
            if (hours > 0) {
                return hours to resources.getQuantityString(
                    if (isGenitive) R.plurals.hour_genitive else R.plurals.hour,
                    hours
                )
            }
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis).toInt()
            return minutes to resources.getQuantityString(
                if (isGenitive) R.plurals.minute_genitive else R.plurals.minute,
                minutes
            )
        }

        fun getPurchaseInfoText(resources: Resources): String {
            // A null content kind falls back to the generic media file label.
            val contentType = when (content) {
                is ContentToPurchase.Movie -> resources.getString(R.string.movie)
                is ContentToPurchase.Series -> resources.getString(R.string.series)
                is ContentToPurchase.Channel -> resources.getString(R.string.channel)
                is ContentToPurchase.Season -> resources.getString(R.string.seasons_one)
                is ContentToPurchase.Audioshow -> resources.getString(R.string.audioshow).toLowerCase()
                null -> resources.getString(R.string.mediafile)
            }

            // Only a finite rental period gets the detailed text; a null or unlimited period uses
            // the template at the end, which ignores all times.
            return if (availableForDuration != null && !availableForDuration.isUnlimited()) {
                val rentedText = resources.getString(R.string.content_rented, contentType)

                // Time comes from Ntp rather than the device clock, so it can differ from
                // System.currentTimeMillis.
                val currentTime = Ntp.getInstance(TvApplication.getInstance()).currentTimeMillis
                // The pair's first part is a prefix and its second part is the time-left phrase.
                // With no expiry date, the whole message sits in the first part and the second
                // part is empty.
                val timeLeftText = if (accessExpiresAt != null) {
                    // For example, an expiry 2.5 hours away gives 2 with the hour plural, since
                    // days truncate to 0.
                    val (amount, units) = formatTimeLeft(resources, accessExpiresAt.time - currentTime)
                    ", " to resources.getString(R.string.time_left_before_expiration, amount, units)
                } else {
                    " ${resources.getString(R.string.have_already_started_watching)}" to ""
                }

                // The rental length in ms, passed to both branches below.
                val remainingTime = availableForDuration.getDuration(TimeUnit.MILLISECONDS)
                // With an expiry date, the units use genitive forms and the sentence is
                // capitalized. Without one, the units are nominative and a template is used that
                // puts the content type after the amount.
                val watchWithinMsg = if (accessExpiresAt != null) {
                    val (amount, units) = formatTimeLeft(resources, remainingTime, true)
                    resources.getString(
                        R.string.content_must_be_watched_within,
                        contentType,
                        amount,
                        units
                    ).capitalize()
                } else {
                    val (amount, units) = formatTimeLeft(resources, remainingTime)
                    resources.getString(
                        R.string.purchased_content_must_be_watched_within,
                        amount,
                        units,
                        contentType
                    )
                }

                "$rentedText${timeLeftText.first}${timeLeftText.second}. $watchWithinMsg."
            } else {
                resources.getString(R.string.content_unlimited_rent_message_template, contentType)
            }
        }
    }

    /**
     * A singleton variant with no dates or text of its own.
     */
    object Unlimited : AccessTimeInfo()
}
