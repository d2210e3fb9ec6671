/*
 * Base for player view models. It holds the shared PlayerController and a PlayerState of its own,
 * and leaves playback, seeking, release and connection queries to subclasses. Its lifecycle hooks
 * are empty @CallSuper methods, and getPlayerName and getBufferingTime return empty defaults.
 */
package com.talnemex.viewmodel.player;

import android.databinding.Bindable;
import android.support.annotation.CallSuper;

import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

public abstract class PlayerBase  extends ContextDependentViewModel implements ContextDependentViewModel.LifecycleDependent {
    protected final PlayerController mPlayerController;
    protected final PlayerState mPlayerState = new PlayerState();

    public PlayerBase(ViewModelContextDeprecated context, PlayerController playerController) {
        super(context);
        mPlayerController = playerController;
    }

    /**
     * Live content starts at 0; other content resumes at the timeline's last played position,
     * which PlayerContentWrapper sets from the loaded stream's offset.
     */
    protected int getStartPlaybackPosition() {
        if (mPlayerController.getContent().isLive()) {
            return 0;
        } else {
            return mPlayerController.getVideoTimeline().getLastPlayedPosition();
        }
    }

    @Override
    @CallSuper
    public void onResume() {}

    @Override
    @CallSuper
    public void onPause() {

    }

    /**
     * Returns this player's own state object, exposed only as IPlayerState.
     */
    public IPlayerState getState() {
        return mPlayerState;
    }

    @Bindable
    public String getPlayerName() {
        return "";
    }

    public int getBufferingTime() {
        return 0;
    }

    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract void play();
    public abstract void pause();
    public abstract void resume();
    public abstract boolean seekTo(int seekPosition);
    public abstract void releaseByUser();
    public abstract void release();
    public abstract boolean isConnected();
    public abstract String getContentId();
    public abstract boolean isRemote();
}
