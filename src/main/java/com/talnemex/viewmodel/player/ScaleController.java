package com.talnemex.viewmodel.player;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.talnemex.widgets.PlayerHolder;

/**
 * How the video fills the player: inside it, cropped to it or stretched (PlayerHolder's scale types). The type can
 * be changed once the video's and the player's sizes are known and their shapes differ.
 */
public final class ScaleController extends BaseObservable {
    private final Overlay mOverlay;
    private int mScaleType = PlayerHolder.CENTER_INSIDE;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mPlayerWidth;
    private int mPlayerHeight;

    public ScaleController(final Overlay overlay) {
        mOverlay = overlay;
    }

    @Bindable
    @PlayerHolder.ScaleType
    public int getScaleType() {
        return mScaleType;
    }

    public void setScaleType(@PlayerHolder.ScaleType final int scaleType) {
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            notifyChange();
        }
    }

    @Bindable
    public boolean getCanChangeScaleType() {
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mPlayerWidth <= 0 || mPlayerHeight <= 0)
            return false;
        return (long) mVideoWidth * mPlayerHeight != (long) mVideoHeight * mPlayerWidth;
    }

    public void setVideoSize(final int width, final int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        notifyChange();
    }

    public void setPlayerSize(final int width, final int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
        notifyChange();
    }
}
