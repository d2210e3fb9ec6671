package com.talnemex.v3.utils

import com.talnemex.utils.SmsCodeListener

/**
 * Hands the codes of arriving confirmation SMS to the registered listeners. Codes are passed on
 * only after [startListening], that is after a code has been asked for.
 */
object SmsCodeRegistry {
    private val listeners = LinkedHashSet<SmsCodeListener>()
    private var listening = false

    @Synchronized
    fun register(listener: SmsCodeListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun unregister(listener: SmsCodeListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun startListening() {
        listening = true
    }

    /** Called with the code read from an SMS; the first code ends the listening. */
    fun onCodeReceived(code: String) {
        val targets = synchronized(this) {
            if (!listening) return
            listening = false
            listeners.toList()
        }
        targets.forEach { it.onCodeReceived(code) }
    }
}
