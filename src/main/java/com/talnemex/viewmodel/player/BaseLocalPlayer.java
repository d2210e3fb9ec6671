/*
 * Drives one local player whose life depends on a rendering surface: SurfaceCallback stores the
 * surface and holder when one is created, and clears the surface and releases playback when it is
 * destroyed. play() posts playInternal to the UI thread, which marks the state preparing and then
 * either builds a player through init (subclass factory, listener wiring, surface binding,
 * prepare) or starts the existing one. The player's own callbacks drive the rest: onPrepared sets
 * the prepared flag and starts playback, while completion and error release it. releaseInternal
 * tears the player down, sets the state idle and asks the surface to recreate itself. mPlayer,
 * mSurface and mIsPlayerPrepared together gate start().
 */
package com.talnemex.viewmodel.player;

import android.app.Activity;
import androidx.fragment.app.FragmentActivity;

import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.tv.player.SurfaceAdapterAbstract;
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.smartphone.R;
import com.talnemex.utils.LogTv;
import com.talnemex.viewmodel.ViewModelContextDeprecated;
import com.talnemex.widgets.PlayerHolder;

/**
 * Local, non-remote player that holds at most one TalneMexMediaPlayer. The player's lifetime is tied
 * to the surface delivered through SurfaceCallback.
 */
public abstract class BaseLocalPlayer extends PlayerBase implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener {
    /**
     * Non-null only from onPlayerCreated until releaseInternal or unbindPlayer clears it, so most
     * public methods check it and fall back to 0 or do nothing.
     */
    private TalneMexMediaPlayer mPlayer;
    private SurfaceAdapterAbstract mSurface;
    /**
     * One callback instance, handed out by getSurfaceCallback, through which the holder reports
     * surface creation, destruction and size changes.
     */
    private final PlayerHolder.PlayerCallback mSurfaceCallback = new SurfaceCallback();
    protected PlayerHolder mPlayerHolder;
    private boolean mResumed;
    /**
     * Set in onPrepared and cleared in onReleaseCompleted; start() does nothing until it is true,
     * so an early start() waits for onPrepared to call it again.
     */
    private boolean mIsPlayerPrepared;
    private final ScaleController mScaleController;

