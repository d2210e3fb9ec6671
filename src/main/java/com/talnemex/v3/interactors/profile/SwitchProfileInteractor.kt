/*
 * Switches the active profile unless a PIN check is needed first. No PIN is needed when the caller
 * reports the PIN as validated or it was verified recently. Otherwise one is needed when
 * PinPermissionHelper, given the cached current profile and the security settings, disallows
 * switching. Without that need, AuthManager performs the switch and the freshly cached current
 * profile is returned.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.cache.ProfileCache
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.MayRequirePinParams
import com.talnemex.v3.items.MayRequirePinValidation
import com.talnemex.v3.items.ProfileItem
import rx.Single

class SwitchProfileInteractor : SingleInteractor<MayRequirePinValidation<ProfileItem>, MayRequirePinParams<ProfileItem>> {
    private fun isPinRequired(pinValidated: Boolean): Single<Boolean> {
        return if (!pinValidated && !PinVerificationManager.isPinVerifiedRecently()) {
            // If there is no cached current profile, no PIN is demanded.
            ProfileCache.getCurrentProfile().zipWith(
                SecurityManager.getSecuritySettings(),
            ) { currentProfile, settings ->
                currentProfile?.let { PinPermissionHelper(it, settings).isAllowedToSwitchProfiles().not() } ?: false
            }
        } else {
            Single.just(false)
        }
    }

    private fun switchProfile(profile: ProfileItem): Single<ProfileItem> {
        // If the cache holds no current profile after the switch, the requested profile is
        // returned instead.
        return AuthManager.switchToProfile(profile)
            .toSingleDefault(Unit)
            .flatMap { ProfileCache.getCurrentProfile() }
            .map { it ?: profile }
    }

    override fun interact(params: MayRequirePinParams<ProfileItem>): Single<MayRequirePinValidation<ProfileItem>> {
        return isPinRequired(params.pinValidated).flatMap { isPinRequired ->
            if (isPinRequired) {
                Single.just(MayRequirePinValidation<ProfileItem>(true))
            } else {
                switchProfile(params.params).map { MayRequirePinValidation(false, it) }
            }
        }
    }
}
