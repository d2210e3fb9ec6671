package com.talnemex.utils

/** Told the code of a confirmation SMS that has arrived. */
fun interface SmsCodeListener {
    fun onCodeReceived(code: String)
}
