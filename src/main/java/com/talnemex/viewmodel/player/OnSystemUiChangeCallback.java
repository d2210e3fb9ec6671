/*
 * Connects system UI visibility changes to the player controls. Show and hide requests are passed
 * on only while related content is not visible, and the lock state comes from the controller's
 * screen locker.
 */
package com.talnemex.viewmodel.player;

import com.talnemex.baselib.app.DefaultSystemUiVisibilityChangeHandler;

final class OnSystemUiChangeCallback implements DefaultSystemUiVisibilityChangeHandler.OnSystemUiChangeCallbacks {
    private final PlayerController mPlayerController;

    OnSystemUiChangeCallback(final PlayerController controller) {
        mPlayerController = controller;
    }

    @Override
    public void hideControls() {
        if (!mPlayerController.getControls().isRelatedContentVisible()) {
            mPlayerController.getControls().hide();
        }
    }

    @Override
    public void showControls() {
        if (!mPlayerController.getControls().isRelatedContentVisible()) {
            mPlayerController.getControls().showPlayback();
        }
    }

    @Override
    public boolean isLocked() {
        return mPlayerController.getScreenLocker().isLocked();
    }
}
