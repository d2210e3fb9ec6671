/*
 * Turns an incoming SMS_RECEIVED broadcast into SmsMessage objects built from its "pdus" extra,
 * then republishes them inside the process. Each message body goes into a Bundle under its
 * originating address. The Bundle is sent as the extras of a "sms_received" intent through the
 * application's LocalBroadcastManager, so listeners read sender addresses as extra keys.
 */
package com.talnemex.baselib.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.talnemex.baselib.app.ApplicationBase;

/**
 * Forwards received SMS bodies, keyed by sender address, as a local "sms_received" broadcast.
 */

public class SmsReciever extends BroadcastReceiver {
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the SMS_RECEIVED action is handled; any other action returns without sending
        // anything.
        if (!intent.getAction().equals(ACTION_SMS_RECEIVED)) {
            return;
        }

        SmsMessage[] messages = getMessagesFromIntent(intent);
        if (messages != null) {
            Bundle bundle = new Bundle();
            // Messages from the same address share one key, so a later PDU's body replaces an
            // earlier one; for a multipart SMS only the last part's body survives.
            for (SmsMessage sms : messages) {
                String origin = sms.getOriginatingAddress();
                // Messages with no originating address are dropped.
                if (!TextUtils.isEmpty(origin)) {
                    bundle.putString(origin, sms.getMessageBody());
                }
            }

            Intent resultIntent = new Intent("sms_received");
            resultIntent.putExtras(bundle);
            ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(resultIntent);
        }
    }

    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        // Each element of the "pdus" array must be a byte[] PDU; a missing or empty extra returns
        // null, and onReceive then sends nothing.
        Object[] pdusObjs = (Object[]) intent.getSerializableExtra("pdus");
        if (pdusObjs == null || pdusObjs.length == 0) {
            return null;
        }

        byte[][] pduObjs = new byte[pdusObjs.length][];
        for (int i = 0; i < pdusObjs.length; i++) {
            pduObjs[i] = (byte[]) pdusObjs[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];

        int pduCount = pdus.length;
        if (pduCount == 0) {
            return null;
        }

        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }
}
