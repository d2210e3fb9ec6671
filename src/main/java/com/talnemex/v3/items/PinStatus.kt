package com.talnemex.v3.items

/** The PIN side of the security settings, as the security screen acts on them. */
data class PinStatus(val status: SecurityStatus) {
    val isPinSet: Boolean get() = status.isPinEnabled
    val isParentalControlEnabled: Boolean get() = status.isParentalControlEnabled
    /** Fingerprint sign-in can be turned off while a PIN is saved on this device for it. */
    val isFingerprintAvailable: Boolean get() = status.hasSavedPin
}
