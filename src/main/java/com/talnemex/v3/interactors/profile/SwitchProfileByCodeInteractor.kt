/*
 * Switches to the profile whose switchCode equals the entered code. It loads the profile list and,
 * on a match, delegates to SwitchProfileInteractor, passing through the caller's pinValidated flag
 * and wrapping the result. With no match nothing is switched: it returns the current profile, or
 * null if none is flagged current, with success false and no PIN request.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.utils.LogTv
import com.talnemex.v3.items.MayRequirePinParams
import com.talnemex.v3.items.MayRequirePinValidation
import rx.Single

class SwitchProfileByCodeInteractor : SingleInteractor<MayRequirePinValidation<SwitchProfileByCodeResult?>, MayRequirePinParams<String>> {
    private val getProfiles = GetProfilesListInteractor()
    private val switchProfile = SwitchProfileInteractor()

    override fun interact(params: MayRequirePinParams<String>): Single<MayRequirePinValidation<SwitchProfileByCodeResult?>> {
        LogTv.d(this, "search for profile by code:", params)
        return getProfiles.interact(NoParams()).flatMap { profiles ->
            val profile = profiles.find { it.switchCode == params.params }
            if (profile != null) {
                // The success flag is the inverse of pinRequired. When a PIN is required the
                // result reports success false, because no switch took place; otherwise success is
                // true and the result holds the profile the switch returned.
                switchProfile.interact(
                    MayRequirePinParams(
                        params = profile,
                        pinValidated = params.pinValidated,
                    )
                ).map { pinResult ->
                    MayRequirePinValidation<SwitchProfileByCodeResult?>(
                        pinRequired = pinResult.pinRequired,
                        data = SwitchProfileByCodeResult(pinResult.data, !pinResult.pinRequired)
                    )
                }
            } else {
                val currentProfile = profiles.find { it.isCurrent }
                Single.just(
                    MayRequirePinValidation<SwitchProfileByCodeResult?>(
                        pinRequired = false,
                        data = SwitchProfileByCodeResult(currentProfile, false)
                    )
                )
            }
        }
    }
}
