/*
 * Sends a channel's stream to Chromecast through the app's page-loading broadcast.
 * tryShowOnChromecast adds a chromecast query parameter to the channel's browse URL and broadcasts
 * a load request whose extras carry a marker flag. When a player broadcast arrives with that flag
 * set, the receiver registered in onCreate clears its action and passes its extras to
 * showOnChromecast. Player broadcasts without the flag are ignored here.
 */
package com.talnemex.libmediaroute.tv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.app.ApplicationInit;
import com.talnemex.baselib.recievers.BaseReciever;
import com.talnemex.libmediaremote.fragments.FragmentCastPlayerBehave;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.utils.LogTv;

public class FragmentCastPlayerBehaveTv3 extends FragmentCastPlayerBehave {
    /**
     * Marker key: set in the request extras, then tested on incoming player broadcasts.
     */
    private static final String IS_CHROMECAST_STREAM = "is_chromecast_stream";
    private static final String CHROMECAST_GET_PARAM = "external_device=chromecast";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for every action in ApplicationInit.ACTIONS_PLAYER.
        final IntentFilter iflt = new IntentFilter();
        for(String action : ApplicationInit.ACTIONS_PLAYER) {
            iflt.addAction(action);
        }
        registerLocal(new BaseReciever() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getBooleanExtra(IS_CHROMECAST_STREAM, false)){
                    intent.setAction("");
                    showOnChromecast(intent.getExtras());
                }
            }
        }, iflt, 100);
    }

    @Override
    protected void tryShowOnChromecast() {
        final Activity activity = getActivity();
        if (activity != null) {
            // The channel comes from the hosting activity's launch intent; nothing is sent when it
            // is absent or the fragment is detached.
            ItemBrowsable channel = activity.getIntent().getExtras().getParcelable("channel");
            if (channel != null) {
                final String chUrl = channel.getBrowseHref();
                // Appends with '&' if the URL already has a query: "/live" becomes
                // "/live?external_device=chromecast", while "/live?id=5" becomes
                // "/live?id=5&external_device=chromecast".
                final String url = chUrl + (chUrl.contains("?") ? '&' : '?') + CHROMECAST_GET_PARAM;
                Bundle reqExtras = new Bundle(1);
                reqExtras.putBoolean(IS_CHROMECAST_STREAM, true);
                reqExtras.putParcelable("channel", channel);
                sendUrl(url, reqExtras);
            }
        }
    }

    /**
     * A null or empty URL sends nothing. Otherwise a local ".page_send_url" broadcast goes out
     * with fixed loading options, and reqExtras is added only when extras are given.
     */
    public void sendUrl(String url, Bundle extras) {
        if (!TextUtils.isEmpty(url)) {
            LogTv.d(this, "sending url: " + url);
            Intent it = new Intent(".page_send_url");
            it.putExtra("url", url);
            it.putExtra("firstCache", false);
            it.putExtra("sendOnly", false);
            it.putExtra("forceDwnl", false);
            it.putExtra("getPar", 2);
            it.putExtra("postPar", 0);
            if(extras != null){
                it.putExtra("reqExtras", extras);
            }
            sendLocalBroadcast(it);
        }
    }
}
