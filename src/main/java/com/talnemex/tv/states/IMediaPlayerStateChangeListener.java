package com.talnemex.tv.states;

/**
 * Told of each change of the player's state (MediaPlayerStatesController.STATE_*).
 */
public interface IMediaPlayerStateChangeListener {

    void onMediaPlayerStateChanged(int oldState, int newState);
}
