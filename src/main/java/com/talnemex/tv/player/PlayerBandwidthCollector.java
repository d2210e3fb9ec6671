/*
 * Shows live playback statistics for a native player in an info fragment placed in one container
 * of the host activity. The collector registers itself as the player's event listener and creates
 * or reuses the fragment when a player is attached. It then forwards to that fragment the track
 * list on prepare, the resolution on size changes, and network bandwidth and buffer readings from
 * info events. The stream bandwidth comes either from a dedicated info event or from the track
 * whose resolution matches the current video height, and it is sent with each network bandwidth
 * reading. Releasing the player takes the fragment out of its container.
 */
package com.talnemex.tv.player;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.fragments.PlayerBandwidthInfoFragment;
import com.talnemex.tv.states.IMediaPlayerEventsListener;

public class PlayerBandwidthCollector implements IMediaPlayerEventsListener {

    /**
     * Tag under which the fragment is looked up, added and removed, so a fragment already present
     * under it is reused rather than added a second time.
     */
    private static final String FR_TAG = "fr_tag_player_bandwidth_";

    private final BaseSupportActivity mTargetActivity;
    private int mResourceId = R.id.fullscreen_main;

    /**
     * Zero means not yet known; getStreamBandwidth only searches the tracks while it is zero, and
     * a stream bandwidth info event overwrites it whenever one arrives.
     */
    private int mLatestStreamBandwidth = 0;

    private int mResolutionWidth = 0;
    private int mResolutionHeight = 0;

    private TalneMexMediaPlayer mPlayer = null;
    private TalneMexMediaPlayer.PlayerTrackInfo[] mTracksInfo;

    private PlayerBandwidthInfoFragment mFragment;

    public PlayerBandwidthCollector(BaseSupportActivity targetActivity, int resourceId, TalneMexMediaPlayer player) {
        this.mTargetActivity = targetActivity;
        this.mResourceId = resourceId;
        // mFragment is still null here, so setPlayer only registers the listener; track info
        // reaches the fragment later through onPrepared.
        setPlayer(player);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mResolutionWidth = width;
        mResolutionHeight = height;

        // Runs before the fragment check, so the bandwidth is derived from the new height even
        // while no fragment exists.
        getStreamBandwidth();
        if (mFragment != null)
            mFragment.setResolution(width, height);
    }

    @Override
    public void onReset() {}

    @Override
    public void onSetDataSource(String path, int seek) {}

    @Override
    public void onPrepareAsync() {}

    @Override
    public void onPrepareSync() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onPause() {}

    @Override
    public void onRelease() {
        // Setting a null fragment under the same tag and container clears the slot the info
        // fragment used.
        if (mTargetActivity != null)
            mTargetActivity.setContainerFragment((BaseFragment) null, FR_TAG, mResourceId);
    }

    @Override
    public void onBufferingUpdate(int percent) {}

    @Override
    public void onCompletion() {}

    @Override
    public void onInfo(int what, int extra) {
        if (what == TalneMexMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH) {
            if (mFragment != null)
                mFragment.setBandwidth(extra, mLatestStreamBandwidth);
        } else if (what == TalneMexMediaPlayer.MEDIA_INFO_PLAYER_BUFFER_SIZE) {
            if (mFragment != null) {
                // upper 16 bits: buffered seconds, lower 16 bits: buffer fill
                final int bufferSeconds = extra >> 16;
                final int bufferSize = extra & 0xFFFF;
                mFragment.setBuffer(bufferSeconds, bufferSize);
            }
        } else if (what == TalneMexMediaPlayer.MEDIA_INFO_STREAM_BANDWIDTH) {
            // Only stored here; it reaches the fragment with the next network bandwidth event.
            mLatestStreamBandwidth = extra;
        }
    }

    @Override
    public void onError(int what, int extra) {}

    @Override
    public void onPrepared() {
        if (mPlayer != null && mFragment != null) {
            // Tracks are kept so that getStreamBandwidth does not have to ask the player again.
            mTracksInfo = mPlayer.getTracks();
            mFragment.setPlayerInfo(mTracksInfo);
        }

    }

    @Override
    public void onSeekComplete() {}

    @Override
    public void onAttachMediaPlayer(IMediaPlayer player) {
        if (mTargetActivity != null) {
            // A fragment already in the activity under the tag is reused before a new one is
            // created.
            mFragment = mTargetActivity.findFragmentByTag(FR_TAG, PlayerBandwidthInfoFragment.class);

            if (mFragment == null) {
                mFragment = new PlayerBandwidthInfoFragment();
                mTargetActivity.setContainerFragment(mFragment, FR_TAG, mResourceId);
            }
        }
    }

    private void setPlayer(TalneMexMediaPlayer player) {

        mPlayer = player;

        if (mPlayer == null)
            return;

        // Only native players get this listener, so with the system player no events arrive and
        // this collector never creates a fragment.
        if (PlayerUtils.isNative(mPlayer)) {
            mPlayer.addMediaPlayerEventsListener(this);
            if (mPlayer != null && mFragment != null)
                mFragment.setPlayerInfo(mPlayer.getTracks());
        }
    }

    private void getStreamBandwidth() {
        // Needs a known resolution and no bandwidth yet; once a value is set, later size changes
        // keep it.
        if (mLatestStreamBandwidth == 0 && mResolutionWidth > 0 && mResolutionHeight > 0 && mPlayer != null) {
            if (mTracksInfo == null)
                mTracksInfo = mPlayer.getTracks();
            // Height 720 gives "720p", which must equal a track's resolution string exactly for
            // that track's bandwidth to be taken; the first match wins, and with no match the
            // value stays zero.
            final String resolution = new StringBuilder().append(mResolutionHeight).append("p").toString();
            for (TalneMexMediaPlayer.PlayerTrackInfo track : mTracksInfo) {
                if (resolution.equals(track.getResolution())) {
                    mLatestStreamBandwidth = Integer.parseInt(track.getBandwidth());
                    break;
                }
            }
        }
    }

}
