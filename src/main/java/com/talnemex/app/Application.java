package com.talnemex.app;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.talnemex.baselib.app.ApplicationBase;

/**
 * The market app's Application: the HLS switch and the H.264 check that TvApplication builds its
 * protocol and codec lists from.
 */
public abstract class Application extends ApplicationBase {

    private static final String MIME_H264 = "video/avc";

    /**
     * 0 until set: neither enabled nor disabled, so the platform's default decides.
     */
    private int mHls = 0;

    public static Application getInstance() {
        return (Application) theApp;
    }

    /**
     * A positive value enables HLS, a negative one disables it, 0 leaves the default.
     */
    public void setHls(int bEnabled) {
        mHls = bEnabled;
    }

    public boolean isHlsEnabled() {
        return mHls > 0;
    }

    public boolean isHlsDisabled() {
        return mHls < 0;
    }

    /**
     * True when the device has a decoder for H.264 video.
     */
    public boolean isH264Supported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (MIME_H264.equalsIgnoreCase(type)) return true;
            }
        }
        return false;
    }

    @Override
    public String getStoreFront() {
        return getReferer();
    }
}
