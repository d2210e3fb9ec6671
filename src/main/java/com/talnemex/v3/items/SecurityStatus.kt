package com.talnemex.v3.items

import com.talnemex.v3.entities.SecuritySettings

/** The security screen's state: the account's settings and whether a PIN is saved on this device. */
class SecurityStatus(val settings: SecuritySettings, val hasSavedPin: Boolean) {
    val isPinEnabled: Boolean get() = settings.pinEnabled
    val isParentalControlEnabled: Boolean get() = settings.parentalControlEnabled
    val isParentalControlSupported: Boolean get() = true

    // As the phone's security page reads them: fingerprint sign-in is on while a PIN is saved for it.
    val pinEnabled: Boolean get() = isPinEnabled
    val parentalControlEnabled: Boolean get() = isParentalControlEnabled
    val parentalControlChangeSupported: Boolean get() = isParentalControlSupported
    val fingerprintAvailable: Boolean get() = hasSavedPin
    val fingerprintEnabled: Boolean get() = hasSavedPin
}
