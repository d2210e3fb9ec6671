package com.talnemex.v3.items

import java.io.Serializable

/** Whether a user name is still free to register, and whether it reads as a phone number or an e-mail. */
data class UserAvailabilityItem(val available: Boolean, val type: Type, val phoneOrEmail: String? = null) : Serializable {

    val isAvailable: Boolean get() = available

    enum class Type { MSISDN, EMAIL, UNKNOWN }
}
