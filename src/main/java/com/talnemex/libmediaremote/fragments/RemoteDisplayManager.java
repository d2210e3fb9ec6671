/*
 * A lazily created singleton that watches live video routes. It keeps the selected route only
 * while that route has a presentation display, so isConnected reports whether a secondary screen
 * is in use. It reads the current route once at construction, and a router callback keeps the
 * stored route current after that.
 */
package com.talnemex.libmediaremote.fragments;

import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.talnemex.baselib.app.ApplicationBase;

public class RemoteDisplayManager {
	private static RemoteDisplayManager mInstance;
	private MediaRouteSelector mSelector;
	private MediaRouter.RouteInfo mRoute;

	public static RemoteDisplayManager getInstance() {
		if (mInstance == null)
			mInstance = new RemoteDisplayManager();
		return mInstance;
	}

	private RemoteDisplayManager() {
		MediaRouter mRouter = MediaRouter.getInstance(ApplicationBase.getInstance());
		mSelector = new MediaRouteSelector.Builder()
				.addControlCategory("android.media.intent.category.LIVE_VIDEO").build();
		MediaRouter.Callback callback = new MediaRouter.Callback() {
			@Override
			public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
				super.onRouteSelected(router, route);
				// Routes without a presentation display are ignored here, and any route already
				// stored stays in place.
				if (route.getPresentationDisplay() != null) {
					mRoute = route;
				}
			}

			@Override
			public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
				// Any unselection clears the stored route.
				mRoute = null;
			}

			@Override
			public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
				if (route.getPresentationDisplay() != null) {
					mRoute = route;
				}
			}
		};
		mRouter.addCallback(mSelector, callback, 0);
		// Picks up a route that was selected before the callback was added.
		MediaRouter.RouteInfo route = mRouter.getSelectedRoute();
		if (route != null && route.getPresentationDisplay() != null) {
			mRoute = route;
		}
	}

	public MediaRouteSelector getMediaRouteSelector() {
		return mSelector;
	}

	public boolean isConnected() {
		return mRoute != null;
	}

	public MediaRouter.RouteInfo getSelectedRoute() {
		return mRoute;
	}
}
