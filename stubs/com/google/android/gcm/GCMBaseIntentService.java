// Stands in for the GCM client library's GCMBaseIntentService (com.google.android.gcm): sorts the GCM
// intents it is handed into message, registration, unregistration and error callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored in this stub; the GCM library keeps them for its own registration
     * handling.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            // Every RECEIVE intent reaches onMessage here; the GCM library sends deleted-messages
            // notices to onDeletedMessages instead.
            onMessage(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (error != null) onError(this, error);
            else if (unregistered != null) onUnregistered(this, unregistered);
            else onRegistered(this, intent.getStringExtra("registration_id"));
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
