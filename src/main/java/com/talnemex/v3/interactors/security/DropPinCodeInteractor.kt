/*
 * Removes the PIN code on the server, checked against the given PIN or password, then tells
 * SecurityManager that its settings changed.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.api.ApiUser
import com.talnemex.mvp.interactors.CompletableInteractor
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.PinOrPassword

class DropPinCodeInteractor : CompletableInteractor<PinOrPassword> {
    override fun interact(params: PinOrPassword) = ApiUser()
            .dropPinCode(params.pin, params.password)
            .toSingle()
            .toCompletable()
            .doOnCompleted {
                // Runs only on successful completion, so a failed request leaves SecurityManager
                // un-notified.
                SecurityManager.onSecuritySettingsChanged()
            }
}
