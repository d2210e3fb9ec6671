package com.talnemex.viewmodel.player;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.Observable;

import androidx.appcompat.widget.Toolbar;

import com.talnemex.smartphone.R;
import com.talnemex.v3.navigation.Router;
import com.talnemex.widgets.PlayerToolbarHolder;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's view model, which its layouts bind to: the content and its stream, the players (local, and the cast
 * devices when connected) with the one that plays now, the timelines, controls, overlay, volume, brightness,
 * orientation and screen lock.
 */
public class PlayerController extends BaseObservable {
    private final ViewModelContextDeprecated mContext;
    private final Router mRouter;
    private final boolean mAdsDisabled;
    private final Controls mControls = new Controls();
    private final Overlay mOverlay = new Overlay();
    private final ActiveState mState = new ActiveState();
    private final List<PlayerBase> mPlayers = new ArrayList<>();
    private final PlayerContentWrapper mContent;
    private final VideoTimeline mVideoTimeline;
    private final LiveTimeline mLiveTimeline;
    private final Brightness mBrightness;
    private final OrientationController mOrientationController;
    private final ScreenLocker mScreenLocker;
    private PlayerBase mActivePlayer;
    private final LocalPlayer mLocalPlayer;
    private final Volume mVolume;
    private final PlayerToolbarHolder mToolbarHolder;
    private final PlaybackSettingsViewModel mPlaybackSettings;
    private final AdvertisementController mAdvertisementController;
    private final ChromecastPlayer mChromecastPlayer;

    public PlayerController(final ViewModelContextDeprecated context, final Router router, final boolean adsDisabled) {
        mContext = context;
        mRouter = router;
        mAdsDisabled = adsDisabled;
        mContent = new PlayerContentWrapper(context, this);
        mVideoTimeline = new VideoTimeline(context, this);
        mLiveTimeline = new LiveTimeline(context, this, mContent);
        mBrightness = new Brightness(context, this);
        mOrientationController = new OrientationController(context, this);
        mScreenLocker = new ScreenLocker(context, this);
        mLocalPlayer = new LocalPlayer(context, this);
        addPlayer(mLocalPlayer);
        mVolume = new Volume(context, this);
        mToolbarHolder = new PlayerToolbarHolder((Toolbar) context.getActivity().findViewById(R.id.playerToolbar), this);
        mPlaybackSettings = new PlaybackSettingsViewModel(context, mToolbarHolder, this);
        mAdvertisementController = new AdvertisementController(context, this, router, adsDisabled);
        // The cast players, after the local one: each becomes the active player while its device is connected.
        mChromecastPlayer = new ChromecastPlayer(context, this);
        addPlayer(mChromecastPlayer);
        addPlayer(new StbPlayer(context, this));
    }

    public ChromecastPlayer getChromecastPlayer() {
        return mChromecastPlayer;
    }

    /** The player on this device, which plays while no cast device is connected. */
    @Bindable
    public LocalPlayer getLocalPlayer() {
        return mLocalPlayer;
    }

    public Volume getVolumeModel() {
        return mVolume;
    }

    public PlayerToolbarHolder getToolbarHolder() {
        return mToolbarHolder;
    }

