package com.talnemex.viewmodel.player;

import android.databinding.Observable;

/** A player's playback state, as its screen reads and observes it. */
public interface IPlayerState extends Observable {
    boolean isIdle();

    boolean isPreparing();

    /** Playing, paused or buffering: the player has its stream. */
    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();
}
