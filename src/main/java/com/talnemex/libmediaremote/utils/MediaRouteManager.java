/*
 * Keeps one lazily created shared instance that gathers up to three optional casting back ends (a
 * Chromecast VideoCastManager, a remote display manager and a DIAL manager) and presents them as
 * one. Each back end is switched on by its own boolean resource when init runs. Every other method
 * reads the fields init sets. Until init is called all three are null, so the selector is empty,
 * isConnected is false, getConnectionType gives TYPE_NONE and no control activity class is known.
 */
package com.talnemex.libmediaremote.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.media.MediaRouteSelector;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.talnemex.libdial.DialManager;
import com.talnemex.libmediaremote.fragments.RemoteDisplayManager;
import com.talnemex.libmediaroute.R;
import com.talnemex.utils.LogTv;

public class MediaRouteManager {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_CHROMECAST = 1;
    public static final int TYPE_REMOTE_DISPLAY = 2;
    public static final int TYPE_DIAL = 3;

    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static MediaRouteManager sInstance;

    private DialManager mDial;
    private VideoCastManager mChromecast;
    private RemoteDisplayManager mRemoteDisplay;

    /**
     * Activity class launched by startControlActivity; init also hands it to the Chromecast
     * manager.
     */
    private Class<?> mControlActivity;

    public static MediaRouteManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaRouteManager();
        }
        return sInstance;
    }

    /**
     * A back end whose flag is off is left as it was: fields are never cleared here, so calling
     * init again with a flag now off keeps the manager from the earlier call.
     */
    public void init (Context context, Class<?> controlActivity) {
        mControlActivity = controlActivity;
        if (context.getResources().getBoolean(R.bool.chromecast_enabled)) {
            boolean debugEnabled = context.getResources().getBoolean(R.bool.capture_preferences_enabled);
            mChromecast = VideoCastManager.initialize(context, context.getString(R.string.chromecast_app_id), controlActivity, null);
            // Feature flags: 1 only with logging, 0xe always, 16 only with capture preferences
            mChromecast.enableFeatures(
                    (LogTv.isLogEnabled() ? 1 : 0)
                    | 0xe
                    | (debugEnabled ? 16 : 0)
            );
            mChromecast.setStopOnDisconnect(false);
        }
        if (context.getResources().getBoolean(R.bool.remote_display_enabled)) {
            mRemoteDisplay = RemoteDisplayManager.getInstance();
        }
        if (context.getResources().getBoolean(R.bool.dial_enabled)) {
            mDial = DialManager.getInstance();
        }
    }

    /**
     * Merges the selectors of every enabled back end so one route picker lists routes of all
     * kinds; with none enabled the builder yields an empty selector.
     */
    public MediaRouteSelector getMediaRouteSelector() {
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        if (mChromecast != null) {
            builder.addSelector(mChromecast.getMediaRouteSelector());
        }
        if (mRemoteDisplay != null) {
            builder.addSelector(mRemoteDisplay.getMediaRouteSelector());
        }
        if (mDial != null) {
            builder.addSelector(mDial.getMediaRouteSelector());
        }
        return builder.build();
    }

    public boolean isConnected() {
        return mChromecast != null && mChromecast.isConnected()
                || mRemoteDisplay != null && mRemoteDisplay.isConnected()
                || mDial != null && mDial.isConnected();
    }

    /**
     * DIAL is checked first, then remote display, then Chromecast, so when more than one is
     * connected the earlier one wins; for example, DIAL and Chromecast both connected gives
     * TYPE_DIAL (3).
     */
    public int getConnectionType() {
        if (mDial != null && mDial.isConnected()) {
            return TYPE_DIAL;
        } else if (mRemoteDisplay != null && mRemoteDisplay.isConnected()) {
            return TYPE_REMOTE_DISPLAY;
        } else if (mChromecast != null && mChromecast.isConnected()) {
            return TYPE_CHROMECAST;
        } else {
            return TYPE_NONE;
        }
    }

    /**
     * Launches the class stored by init; the media goes in as the bundle from Utils.fromMediaInfo,
     * and showControls is stored under the "shouldStart" key.
     */
    public void startControlActivity(Context context, MediaInfo info, int position, boolean showControls) {
        Intent intent = new Intent(context, mControlActivity);
        intent.putExtra("media", Utils.fromMediaInfo(info));
        intent.putExtra("startPoint", position);
        intent.putExtra("shouldStart", showControls);
        context.startActivity(intent);
    }

    /**
     * True when init enabled at least one back end.
     */
    public boolean hasManagers() {
        return mChromecast != null || mRemoteDisplay != null || mDial != null;
    }

}
