/*
 * Feeds hand-built SMS broadcasts to SmsCodeReadInteractor under Robolectric and checks the code
 * it emits. setUp makes the package manager report telephony, and pdu encodes sender and text as a
 * GSM SMS-DELIVER PDU. readCodeFrom subscribes a TestSubscriber first, then sends the SMS_RECEIVED
 * broadcast and idles the main looper, so the receiver runs before the subscriber is checked.
 */
package com.talnemex.v3.interactors.profile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.observers.TestSubscriber

/** The code is read only from an SMS of a listed sender (R.array.sms_codes), and only with RECEIVE_SMS. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class SmsCodeReadInteractorTest {
    private val app get() = TvApplication.getInstance()

    @Before
    fun setUp() {
        // Robolectric's package manager then reports telephony support to the code under test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
    }

    /** A GSM SMS-DELIVER PDU from a short numeric sender, 7-bit text. */
    private fun pdu(sender: String, text: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(0x00) // no SMSC
        out.write(0x04) // SMS-DELIVER
        // The sender length counts digits, not bytes.
        out.write(sender.length)
        // This is the type-of-address byte for the sender number.
        out.write(0x81)
        // Digits go in swapped pairs, with an odd count padded by F: 1234 gives bytes 0x21 0x43,
        // and 555 gives 0x55 0xF5.
        sender.padEnd(sender.length + sender.length % 2, 'F').chunked(2)
            .forEach { out.write(Integer.parseInt("${it[1]}${it[0]}", 16)) }
        out.write(0x00) // PID
        out.write(0x00) // DCS: 7-bit default alphabet
        // Seven fixed bytes fill the service centre timestamp field.
        listOf(0x42, 0x10, 0x71, 0x21, 0x43, 0x65, 0x00).forEach { out.write(it) }
        // With the 7-bit alphabet, the user data length counts characters (septets), not bytes.
        out.write(text.length)
        var acc = 0
        var bits = 0
        // Packs 7-bit characters low bits first: Y (0x59) then o (0x6F) make acc 0x37D9 at 14
        // bits, so 0xD9 is written and 0x37 carries 6 bits forward.
        for (ch in text) {
            acc = acc or ((ch.code and 0x7F) shl bits)
            bits += 7
            while (bits >= 8) {
                out.write(acc and 0xFF); acc = acc ushr 8; bits -= 8
            }
        }
        // Flushes the leftover bits of the last character as a final byte.
        if (bits > 0) out.write(acc and 0xFF)
        return out.toByteArray()
    }

    private fun readCodeFrom(sender: String, text: String): TestSubscriber<String> {
        val subscriber = TestSubscriber<String>()
        // Subscribed before the broadcast is sent, so the interaction is already running when the
        // SMS arrives.
        SmsCodeReadInteractor().interact(NoParams()).subscribe(subscriber)
        app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED")
            .putExtra("pdus", arrayOf<Any>(pdu(sender, text)))
            .putExtra("format", "3gpp"))
        // Runs the queued broadcast delivery on the main looper before the subscriber is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return subscriber
    }

    @Test
    fun onlyAListedSenderGivesTheCode() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        // Sender 5555 is not listed, so the interaction yields an empty string rather than the
        // code.
        readCodeFrom("5555", "Your code 4821").assertValue("")
        readCodeFrom("1234", "Your code 4821").assertValue("4821")
    }

    @Test
    fun withoutThePermissionNothingIsRead() {
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS)
        val subscriber = readCodeFrom("1234", "Your code 4821")
        // A denied permission ends the stream with exactly one error, of that type.
        assertEquals(1, subscriber.onErrorEvents.size)
        assertTrue(subscriber.onErrorEvents[0] is SmsCodeReadInteractor.NeedPermissionException)
    }
}
