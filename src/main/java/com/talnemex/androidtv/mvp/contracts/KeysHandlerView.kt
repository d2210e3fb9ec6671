package com.talnemex.androidtv.mvp.contracts

import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.navigation.Router

/** The screen whose remote keys switch profiles and tune channels by number. */
interface KeysHandlerView {
    val router: Router

    fun refreshProfile()

    /** Asks for the PIN before a protected profile switch. */
    fun pinCodeValidator(): PinCodeValidatorContract?
}
