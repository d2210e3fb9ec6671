package com.talnemex.v3.interactors.profile

import com.talnemex.v3.items.ProfileItem

/** The profile current after a switch by key code, and whether the switch happened. */
data class SwitchProfileByCodeResult(val profile: ProfileItem?, val success: Boolean)
