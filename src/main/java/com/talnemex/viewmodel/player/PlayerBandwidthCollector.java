/*
 * Shows an info fragment with stream quality, track and resolution data in a container view while
 * a native player runs. setPlayer subscribes this object to the player's events and QOS reports.
 * onAttachMediaPlayer places the fragment; onNotify, onPrepared and onVideoSizeChanged feed it;
 * onRelease removes whatever fragment sits in the container. The target is either an activity's
 * support fragment manager or a given fragment manager, and each has its own setContainerFragment
 * overload. Only non-null players that PlayerUtils.isNative accepts are followed.
 */
package com.talnemex.viewmodel.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.fragments.PlayerBandwidthInfoFragment;
import com.talnemex.tv.player.IMediaPlayer;
import com.talnemex.tv.player.PlayerQOS;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.tv.states.IMediaPlayerEventsListener;
import com.talnemex.utils.LogTv;

public class PlayerBandwidthCollector
        implements IMediaPlayerEventsListener,
        PlayerQOS.IMediaPlayerQOSListener {

    /**
     * Tag the info fragment is added under; the activity path also looks it up to reuse an
     * existing instance.
     */
    private static final String FR_TAG = "fr_tag_player_bandwidth_";

    private PlayerBandwidthInfoFragment mFragment = null;
    private FragmentActivity mTargetActivity = null;
    private FragmentManager mTargetFragmentManager = null;
    /**
     * Container view id; 0, as the androidx constructor leaves it, stops the fragment from being
     * both added and removed.
     */
    private int mResourceId = 0;
    private TalneMexMediaPlayer mPlayer = null;

    public PlayerBandwidthCollector(FragmentActivity targetActivity, int containerViewId, TalneMexMediaPlayer player) {
        mTargetActivity = targetActivity;
        mResourceId = containerViewId;
        setPlayer(player);
    }

    public PlayerBandwidthCollector(FragmentManager targetFragmentManager, int containerViewId, TalneMexMediaPlayer player) {
        mTargetFragmentManager = targetFragmentManager;
        mResourceId = containerViewId;
        setPlayer(player);
    }

    /**
     * From the phone player's (androidx) activity. The info fragment is an older support-library fragment, which
     * an androidx fragment manager cannot hold, so no overlay is shown; the player is followed as usual.
     */
    public PlayerBandwidthCollector(androidx.fragment.app.FragmentManager targetFragmentManager, int containerViewId, TalneMexMediaPlayer player) {
        setPlayer(player);
    }

    private void setPlayer(TalneMexMediaPlayer player) {
        // Null or non-native players leave mPlayer null, and this object is not registered with
        // them.
        if (player != null && PlayerUtils.isNative(player)) {
            mPlayer = player;
            mPlayer.addMediaPlayerEventsListener(this);
            mPlayer.setOnQOSListener(this);
            if (mPlayer != null && mFragment != null) {
                mFragment.setPlayerInfo(mPlayer.getTracks());
            }
        }
    }


    @Override
    public void onAttachMediaPlayer(IMediaPlayer player) {
        // Only the first attach places a fragment; later attaches return as long as mFragment is
        // set.
        if (mFragment != null) return;

        if ((mTargetActivity != null || mTargetFragmentManager != null) && mResourceId != 0) {
            // The activity path reuses a fragment already registered under FR_TAG; the
            // fragment-manager path always builds a new one.
            if (mTargetActivity != null)
                mFragment = findFragmentByTag(mTargetActivity.getSupportFragmentManager(), FR_TAG, PlayerBandwidthInfoFragment.class);
            if (mFragment == null)
                mFragment = new PlayerBandwidthInfoFragment();
            if (mTargetActivity != null) {
                // The commit does not allow state loss; the overload skips the transaction once
                // the fragment's state is saved.
                setContainerFragment(mFragment, FR_TAG, false, mResourceId);
            } else if (mTargetFragmentManager != null) {
                setContainerFragment(mFragment, FR_TAG, mResourceId);
            }
        }
    }

    @Override
    public void onNotify(PlayerQOS qos) {
        if (mFragment != null) {
            mFragment.setQOS(qos);
        }
    }

    @Override
    public void onPrepared() {
        if (mPlayer != null && mFragment != null) {
            mFragment.setPlayerInfo(mPlayer.getTracks());
        }
    }

    @Override
    public void onRelease() {
        // Without a container id there is nothing to remove; otherwise the container's current
        // fragment is removed, whichever it is.
        if (mResourceId == 0) return;

        if (mTargetActivity != null) {
            setContainerFragment(null, FR_TAG, false, mResourceId);
        } else if (mTargetFragmentManager != null) {
            setContainerFragment(null, FR_TAG, mResourceId);
        }
    }

    @Override
    public void onPrepareSync() {
    }

    @Override
    public void onPrepareAsync() {
    }

    @Override
    public void onSetDataSource(String path, int type) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onReset() {
    }

    public void onSeek(int msec) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (mFragment != null) {
            mFragment.setResolution(width, height);
        }
    }


    public void setContainerFragment(Fragment f, String tag, boolean allowStateLoss, int containerViewId) {
        try {
            // A plain commit after the fragment's state is saved would throw
            // IllegalStateException, so the change is skipped then; while no fragment exists, the
            // transaction goes ahead.
            if (mFragment == null || !mFragment.isStateSaved()) {
                FragmentManager manager = mTargetActivity.getSupportFragmentManager();
                Fragment old = manager.findFragmentById(containerViewId);
                // Nothing happens when both the current and the new fragment are null; a null f
                // removes the current one, and a non-null f replaces it.
                if (old != null || f != null) {
                    LogTv.d(this, "set container. Tag - ", tag, ". old fragment - ", old);
                    FragmentTransaction trans = manager.beginTransaction();
                    if (f == null) {
                        trans.remove(old);
                        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
                    } else {
                        trans.replace(containerViewId, f, tag);
                        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    if (allowStateLoss) {
                        trans.commitAllowingStateLoss();
                    } else {
                        trans.commit();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a null mTargetActivity, is caught and handed to
            // ApplicationBase for reporting instead of reaching the player callback.
            ApplicationBase.bugsnagNotify(e, null);
        }
    }

    /**
     * Same replace-or-remove rule as the public overload, but on mTargetFragmentManager, always
     * with a plain commit and with no state-saved check.
     */
    private void setContainerFragment(Fragment f, String tag, int containerViewId) {
        try {
            Fragment old = mTargetFragmentManager.findFragmentById(containerViewId);
            if (old != null || f != null) {
                LogTv.d(this, "set container. Tag - ", tag, ". old fragment - ", old);
                FragmentTransaction trans = mTargetFragmentManager.beginTransaction();
                if (f == null) {
                    trans.remove(old);
                    trans.setTransition(FragmentTransaction.TRANSIT_NONE);
                } else {
                    trans.replace(containerViewId, f, tag);
                    trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                }
                trans.commit();
            }
        } catch (Throwable e) {
        }
    }

    public static <T> T findFragmentByTag(final FragmentManager manager,
                                          final String tag,
                                          final Class<T> tClass) {
        Fragment f = manager.findFragmentByTag(tag);
        // Returns null when no fragment has the tag or the tagged one is not a tClass. For
        // example, a plain Fragment under FR_TAG yields null, so onAttachMediaPlayer builds a new
        // info fragment and replace swaps it in.
        return f == null ? null : (tClass.isInstance(f) ? tClass.cast(f) : null);
    }
}
