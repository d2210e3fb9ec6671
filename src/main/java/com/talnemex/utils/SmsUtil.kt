package com.talnemex.utils

import android.os.Build
import android.telephony.SmsMessage

/** Reads the confirmation code out of a received SMS. */
object SmsUtil {
    /** A code is a run of exactly four digits, not part of a longer number. */
    private val CODE = Regex("(?<!\\d)\\d{4}(?!\\d)")

    @JvmStatic
    fun createMessageFromPdu(pdu: ByteArray, format: String?): SmsMessage =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) SmsMessage.createFromPdu(pdu, format)
        else @Suppress("DEPRECATION") SmsMessage.createFromPdu(pdu)

    /** The first code in the text, or "" when the text holds none. */
    @JvmStatic
    fun findCode(text: String): String = CODE.find(text)?.value ?: ""
}
