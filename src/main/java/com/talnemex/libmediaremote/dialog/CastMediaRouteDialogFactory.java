/*
 * Picks the controller dialog for the media route button: the video controller dialog while a cast
 * session is connected, otherwise the stock controller dialog.
 */
package com.talnemex.libmediaremote.dialog;

import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.dialog.video.VideoMediaRouteControllerDialogFragment;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;

public class CastMediaRouteDialogFactory extends MediaRouteDialogFactory {

	@Override
	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		try {
			VideoCastManager chromecastManager = VideoCastManager.getInstance();
			if (chromecastManager != null && chromecastManager.isConnected())
				return new VideoMediaRouteControllerDialogFragment();
		} catch (CastException e) {
		}
		// A missing cast manager, or a CastException while getting it, falls back to the stock
		// dialog.
		return new MediaRouteControllerDialogFragment();
	}
}
