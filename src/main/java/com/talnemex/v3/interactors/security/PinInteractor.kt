package com.talnemex.v3.interactors.security

/** Turns parental control on or off; asks for the PIN first when the account requires it. */
typealias PinInteractor = ChangeParentalControlInteractor
