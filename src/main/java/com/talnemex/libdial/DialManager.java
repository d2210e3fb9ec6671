/*
 * Lazily created singleton that registers a DIAL media route provider with MediaRouter and watches
 * routes in the category built from the app's dial_app_id string. Selecting a route stores it in
 * mRoute, saves its id in preferences and sends the ON_ROUTE_SELECTED local broadcast. When a
 * route with the saved id appears while none is selected, it is selected again automatically.
 * playChannel and stopChannel send PLAY and STOP control intents to the selected route and pass
 * the channel id to the optional IMediaDialService. Data that service reports through onData is
 * forwarded to the provider as a beacon.
 */
package com.talnemex.libdial;

import android.content.Intent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.Callback;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.text.TextUtils;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libdial.mediaroute.DialMediaControlIntent;
import com.talnemex.libdial.mediaroute.DialMediaRouteProvider;
import com.talnemex.utils.PreferenceUtil;

public class DialManager implements IMediaDialService.Callback {

    public static final String ON_ROUTE_SELECTED = "on_dial_route_selected";
    public static final String KEY_SELECTED_DIAL_SERVER = "key_selected_dial_server";

    private static DialManager sInstance;

    private final MediaRouter mMediaRouter;
    private final DialMediaRouteProvider mProvider;
    private MediaRouteSelector mSelector;
    private final Callback mCallback;
    RouteInfo mRoute;
    private IMediaDialService mService;
    private final String mAppId;

    /**
     * Created on first call; the constructor needs ApplicationBase to be ready already.
     */
    public static DialManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialManager();
        }
        return sInstance;
    }

    private DialManager() {
        mMediaRouter = MediaRouter.getInstance(ApplicationBase.getInstance());
        mProvider = DialMediaRouteProvider.newInstance();
        mMediaRouter.addProvider(mProvider);
        mAppId = ApplicationBase.getInstance().getString(R.string.dial_app_id);
        // Matches only routes that advertise the DIAL category for this app id. The same selector
        // is used for discovery here and handed out by getMediaRouteSelector.
        mSelector = new MediaRouteSelector.Builder()
                .addControlCategory(DialMediaControlIntent.categoryForDial(mAppId))
                .build();

        mCallback = new MediaRouter.Callback() {

            @Override
            public void onRouteSelected(MediaRouter router, RouteInfo route) {
                super.onRouteSelected(router, route);
                mRoute = route;
                // The id is persisted so that onRouteAdded can reselect the same server when it is
                // discovered again later.
                PreferenceUtil.setString(KEY_SELECTED_DIAL_SERVER, route.getId());
                ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(ON_ROUTE_SELECTED));
            }

            @Override
            public void onRouteAdded(MediaRouter router, RouteInfo info) {
                super.onRouteAdded(router, info);
                String id = PreferenceUtil.getString(KEY_SELECTED_DIAL_SERVER);
                // Reselects only when nothing is selected yet. With no saved id, TextUtils.equals
                // compares against null and does not match a route id, so nothing is selected.
                if (mRoute == null && TextUtils.equals(info.getId(), id)) {
                    router.selectRoute(info);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, RouteInfo info) {
                super.onRouteUnselected(router, info);
                // Removing the saved id stops automatic reselection, and the service is told that
                // no channel is playing.
                mRoute = null;
                PreferenceUtil.removeKey(KEY_SELECTED_DIAL_SERVER);
                setPlaybackChannelId(null);
            }
        };

        // Flags 0 requests no active scan; the callback still hears about routes matching the
        // selector.
        mMediaRouter.addCallback(mSelector, mCallback, 0);
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return mSelector;
    }

    public boolean isConnected() {
        return mRoute != null;
    }

    public RouteInfo getSelectedRoute() {
        return mRoute;
    }

    public MediaRouter.Callback getCallback() {
        return mCallback;
    }

    public void setService(IMediaDialService service) {
        mService = service;
    }

    /**
     * Does nothing without a selected route; the service learns the channel id only when a PLAY
     * request is actually sent.
     */
    public void playChannel(String channelId) {
        if (mRoute != null) {
            setPlaybackChannelId(channelId);
            Intent intentPlay = new Intent("android.media.intent.action.PLAY");
            intentPlay.addCategory(DialMediaControlIntent.categoryForDial(mAppId));
            intentPlay.putExtra("id", channelId);
            // A null result callback means the outcome of the request is not observed.
            mRoute.sendControlRequest(intentPlay, null);
        }
    }

    public void stopChannel() {
        if (mRoute != null) {
            setPlaybackChannelId(null);
            Intent intentStop = new Intent("android.media.intent.action.STOP");
            intentStop.addCategory(DialMediaControlIntent.categoryForDial(mAppId));
            mRoute.sendControlRequest(intentStop, null);
        }
    }

    @Override
    public void onData(String channel) {
        if (mRoute != null && mProvider != null) {
            mProvider.sendBeacon(channel);
        }
    }

    /**
     * Has no effect until setService has supplied a service.
     */
    final void setPlaybackChannelId(String mLastCID) {
        if (mService != null) {
            mService.setPlaybackChannelId(mLastCID);
        }
    }
}
