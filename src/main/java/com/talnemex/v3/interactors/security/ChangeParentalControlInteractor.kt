/*
 * Turns parental control on or off unless a PIN check is required first, and the result tells the
 * caller which case happened. PinVerificationManager is asked before SecurityManager is touched,
 * so nothing changes when a PIN is needed.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.MayRequirePinParams
import com.talnemex.v3.items.MayRequirePinValidation
import rx.Single

class ChangeParentalControlInteractor : SingleInteractor<MayRequirePinValidation<Boolean>, MayRequirePinParams<Boolean>> {
    override fun interact(params: MayRequirePinParams<Boolean>) = PinVerificationManager.isPinCheckRequiredForSecurity()
            .flatMap {
                // A required PIN skips the change and returns only the true flag, leaving the PIN
                // step to the caller.
                if (it) {
                    Single.just(MayRequirePinValidation<Boolean>(true))
                } else {
                    changeParentalControl(params.params)
                }
            }

    private fun changeParentalControl(parentalControlEnabled: Boolean): Single<MayRequirePinValidation<Boolean>> = SecurityManager
            .changeParentalControl(parentalControlEnabled)
            .toSingle {
                // Built only after SecurityManager's change completes; an error from the change
                // fails the Single instead.
                MayRequirePinValidation<Boolean>(false, true)
            }
}
