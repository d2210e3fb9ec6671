package com.talnemex.baselib.prefs;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.talnemex.baselib.recievers.FeedbackReciever;

/**
 * Base of the settings screens: a PreferenceActivity that can offer sending the log by e-mail.
 */
public abstract class PreferenceActivityBase extends PreferenceActivity {

    /**
     * A preference that, when clicked, opens an e-mail app with the device and application
     * details the log starts with.
     */
    protected Preference createSendLogPreference() {
        final Preference sendLog = new Preference(this);
        sendLog.setTitle("Send log");
        sendLog.setOrder(1000);
        sendLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("message/rfc822");
                send.putExtra(Intent.EXTRA_SUBJECT, getPackageName() + " log");
                send.putExtra(Intent.EXTRA_TEXT,
                        FeedbackReciever.createLogHeader(new StringBuilder(), PreferenceActivityBase.this).toString());
                startActivity(Intent.createChooser(send, null));
                return true;
            }
        });
        return sendLog;
    }
}
