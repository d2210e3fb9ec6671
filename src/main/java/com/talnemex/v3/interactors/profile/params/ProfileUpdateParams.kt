package com.talnemex.v3.interactors.profile.params

import com.talnemex.v3.items.ProfileItem

/** A profile as it was ([original]) and as edited ([changed]); [isCurrentProfile] when it is the current one. */
data class ProfileUpdateParams(
    val original: ProfileItem,
    val changed: ProfileItem,
    val isCurrentProfile: Boolean = false
)
