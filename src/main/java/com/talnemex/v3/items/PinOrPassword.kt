/*
 * Holds an optional PIN and an optional password, both null by default.
 */
package com.talnemex.v3.items

class PinOrPassword(
        val pin: String? = null,
        val password: String? = null
)
