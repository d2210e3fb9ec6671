package com.talnemex.utils;

/**
 * Tells the app's code whether a cast device is connected; the media route library sets the instance
 * (MediaRouteConnectionHelperImpl.init).
 */
public abstract class MediaRouteConnectionHelper {
    protected static MediaRouteConnectionHelper sInstance;

    public abstract boolean isChromecastConnected();
}
