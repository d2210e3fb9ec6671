/*
 * Keeps one player's playback status as a single enum value, so exactly one of idle, preparing,
 * playing, paused and buffering holds at a time. The player calls a setter as its status moves.
 * Each real change fires notifyChange to bound views and to any added callbacks.
 */
package com.talnemex.viewmodel.player;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/** The state a player sets as it goes: idle, preparing, playing, paused or buffering. */
public class PlayerState extends BaseObservable implements IPlayerState {
    private enum Status { IDLE, PREPARING, PLAYING, PAUSED, BUFFERING }

    private Status mStatus = Status.IDLE;

    /**
     * Notifies only when the status actually changes, so calling setPlaying while already playing
     * fires no callback.
     */
    private void set(final Status status) {
        if (mStatus != status) {
            mStatus = status;
            notifyChange();
        }
    }

    public void setIdle() {
        set(Status.IDLE);
    }

    public void setPreparing() {
        set(Status.PREPARING);
    }

    public void setPlaying() {
        set(Status.PLAYING);
    }

    public void setPaused() {
        set(Status.PAUSED);
    }

    public void setBuffering() {
        set(Status.BUFFERING);
    }

    @Bindable
    @Override
    public boolean isIdle() {
        return mStatus == Status.IDLE;
    }

    @Bindable
    @Override
    public boolean isPreparing() {
        return mStatus == Status.PREPARING;
    }

    @Bindable
    @Override
    public boolean isPrepared() {
        // Prepared covers the three statuses that follow preparation; idle and preparing give
        // false.
        return mStatus == Status.PLAYING || mStatus == Status.PAUSED || mStatus == Status.BUFFERING;
    }

    @Bindable
    @Override
    public boolean isPlaying() {
        return mStatus == Status.PLAYING;
    }

    @Bindable
    @Override
    public boolean isPaused() {
        return mStatus == Status.PAUSED;
    }

    @Bindable
    @Override
    public boolean isBuffering() {
        return mStatus == Status.BUFFERING;
    }
}
