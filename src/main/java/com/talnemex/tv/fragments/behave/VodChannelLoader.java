/*
 * Fetches pages of video-on-demand items and passes them to the host activity, serving recent
 * pages from a cache obtained from the application. requestVodChannel delivers a cached page at
 * once and asks for a fresh one through sendUrl only when there is none or it is stale. The answer
 * arrives as an ordered broadcast; the receiver consumes it, delivers it, stamps it with the
 * current time and caches it under its URL. The cache is emptied in onStop.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.app.Application;
import com.talnemex.tv.market.items.interfaces.ItemBase;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.LruBundlesCache;

import java.util.ArrayList;
import java.util.List;

public class VodChannelLoader extends BaseBehaveFragmentBroadcast {

    private static final String TAG =
            "VodChannelsLoader";
    private static final String INTENT_FILTER_VOD =
            ".page_videos";
    private static final String INTENT_KEY_URL = "url";
    private static final String INTENT_KEY_BUNDLE = "bundle";
    private final LruBundlesCache mLruCache = Application.getInstance().getLruCache(15);

    private OnNewVodVideosListener mVodListener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            mVodListener = (OnNewVodVideosListener) activity;
        } catch (ClassCastException e) {

            e.printStackTrace();
            LogTv.e(TAG, activity.toString()
                    + " must implement OnNewVodChannelListener interface");
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        // Emptying the cache here means the first request after the fragment comes back always
        // goes out through sendUrl.
        mLruCache.evictAll();
    }

    public void requestVodChannel(String url) {

        LogTv.d(TAG, "request vod. url: " + url);

        Bundle page = null;
        // A non-empty cached page is shown immediately, even when a refresh follows.
        if ((page = mLruCache.getByUrl(url)).size() > 0) {

            handleVodChannel(page);

            // Age of the cached page. Example: cached 5 minutes ago gives dt = 300000, within the
            // 600000 ms limit, so no request is sent. A negative dt from a clock change counts as
            // stale.
            long dt = System.currentTimeMillis()
                    - page.getLong(KEY_VOD_TIME);
            if (dt >= 0 && dt <= VOD_RELOAD_TIMEOUT_MS)
                return;
        }

        // Reached for uncached or stale pages; for a stale page the listener receives the page
        // twice, first cached and then fresh.
        sendUrl(url);
    }

    private static final String KEY_VOD_ITEMS = "items";
    private static final String KEY_VOD_TITLE = "title";
    private static final String KEY_VOD_CATEGORY_ID = "catId";
    private static final String KEY_VOD_TIME = "time";
    /**
     * 10 minutes.
     */
    private static final int VOD_RELOAD_TIMEOUT_MS = 10 * 60 * 1000;

    @Override
    protected void initBroadcasts() {

        final BroadcastReceiver vodReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Stops this ordered broadcast from reaching receivers registered with a priority
                // below 3.
                abortBroadcast();
                Bundle bundle = intent.getBundleExtra(INTENT_KEY_BUNDLE);
                if (bundle != null) {

                    String url = bundle.getString(INTENT_KEY_URL);
                    if (!TextUtils.isEmpty(url)) {

                        handleVodChannel(bundle);
                        // The timestamp is written into the received bundle before caching, and
                        // requestVodChannel reads it to judge freshness. Bundles without a URL are
                        // neither delivered nor cached.
                        bundle.putLong(KEY_VOD_TIME, System.currentTimeMillis());
                        mLruCache.putByUrl(url, bundle);
                    }
                }
            }

        };

        final IntentFilter vod = new IntentFilter(INTENT_FILTER_VOD);
        vod.setPriority(3);
        registerReciever(vod, vodReciever);
    }

    private void handleVodChannel(Bundle page) {

        if (mVodListener != null && page != null) {

            // Items arrive under KEY_VOD_ITEMS and the category under the literal key category.
            final ArrayList<ItemUi> videos = page.getParcelableArrayList(KEY_VOD_ITEMS);
            final ItemBase parent = (ItemBase) page.getParcelable("category");

            if (parent != null) {
                // Each item gets the page's category as parent before the listener sees it.
                for (ItemUi video : videos)
                    video.setParent(parent);
            }

            LogTv.d(TAG, "handle vod page parent - " + parent);

            mVodListener.onNewVodVideos(videos, parent);
        }
    }

    public interface OnNewVodVideosListener {

        public void onNewVodVideos(List<? extends ItemUi> videos, ItemBase parent);

    }
}
