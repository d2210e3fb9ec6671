package com.talnemex.tv.states;

import android.os.Bundle;

/**
 * The modes of a player screen that its parts switch between: full screen, with the action bar, with the channel
 * list, showing an ad, and playing.
 */
public interface IPlayerActivityStates {

	void setModeFullscreen(Bundle data);

	void setModeActionBar(Bundle data);

	void setModeChannelsList(Bundle data);

	void setModeAdvertisement(Bundle data);

	void play(Bundle data);
}
