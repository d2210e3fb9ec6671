package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.talnemex.tv.market.items.VodVideo;

import java.util.ArrayList;

/**
 * One-shot: waits for a channel's videos page, sends the stream url of the video with the given id (an account
 * action "play video"), and unregisters itself.
 */
public class ActionVodsReciever extends BaseSendUrlReciever {
    private final String mVodId;

    public ActionVodsReciever(String vodId, Context ctx) {
        super(ctx);
        mVodId = vodId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle page = intent.getBundleExtra("bundle");
        if (page == null) {
            return;
        }
        mContext.unregisterReceiver(this);
        final ArrayList<Parcelable> items = page.getParcelableArrayList("items");
        if (items == null) {
            return;
        }
        for (Parcelable item : items) {
            if (item instanceof VodVideo && mVodId != null && mVodId.equals(((VodVideo) item).getId())) {
                sendUrl(((VodVideo) item).mStreamsHref);
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                return;
            }
        }
    }
}
