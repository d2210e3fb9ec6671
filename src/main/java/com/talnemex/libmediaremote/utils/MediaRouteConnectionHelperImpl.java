/*
 * Installs this subclass as the shared sInstance once init() runs; it reports a Chromecast
 * connection only when MediaRouteManager's connection type is TYPE_CHROMECAST.
 */
package com.talnemex.libmediaremote.utils;

import com.talnemex.utils.MediaRouteConnectionHelper;

public class MediaRouteConnectionHelperImpl extends MediaRouteConnectionHelper {
    public static void init() {
        sInstance = new MediaRouteConnectionHelperImpl();
    }

    @Override
    public boolean isChromecastConnected() {
        return MediaRouteManager.getInstance().getConnectionType() == MediaRouteManager.TYPE_CHROMECAST;
    }
}
