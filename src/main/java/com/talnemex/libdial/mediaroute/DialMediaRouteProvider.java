package com.talnemex.libdial.mediaroute;

import android.content.Context;
import android.support.v7.media.MediaRouteProvider;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libdial.R;
import com.talnemex.libdial.data.DialServer;
import com.talnemex.libdial.discovering.DialServerFinder;
import com.talnemex.libdial.utils.DialServerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Media route provider of DIAL servers: searches the network for servers that run the app (DialServerFinder)
 * and sends the app's commands to the server found last.
 */
public class DialMediaRouteProvider extends MediaRouteProvider implements DialServerFinder.Callback {
    private final String mAppId;
    private final List<DialServer> mServers = new ArrayList<>();
    private DialServerFinder mFinder;

    DialMediaRouteProvider(Context context) {
        super(context);
        mAppId = context.getString(R.string.dial_app_id);
    }

    /** A provider that has started its search; the router's stand-in asks for none itself. */
    public static DialMediaRouteProvider newInstance() {
        final DialMediaRouteProvider provider = new DialMediaRouteProvider(ApplicationBase.getInstance());
        provider.mFinder = new DialServerFinder(provider, provider.mAppId);
        provider.mFinder.start();
        return provider;
    }

    @Override
    public void onServerFound(DialServer server) {
        mServers.add(server);
    }

    @Override
    public void onFinderStopped() {
        mFinder = null;
    }

    /** Sends the playback position to the server found last; nothing while none is found. */
    public void sendBeacon(String position) {
        if (!mServers.isEmpty()) {
            DialServerHelper.beacon(mServers.get(mServers.size() - 1), mAppId, position);
        }
    }
}
