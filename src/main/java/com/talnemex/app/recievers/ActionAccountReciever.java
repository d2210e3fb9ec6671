package com.talnemex.app.recievers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.talnemex.app.ApplicationInit;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles account broadcasts. It keeps the latest account bundle and runs the bundle's "actions"
 * list, unless the intent is tagged "cached". If a play action sent a URL, it aborts the ordered
 * broadcast so later receivers don't handle it.
 */
public class ActionAccountReciever extends BaseSendUrlReciever {

    private static final String INTENT_FILTER_VIDEOS = ".page_videos";

    private static final String TAG = "ActionsHandler";
    private static final String KEY_CHANNELS_HASH_MAP = "chHash";

    private static final String INTENT_KEY_TAG = "intentTag";
    private static final String INTENT_TAG_VALUE_CACHED = "cached";
    
    private final IntentFilter mFilterVods;
    
    private static final String PREF_KEY_CURRENT_CHANNEL = "PrefCurrentChId";
    
    private Bundle mCachedAccount;
    
    public ActionAccountReciever(final Context context, String acionUrlFilterKey) {
        super(context);
        // Filter for the videos-page broadcast. Only intents carrying the acionUrlFilterKey
        // category match it. Priority 100 places the ActionVodsReciever registered on it ahead of
        // lower-priority receivers.
        mFilterVods = new IntentFilter(INTENT_FILTER_VIDEOS);
        mFilterVods.setPriority(100);
        mFilterVods.addCategory(acionUrlFilterKey);
    }
    
    public Bundle getCachedAccount() {
        return mCachedAccount;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.d(TAG, "Account actions handler: " + intent.getAction());
        // remember last changes
        final Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            // remember last appearance of bundle and remember to check it for particular actions cache if no new account will come
            ApplicationInit.setAccount(bundle);
            // The bundle is stored even for "cached" intents, so getCachedAccount always returns
            // the last bundle seen.
            mCachedAccount = bundle;
            final String tag = intent.getStringExtra(INTENT_KEY_TAG);
            // A null or missing tag counts as fresh, so actions run. Only the exact "cached" value
            // skips them.
            if (!INTENT_TAG_VALUE_CACHED.equals(tag)) {
                handleActions(bundle);
            }
        }
    }
    
    /**
     * Action types: 0 play channel, 1 select channel, 2 play vod, 3 select vod. Other types are
     * ignored. abortBroadcast is called once per action that sent a URL, and only works inside an
     * ordered broadcast.
     */
    private void handleActions(Bundle bundle) {
        ArrayList<Action> actions = bundle.getParcelableArrayList("actions");
        if (actions == null) {
            return;
        }
        for (Action action : actions) {
            final int type = action.mType;
            Log.d(TAG, "handle action. type - " + type);
            boolean abort = false;
            switch (type) {
                // current channel
                case Action.ACTION_TYPE_CHANGE_CHANNEL: {
                    handleSelectChannel(action.mValue, bundle);
                }
                break;
                // current vod in particular channel.
                case Action.ACTION_TYPE_CHANGE_VIDEO: {
                    handleSelectVideo(action.mValue, action.mValue2, bundle);
                }
                break;
                // order to play channel
                case Action.ACTION_TYPE_PLAY_CHANNEL: {
                    if (handlePlayChannel(action.mValue, bundle)) {
                        abort = true;
                    }
                }
                break;
                // order to play needed vod in particular channel.
                case Action.ACTION_TYPE_PLAY_VIDEO: {
                    if (handlePlayVideo(action.mValue, action.mValue2, bundle)) {
                        abort = true;
                    }
                }
                break;
            }
            if (abort) {
                abortBroadcast();
            }
        }
    }

    /**
     * Returns -1 when the bundle, its "chHash" map, or the id in that map is missing.
     */
    private int getChannelIndex(String chId, Bundle bundle) {
        int chIndex = -1;
        if (bundle != null) {
            final Bundle channelsHash = bundle.getBundle(KEY_CHANNELS_HASH_MAP);
            if (channelsHash != null) {
                chIndex = channelsHash.getInt(chId, -1);
            }
        }
        return chIndex;
    }

    /**
     * Falls back to channel 0 when the id is unknown, but still stores the vod id under chId.
     * Returns the raw index, -1 when not found.
     */
    private int handleSelectVideo(String chId, String vodId, Bundle bundle) {
        final int chIndex = getChannelIndex(chId, bundle);
        if (chIndex < 0) {
            // channel was not found. select zero channel. but remember vod id
            PreferenceUtil.setInt(PREF_KEY_CURRENT_CHANNEL, 0);
        } else {
            PreferenceUtil.setInt(PREF_KEY_CURRENT_CHANNEL, chIndex);
        }
        // if there are no such channel - there can be some profit from remember vod cuz it can be needed for default 0 channel.
        PreferenceUtil.setVideoIdForCategory(chId, vodId);
        return chIndex;
    }

    private boolean handlePlayChannel(String chId, Bundle bundle) {
        boolean abort = false;
        final int chIndex = handleSelectChannel(chId, bundle);
        if (chIndex >= 0) {
            // try to send order to play channel
            final ArrayList<MarketChannel> channels = bundle.getParcelableArrayList("user_channels");
            // The index comes from "chHash" and may exceed the "user_channels" list, so it is
            // bounds-checked before use.
            if (channels != null && chIndex < channels.size()) {
                // channel is valid and exist.
                // find channel url and send
                final MarketChannel channel = channels.get(chIndex);
                sendUrl(channel.mStreamsHref);
                abort = true;
            }
        }
        return abort;
    }

    private int handleSelectChannel(String chId, Bundle bundle) {
        int chIndex = getChannelIndex(chId, bundle);
        if (chIndex < 0) {
            // channel was not found. select zero channel.
            PreferenceUtil.setInt(PREF_KEY_CURRENT_CHANNEL, 0);
        } else {
            PreferenceUtil.setInt(PREF_KEY_CURRENT_CHANNEL, chIndex);
        }
        return chIndex;
    }

    private boolean handlePlayVideo(String chId, String vodId, Bundle bundle) {
        boolean abort = false;
        final int chIndex = handleSelectVideo(chId, vodId, bundle);
        if (chIndex >= 0) {
            // try to send order to play video
            final List<MarketChannel> channels = bundle.getParcelableArrayList("user_channels");
            if (channels != null && chIndex < channels.size()) {
                // channel is valid and exist.
                // find channel videos url and send
                final MarketChannel channel = channels.get(chIndex);
                // The receiver is registered before the request goes out, so the videos-page
                // broadcast cannot arrive while nothing is listening for it.
                mContext.registerReceiver(new ActionVodsReciever(vodId, mContext), mFilterVods);
                sendUrl(channel.mVideosHref);
                abort = true;
            }
        }
        return abort;
    }

}
