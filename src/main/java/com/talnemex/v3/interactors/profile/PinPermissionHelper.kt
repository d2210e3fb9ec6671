package com.talnemex.v3.interactors.profile

import com.talnemex.v3.entities.SecuritySettings
import com.talnemex.v3.items.ProfileItem

/** What a profile may do without the PIN under the account's security settings. */
class PinPermissionHelper(private val profile: ProfileItem, private val settings: SecuritySettings) {
    /** Leaving a kid's profile takes the PIN once one is set. */
    fun isAllowedToSwitchProfiles(): Boolean = !settings.pinEnabled || !profile.isKid
}
