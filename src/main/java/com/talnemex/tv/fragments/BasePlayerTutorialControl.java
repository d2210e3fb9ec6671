package com.talnemex.tv.fragments;

import com.talnemex.tv.player.fragments.BaseHidablePlayerControl;

/**
 * The player's controls while there are none to show yet (the first run): a hidable control that only passes the
 * user's touches on.
 */
public class BasePlayerTutorialControl extends BaseHidablePlayerControl {

	public static BasePlayerTutorialControl newInstance() {
		return new BasePlayerTutorialControl();
	}
}
