// Stands in for android.support.v7.media.MediaRouter (mediarouter-v7, not served): a plain stand-in that finds no
// routes. Callbacks and providers are kept; with no route ever published nothing is selected or available.
package android.support.v7.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    private static MediaRouter sInstance;

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final List<MediaRouteProvider> mProviders = new ArrayList<>();
    private RouteInfo mSelectedRoute;

    private MediaRouter() {
    }

    public static MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public void addProvider(MediaRouteProvider provider) {
        if (!mProviders.contains(provider)) {
            mProviders.add(provider);
        }
    }

    /**
     * Selector and flags are ignored, and re-adding a registered callback changes nothing; the
     * support library throws on a null selector and updates a registered callback's selector and
     * flags.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Null until selectRoute runs; the support library's router throws IllegalStateException when
     * no route is selected.
     */
    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == mSelectedRoute) {
            return;
        }
        RouteInfo old = mSelectedRoute;
        mSelectedRoute = route;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            if (old != null) {
                callback.onRouteUnselected(this, old);
            }
            callback.onRouteSelected(this, route);
        }
    }

    /** No provider publishes a route, so none matches. */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        return false;
    }

    public static final class RouteInfo {
        private final String mId;

        RouteInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        /** No route here drives a secondary display. */
        public Display getPresentationDisplay() {
            return null;
        }

        /** No provider answers: the request fails at once. */
        public void sendControlRequest(Intent intent, ControlRequestCallback callback) {
            if (callback != null) {
                callback.onError("No provider handles the request", null);
            }
        }
    }

    public abstract static class ControlRequestCallback {
        public void onResult(Bundle data) {
        }

        public void onError(String error, Bundle data) {
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
