/*
 * Handles cast-launch broadcasts when either a Cast session or the remote display manager is
 * connected. It turns the intent into a MediaInfo through the subclass's getMediaInfo and opens
 * the cast controller for it, starting from the activity reported by the LastActivityFoundCallback
 * given to the constructor. If the Cast receiver already plays media whose custom-data "id" equals
 * the new item's "id", it invokes the target activity instead of starting the media again.
 */
package com.talnemex.libmediaremote.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.baselib.recievers.BaseReciever;
import com.talnemex.libmediaremote.fragments.RemoteDisplayManager;
import com.talnemex.actionbarcompat.utils.ApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CastLauncherReceiver extends BaseReciever {
    private static final String TAG = "CastLauncherReceiver";

    public static final String ACTION = "CastLauncherRecieverAction";
    private final LastActivityFoundCallback mLastActivity;

    public CastLauncherReceiver(LastActivityFoundCallback activity) {
        mLastActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null when the API helper reports no cast manager or getInstance throws, and every
        // later use checks for that.
        VideoCastManager castManager = null;
        if (ApiHelper.HAS_CAST_MANAGER) {
            try {
                castManager = VideoCastManager.getInstance(context);
            } catch (CastException e) {
                e.printStackTrace();
            }
        }
        // Without a Cast session or remote display connection the broadcast is ignored entirely.
        if ((castManager != null && castManager.isConnected()) || RemoteDisplayManager.getInstance().isConnected()) {
            MediaInfo info = getMediaInfo(intent);
            MediaInfo remoteMedia = null;
            if (castManager != null && castManager.isConnected()) {
                try {
                    remoteMedia = castManager.getRemoteMediaInformation();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            }
            // A null MediaInfo means the intent holds nothing castable, so the broadcast is
            // neither aborted nor altered.
            if (info != null) {
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                intent.setAction("");
                int startPoint = 0;
                // Live streams always start at 0; other stream types take the "timestamp" extra,
                // which defaults to 0.
                if (info.getStreamType() != MediaInfo.STREAM_TYPE_LIVE) {
                    startPoint = intent.getIntExtra("timestamp", 0);
                }
                // The saved text track style is applied only when the media has tracks and a cast
                // manager exists.
                if(info.getMediaTracks() != null && !info.getMediaTracks().isEmpty() && castManager != null) {
                	info.setTextTrackStyle(castManager.getTracksPreferenceManager().getTextTrackStyle());
                }
                if (remoteMedia != null) {
                    // A live remote stream whose playback status is 1 skips the id check and goes
                    // straight to a new launch.
                    if (remoteMedia.getStreamType() != MediaInfo.STREAM_TYPE_LIVE || castManager.getPlaybackStatus() != 1) {
                        JSONObject data1 = remoteMedia.getCustomData();
                        String id1 = null;
                        String id2 = null;
                        if(data1 != null && data1.has("id")) {
                            try {
                                id1 = data1.getString("id");
                            } catch (JSONException ignore) {}
                        }

                        data1 = info.getCustomData();
                        if(data1 != null && data1.has("id")) {
                            try {
                                id2 = data1.getString("id");
                            } catch (JSONException ignore) {}
                        }
                        // Both ids must be present and equal: remote "id" "42" and new "id" "42"
                        // invoke the target activity, while a missing id on either side starts the
                        // new media.
                        if(id1 != null && id2 != null && id2.equals(id1)) {
                            if (castManager.getTargetActivity() != null) {
                                try {
                                    castManager.onTargetActivityInvoked(mLastActivity.getLastStartedActivity());
                                } catch (TransientNetworkDisconnectionException e) {
                                    Log.e(TAG, "Failed to start the target activity due to network issues", e);
                                } catch (NoConnectionException e) {
                                    Log.e(TAG, "Failed to start the target activity due to network issues", e);
                                }
                                // Returns even after a logged network failure, so no second
                                // controller is started for the same media.
                                return;
                            }
                        }
                    }
                }
                // With only the remote display connected, castManager is null and nothing is
                // launched here.
                if (castManager != null) {
                    castManager.startCastControllerActivity(mLastActivity.getLastStartedActivity(), info, startPoint, true);
                }
            }
        }
    }

    /**
     * Implementations build the media from the intent extras and return null when there is nothing
     * to cast.
     */
    protected abstract MediaInfo getMediaInfo(Intent intent);

}
