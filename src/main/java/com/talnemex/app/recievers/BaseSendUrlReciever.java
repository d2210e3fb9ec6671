/*
 * Base for receivers that pass a URL on by broadcasting it locally under the ".page_send_url"
 * action; it holds the context and local broadcast manager they share.
 */
package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseSendUrlReciever extends BaseBroadcastReciever {
    private static final String INTENT_FILTER_SEND_URL = ".page_send_url";
    protected final LocalBroadcastManager mLocalBroadcast;
    protected final Context mContext;

    public BaseSendUrlReciever(Context ctx) {
        mContext = ctx;
        mLocalBroadcast = LocalBroadcastManager.getInstance(ctx);
    }

    protected void sendUrl(String streamHref) {
        final Intent intent = new Intent(INTENT_FILTER_SEND_URL);
        // A null URL is sent as a null extra, not skipped.
        intent.putExtra("url", streamHref);
        mLocalBroadcast.sendBroadcast(intent);
    }
}
