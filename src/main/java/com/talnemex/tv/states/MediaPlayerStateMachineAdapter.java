package com.talnemex.tv.states;

/**
 * Turns the player's events into state changes for an IMediaPlayerStateChangeListener.
 */
public class MediaPlayerStateMachineAdapter extends MediaPlayerStatesController {

    private final IMediaPlayerStateChangeListener mListener;

    public MediaPlayerStateMachineAdapter(IMediaPlayerStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
        mListener.onMediaPlayerStateChanged(oldState, newState);
    }
}