    public BaseLocalPlayer(final ViewModelContextDeprecated viewModelContext, final PlayerController playerController, final ScaleController scaleController) {
        super(viewModelContext, playerController);
        mScaleController = scaleController;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    protected TalneMexMediaPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    public PlayerHolder.PlayerCallback getSurfaceCallback() {
        return mSurfaceCallback;
    }

    /**
     * Does nothing without a surface or when a player already exists. Any failure is logged and
     * not rethrown; if it happens after onPlayerCreated, mPlayer stays assigned.
     */
    protected final void init() {
        if (!isReadyToCreatePlayer())
            return;
        try {
            LogTv.d(this, "init");
            final TalneMexMediaPlayer player = createPlayerInstance();
            // A null factory result wires nothing and leaves mPlayer null.
            if (player != null) {
                onPlayerCreated(player);
                preparePlayer();
            }
        } catch (Throwable t) {
            LogTv.e(this, t);
        }
    }

    protected abstract TalneMexMediaPlayer createPlayerInstance();

    protected boolean isReadyToCreatePlayer() {
        // Keeps init from creating a second player over an existing one.
        return mSurface != null && mPlayer == null;
    }

    public boolean isResumed() {
        return mResumed;
    }

    @Override
    public void onCompletion(final IMediaPlayer player) {
        // release() only posts the teardown, and the timeline's stored last played position is
        // reset to 0 right away.
        release();
        mPlayerController.getVideoTimeline().setLastPlayedPosition(0);
    }

    @Override
    public boolean onError(final IMediaPlayer player, final int what, final int extra) {
        LogTv.d(this, "onError", what, extra);
        release();
        return true;
    }

    @Override
    public boolean onInfo(final IMediaPlayer player, final int what, final int extra) {
        // Info events are not consumed here.
        return false;
    }

    @Override
    public void onPause() {
        mResumed = false;
        super.onPause();
        // Unlike release(), this tears the player down on the calling thread, so it is gone before
        // onPause returns.
        releaseInternal();
    }

    protected void onPlayerCreated(TalneMexMediaPlayer player) {
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        mSurface.setToPlayer(player);
        player.setOnVideoSizeChangedListener(this);
        // mPlayer is assigned last, so a prepared callback that arrives during this wiring is
        // ignored by the null check in onPrepared.
        mPlayer = player;
    }

    /**
     * Called once the player is prepared
     */
    protected void onPlayerPreparedInternal() {
        // The collector is attached only with player info available, a native player and a live
        // activity; it is not stored, so building it is the only effect here.
        if (PlayerUtils.hasPlayerInfo() && PlayerUtils.isNative(mPlayer)) {
            final FragmentActivity activity = getContext().getActivity();
            if (activity != null) {
                new PlayerBandwidthCollector(activity.getSupportFragmentManager(), R.id.playerContainer, mPlayer);
            }
        }
        start();
    }

    /**
     * Called after playback has started
     */
    protected void onPlayerStarted() {
        /* do nothing by default */
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Ignores prepared callbacks that arrive after a release has cleared mPlayer.
        if (mPlayer != null) {
            mIsPlayerPrepared = true;
            onPlayerPreparedInternal();
        }
    }

    @Override
    public void onResume() {
        mResumed = true;
        super.onResume();
    }

    @Override
    public void onSeekComplete(IMediaPlayer player) {
        /* do nothing */
    }

    protected void onReleaseCompleted() {
        mIsPlayerPrepared = false;
        mPlayerState.setIdle();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        /* do nothing */
    }

    @Override
    public void pause() {
        // Only a playing player is paused, and the state changes before the player call.
        if (mPlayer != null && mPlayerState.isPlaying()) {
            mPlayerState.setPaused();
            mPlayer.pause();
        }
    }

    @Override
    public void play() {
        final Activity activity = getContext().getActivity();
        if (activity != null) {
            // If there is no activity, the request is dropped without any effect.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playInternal();
                }
            });
        }
    }

    protected void playInternal() {
        LogTv.d(this, "playInternal");
        // Any state other than idle or playing, such as paused, first tears the player down, so
        // playing from paused builds a new player.
        if (!getState().isIdle() && !getState().isPlaying()) {
            releaseInternal();
        }
        mPlayerState.setPreparing();
        // Without a surface the state stays preparing and nothing else happens here.
        if (mPlayerState.isPreparing() && mSurface != null) {
            if (mPlayer == null) {
                init();
            } else {
                // An existing player only starts if it is already prepared, because of the checks
                // in start().
                start();
            }
        }
    }

    protected void preparePlayer() throws java.io.IOException {
        // A player that is already prepared gets the surface change and a direct onPrepared call
        // instead of waiting for the callback; if that throws, the player is torn down and rebuilt
        // through init.
        if (mPlayer.isPrepared()) {
            try {
                mPlayer.onSurfaceChanged();
                onPrepared(mPlayer);
            } catch (Throwable t) {
                LogTv.e(this, t);
                releaseInternal();
                init();
            }
        } else {
            // Bandwidth is chosen from the stored preferences right after the asynchronous prepare
            // is requested.
            mPlayer.prepareAsync();
            mPlayer.selectBandwidth(PlayerPreferencesHelper.getBandwidthValue(), PlayerPreferencesHelper.getBandwidthLimit());
        }
    }

    @Override
    public void release() {
        final Activity activity = getContext().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    releaseInternal();
                }
            });
        }
    }

    @Override
    public void releaseByUser() {
        release();
    }

    /**
     * Stop, reset and release each have their own try, so a failure in one does not skip the next.
     * Listeners are removed before mPlayer is cleared, so late callbacks no longer reach this
     * object.
     */
    protected void releaseInternal() {
        LogTv.d(this, "releaseInternal");
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    LogTv.d(this, "release(): player.stop() ");
                }
            } catch (Throwable t) {
                LogTv.e(this, t);
            }
            try {
                mPlayer.reset();
                LogTv.d(this, "release(): player.reset() ");
            } catch (Throwable t) {
                LogTv.e(this, t);
            }
            try {
                mPlayer.release();
                LogTv.d(this, "release(): player.release() ");
            } catch (Throwable t) {
                LogTv.e(this, t);
            }
            unbindPlayerListeners();
            mPlayer = null;
            // Clears the prepared flag and sets the state idle before the surface is recreated
            // with the current activity.
            onReleaseCompleted();
            if (mSurface != null) {
                mSurface.recreateSurface(getContext().getActivity());
            }
        }
    }

    @Override
    public void resume() {
        // Only a paused player is resumed.
        if (mPlayer != null && mPlayerState.isPaused()) {
            mPlayerState.setPlaying();
            mPlayer.resumeAsync();
        }
    }

    @Override
    public boolean seekTo(final int progress) {
        if (mPlayer != null) {
            mPlayer.seekToAsync(progress);
        }
        // Returns true even when there is no player to seek.
        return true;
    }

    public ScaleController getScaleController() {
        return mScaleController;
    }

    public void setVolume(final float volume) {
        if (mPlayer != null) {
            // The same volume goes to both channels.
            mPlayer.setVolume(volume, volume);
        }
    }

    protected void start() {
        LogTv.d(this, "Start player");
        // A player, its prepared flag and a surface are all needed.
        if (mPlayer != null && mIsPlayerPrepared && mSurface != null) {
            startInternal();
        }
    }

    protected void startInternal() {
        mPlayerState.setPlaying();
        mPlayer.resumeAsync();
        onPlayerStarted();
    }

    // Detaches the player; it is released unless it is playing or paused
    // with a player type above 1
    protected TalneMexMediaPlayer unbindPlayer() {
        // The player is released when the player type is at most 1, or when the state is neither
        // playing nor paused. For example, type 2 while playing keeps it alive and hands it to the
        // caller, while type 1 always releases it.
        if (PlayerUtils.getPlayerType() <= 1 || !mPlayerState.isPlaying() && !mPlayerState.isPaused()) {
            release();
        }
        final TalneMexMediaPlayer player = mPlayer;
        if (mPlayer != null) {
            unbindPlayerListeners();
        }
        mPlayer = null;
        return player;
    }

    /**
     * Requires mPlayer to be non-null; callers check this first.
     */
    protected void unbindPlayerListeners() {
        mPlayer.setOnVideoSizeChangedListener(null);
        mPlayer.setOnPreparedListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnSeekCompleteListener(null);
        mPlayer.setOnErrorListener(null);
        mPlayer.setOnInfoListener(null);
        mPlayer.setOnBufferingUpdateListener(null);
        mPlayer.setOnQOSListener(null);
    }

    protected void onPlayerSizeChanged(final int width, final int height) {
        /* do nothing by default */
    }

    protected void onSurfaceCreated() {
        /* do nothing by default */
    }

    protected final class SurfaceCallback implements PlayerHolder.PlayerCallback {

        @Override
        public void onCreated(final PlayerHolder player, final SurfaceAdapterAbstract surface) {
            LogTv.d(this, "onCreated");
            mPlayerHolder = player;
            // Only stores the surface; no player is built here, so creation waits for play.
            mSurface = surface;
            onSurfaceCreated();
        }

        @Override
        public void onDestroyed(final SurfaceAdapterAbstract surface) {
            LogTv.d(this, "onDestroyed");
            // The surface is cleared before release, so releaseInternal skips recreating a surface
            // that is being destroyed.
            mSurface = null;
            release();
        }

        @Override
        public void onSizeChanged(final SurfaceAdapterAbstract surface, final int width, final int height) {
            LogTv.d(this, "onSizeChanged");
            onPlayerSizeChanged(width, height);
        }
    }

}
