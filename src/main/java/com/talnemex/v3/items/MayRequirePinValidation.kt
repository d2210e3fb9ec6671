package com.talnemex.v3.items

/** An action's result: either the PIN must be validated first, or the action ran and gave data. */
class MayRequirePinValidation<T>(val pinRequired: Boolean, val data: T? = null)

/** An action's parameters and whether the PIN was already validated for it. */
class MayRequirePinParams<T>(val params: T, val pinValidated: Boolean = false)
