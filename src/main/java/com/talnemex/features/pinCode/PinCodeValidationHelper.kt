package com.talnemex.features.pinCode

import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.entities.PinVerificationManager
import kotlinx.coroutines.CompletableDeferred

/**
 * Asks for the security pin before an action that parental control guards. While a pin is wanted,
 * [onReady] gets the input to show; it gets null once the prompt is over.
 */
class PinCodeValidationHelper(
    private val onReady: (Input?) -> Unit,
    private val onCancel: () -> Unit
) {
    /** A pin prompt on screen; [isWrongPin] after a pin the server refused. */
    class Input(
        val isWrongPin: Boolean,
        val onPinEntered: (String) -> Unit,
        val onCancel: () -> Unit
    )

    /**
     * Runs [action] at once when no pin check is required (pin off, parental control off, or a pin
     * verified recently); otherwise after the user enters the right pin. Cancelling the prompt
     * calls onCancel and skips [action].
     */
    suspend fun checkPin(action: suspend () -> Unit) {
        val required = PinVerificationManager.observeIsPinCheckRequiredForParentalControl()
            .first()
            .toSingle()
            .await()
        if (!required) {
            action()
            return
        }
        var wrongPin = false
        while (true) {
            val entered = CompletableDeferred<String?>()
            onReady(Input(wrongPin, onPinEntered = { entered.complete(it) }, onCancel = { entered.complete(null) }))
            val pin = try {
                entered.await()
            } finally {
                onReady(null)
            }
            if (pin == null) {
                onCancel()
                return
            }
            if (PinVerificationManager.verifyPin(pin).await()) {
                action()
                return
            }
            wrongPin = true
        }
    }
}
