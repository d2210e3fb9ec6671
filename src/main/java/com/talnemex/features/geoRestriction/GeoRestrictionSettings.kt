/*
 * Groups geo-restriction flags and texts; the title is styled and the international link optional.
 */
package com.talnemex.features.geoRestriction

import android.text.Spanned

data class GeoRestrictionSettings(
    val useFeedback: Boolean,
    val allowVipAccess: Boolean,
    val title: Spanned,
    val subtitle: String,
    val internationalVersionLink: String?
)
