package com.talnemex.utils

/** Told the code of a confirmation SMS that has arrived. */
interface SmsCodeListener {
    fun onCodeReceived(code: String)
}