    public PlaybackSettingsViewModel getPlaybackSettings() {
        return mPlaybackSettings;
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    /** Casting is offered unless the screen turned it off. */
    public boolean getChromecastEnabled() {
        return mChromecastEnabled;
    }

    private boolean mChromecastEnabled = true;

    /** A screen that plays only here (a trailer) turns casting off. */
    public void setChromecastEnabled(final boolean enabled) {
        mChromecastEnabled = enabled;
    }

    /** Adds a player; the first one added is the local one, which plays when no other is connected. */
    void addPlayer(final PlayerBase player) {
        mPlayers.add(player);
        player.getState().addOnPropertyChangedCallback(mState.mForward);
        if (mActivePlayer == null)
            mActivePlayer = player;
    }

    public PlayerContentWrapper getContent() {
        return mContent;
    }

    public Controls getControls() {
        return mControls;
    }

    public Overlay getOverlay() {
        return mOverlay;
    }

    /** The state of the player that plays now. */
    public IPlayerState getState() {
        return mState;
    }

    public VideoTimeline getVideoTimeline() {
        return mVideoTimeline;
    }

    public LiveTimeline getLiveTimeline() {
        return mLiveTimeline;
    }

    /** The timeline of the content: the live one for a channel. */
    @Bindable
    public VideoTimeline getTimeline() {
        return mContent.isLive() ? mLiveTimeline : mVideoTimeline;
    }

    public CurrentEvent getCurrentEvent() {
        return mContent.getCurrentEvent();
    }

    public Brightness getBrightnessModel() {
        return mBrightness;
    }

    public OrientationController getOrientationController() {
        return mOrientationController;
    }

    public ScreenLocker getScreenLocker() {
        return mScreenLocker;
    }

    @Bindable
    public PlayerBase getActivePlayer() {
        return mActivePlayer;
    }

    public Router getRouter() {
        return mRouter;
    }

    /** Plays the content on the active player, loading its stream first. */
    public void play() {
        if (mActivePlayer == null || mContent.isNull())
            return;
        if (mContent.hasStream()) {
            // The content waits while its ads play: the ad controller plays it once they allow it.
            if (mAdvertisementController.getContentPlaybackAllowed())
                mActivePlayer.play();
        } else
            mContent.loadStream(mActivePlayer.isRemote());
    }

    public void pause() {
        if (mActivePlayer != null)
            mActivePlayer.pause();
    }

    public void onSeekComplete() {
        getTimeline().update();
    }

    /** Another content was set: what played stops, and the timeline starts from its beginning. */
    public void onPlayableContentChanged() {
        if (mActivePlayer != null)
            mActivePlayer.release();
        mAdvertisementController.onSourceChanged();
        mVideoTimeline.setLastPlayedPosition(0);
        notifyChange();
    }

    /**
     * Makes the connected remote player the active one, or the local one when none is connected; the content goes on
     * from where it was on the player that plays it now.
     */
    public void updateActivePlayer() {
        PlayerBase active = mPlayers.isEmpty() ? null : mPlayers.get(0);
        for (final PlayerBase player : mPlayers) {
            if (player.isRemote() && player.isConnected()) {
                active = player;
                break;
            }
        }
        if (active == mActivePlayer)
            return;
        final PlayerBase previous = mActivePlayer;
        // A cast player idles itself as its session ends: the content then goes on here.
        final boolean wasPlaying = previous != null && (previous.isRemote() || !previous.getState().isIdle());
        if (previous != null) {
            getTimeline().update();
            previous.release();
        }
        mActivePlayer = active;
        notifyChange();
        mState.notifyChange();
        if (wasPlaying || active != null && active.isRemote())
            play();
    }

    private final class ActiveState extends BaseObservable implements IPlayerState {
        final Observable.OnPropertyChangedCallback mForward = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(final Observable sender, final int propertyId) {
                if (mActivePlayer != null && sender == mActivePlayer.getState())
                    notifyChange();
            }
        };

        private IPlayerState active() {
            return mActivePlayer == null ? null : mActivePlayer.getState();
        }

        @Override
        public boolean isIdle() {
            return active() == null || active().isIdle();
        }

        @Override
        public boolean isPreparing() {
            return active() != null && active().isPreparing();
        }

        @Override
        public boolean isPrepared() {
            return active() != null && active().isPrepared();
        }

        @Override
        public boolean isPlaying() {
            return active() != null && active().isPlaying();
        }

        @Override
        public boolean isPaused() {
            return active() != null && active().isPaused();
        }

        @Override
        public boolean isBuffering() {
            return active() != null && active().isBuffering();
        }
    }
}
