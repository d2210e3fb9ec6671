// Stands in for the Cast Companion Library's VideoCastManager (not served): a plain stand-in. No Cast device is ever
// found or connected, so every session call finds no connection; consumers, mini controllers, UI counter, features
// and the target activity are kept as the callers set them.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.content.Intent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.tracks.TracksPreferenceManager;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
    private static VideoCastManager sInstance;

    private Context mContext;
    private final MediaRouter mMediaRouter;
    private final MediaRouteSelector mMediaRouteSelector;
    private final Class<?> mTargetActivity;
    private final TracksPreferenceManager mTracksPreferenceManager;
    private final Set<VideoCastConsumerImpl> mConsumers = new LinkedHashSet<>();
    private final Set<MiniController> mMiniControllers = new LinkedHashSet<>();
    private int mUiCounter;
    private int mFeatures;
    private boolean mStopOnDisconnect = true;

    private VideoCastManager(Context context, String applicationId, Class<?> targetActivity) {
        mContext = context.getApplicationContext();
        mMediaRouter = MediaRouter.getInstance(mContext);
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId)).build();
        mTargetActivity = targetActivity;
        mTracksPreferenceManager = new TracksPreferenceManager(mContext);
    }

    /**
     * dataNamespace is ignored in this stub; the Cast Companion Library opens a data channel on
     * it.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
                                                           Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId, targetActivity);
        }
        return sInstance;
    }

    public static VideoCastManager getInstance() throws CastException {
        if (sInstance == null) {
            throw new CastException("VideoCastManager is not initialized");
        }
        return sInstance;
    }

    public static VideoCastManager getInstance(Context context) throws CastException {
        VideoCastManager manager = getInstance();
        manager.mContext = context;
        return manager;
    }

    public void clearContext(Context context) {
        if (mContext == context) {
            mContext = context.getApplicationContext();
        }
    }

    public MediaRouter getMediaRouter() {
        return mMediaRouter;
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return mMediaRouteSelector;
    }

    /**
     * Features are only stored here; nothing in this stub reads them.
     */
    public void enableFeatures(int features) {
        mFeatures = features;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    public Class<?> getTargetActivity() {
        return mTargetActivity;
    }

    public TracksPreferenceManager getTracksPreferenceManager() {
        return mTracksPreferenceManager;
    }

    /**
     * Always false in this stub, so checkConnectivity throws on every call and each added mini
     * controller is hidden.
     */
    public boolean isConnected() {
        return false;
    }

    /** No earlier session can be found: no device is ever reached. */
    public void reconnectSessionIfPossible(Context context, boolean showDialog) {
    }

    /**
     * Consumers are kept but never called back, since no cast event ever happens in this stub.
     */
    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.add(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    public void incrementUiCounter() {
        mUiCounter++;
    }

    public void decrementUiCounter() {
        if (mUiCounter > 0) {
            mUiCounter--;
        }
    }

    public void addMiniController(MiniController controller) {
        mMiniControllers.add(controller);
        controller.setVisibility(isConnected() ? View.VISIBLE : View.GONE);
    }

    public void removeMiniController(MiniController controller) {
        mMiniControllers.remove(controller);
    }

    /**
     * A fixed unknown state, where the library reports the remote player's state.
     */
    public int getPlaybackStatus() {
        return MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    /**
     * Always throws NoConnectionException in this stub, so the null return is never reached.
     */
    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return null;
    }

    @Override
    public void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    /** Opens the target activity with the media, its start point and whether to start playing. */
    public void startCastControllerActivity(Context context, MediaInfo media, int position, boolean shouldStart) {
        Intent intent = new Intent(context, mTargetActivity);
        intent.putExtra("media", Utils.fromMediaInfo(media));
        intent.putExtra("startPoint", position);
        intent.putExtra("shouldStart", shouldStart);
        context.startActivity(intent);
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException("No Cast device is connected");
        }
    }
}
