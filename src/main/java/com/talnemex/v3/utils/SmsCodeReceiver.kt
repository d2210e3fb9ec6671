package com.talnemex.v3.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.talnemex.app.TvApplication
import com.talnemex.utils.SmsCodeListener

/**
 * Reads the code of a confirmation SMS through the SMS Retriever API and hands it to the
 * listeners of [SmsCodeRegistry].
 */
class SmsCodeReceiver : BroadcastReceiver() {
    private var registered = false

    /** Starts waiting for the next confirmation SMS (about five minutes, as the API allows). */
    fun start() {
        val context = TvApplication.getInstance()
        synchronized(this) {
            if (!registered) {
                val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                // Only Play services, holding this permission, may send the retrieved SMS.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(this, filter, SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(this, filter, SEND_PERMISSION, null)
                }
                registered = true
            }
        }
        SmsCodeRegistry.startListening()
        runCatching { SmsRetriever.getClient(context).startSmsRetriever() }
    }

    fun addListener(listener: SmsCodeListener) = SmsCodeRegistry.register(listener)

    fun removeListener(listener: SmsCodeListener) = SmsCodeRegistry.unregister(listener)

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode == CommonStatusCodes.SUCCESS) {
            extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { codeOf(it) }?.let { SmsCodeRegistry.onCodeReceived(it) }
        }
    }

    companion object {
        private const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
        private val CODE = Regex("\\b(\\d{4,8})\\b")

        @JvmStatic
        val instance: SmsCodeReceiver by lazy { SmsCodeReceiver() }

        /** The first run of 4 to 8 digits in the message. */
        fun codeOf(message: String): String? = CODE.find(message)?.groupValues?.get(1)
    }
}
