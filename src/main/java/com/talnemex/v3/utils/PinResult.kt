/*
 * Holds the outcome of a PIN step; each of the three fields defaults to null.
 */
package com.talnemex.v3.utils

class PinResult(
    val pin: String? = null,
    val errorMessage: String? = null,
    val helpMessage: String? = null
)
