/*
 * Waits for an incoming SMS and extracts a verification code from it. interact first checks for
 * telephony and the RECEIVE_SMS permission, and fails the Single with one of the two inner
 * exceptions if either is missing. It then registers a receiver for the SMS-received broadcast
 * through RxUtils and maps each delivered intent through handleMessageIntent. That method decodes
 * the PDUs and returns SmsUtil.findCode for the first message whose sender is listed in the
 * sms_codes string array.
 */
package com.talnemex.v3.interactors.profile

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.text.TextUtils
import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.utils.PermissionUtil
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.utils.RxUtils
import com.talnemex.utils.SmsUtil
import rx.Single

class SmsCodeReadInteractor : SingleInteractor<String, NoParams> {

    private fun getApplicationContext() = TvApplication.getInstance().applicationContext

    private fun handleMessageIntent(intent: Intent?): String {
        if (null != intent && ACTION_RECEIVED == intent.action) {
            // Once the action matches, the extras must be present, or the non-null assertion
            // throws. The format extra may be null and is passed to SmsUtil unchanged.
            val pdus = intent.extras!!.get("pdus") as Array<*>?
            val format = intent.getStringExtra("format")
            val trustedSenders = getApplicationContext()
                .resources
                .getStringArray(R.array.sms_codes)
            if (pdus != null) {
                for (pdu in pdus) {
                    val msg = SmsUtil.createMessageFromPdu(pdu as ByteArray, format)
                    val phone = msg.originatingAddress
                    val text = msg.messageBody
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(text)) {
                        // This is an exact string match against the configured senders. The first
                        // PDU with a non-empty sender and body from a listed sender decides the
                        // result, and later PDUs are not read.
                        val trustedSender = trustedSenders.find { it == phone }
                        if (!trustedSender.isNullOrEmpty()) {
                            return SmsUtil.findCode(text)
                        }
                    }
                }
            }
        }

        // An empty string means no code: a null intent, another action, no PDUs, or no message
        // from a listed sender.
        return ""
    }

    private fun registerSmsReader(): Single<String> {
        val filter = IntentFilter(ACTION_RECEIVED).apply {
            // A high priority places this receiver ahead of lower-priority receivers of the same
            // ordered broadcast.
            priority = SMS_READER_PRIORITY
        }

        return RxUtils.registerAppReciever(
            filter
        ).map { intent ->
            handleMessageIntent(intent)
        }
    }

    override fun interact(params: NoParams): Single<String> {
        val hasTelephonyFeature = getApplicationContext()
            .packageManager
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY) // Is telephony present
        if (hasTelephonyFeature) {
            if (PermissionUtil.hasPermission(
                    getApplicationContext(),
                    Manifest.permission.RECEIVE_SMS
                )
            ) {
                // Register the listener, wait for the sms, filter it and get code
                return registerSmsReader()
            } else {
                return Single.error(NeedPermissionException())
            }
        } else {
            return Single.error(NoTelephonyException())
        }
    }

    inner class NoTelephonyException : Exception()

    inner class NeedPermissionException : Exception()

    companion object {
        private const val ACTION_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"
        private const val SMS_READER_PRIORITY = 999
    }
}
