package com.talnemex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import com.talnemex.R;
import com.talnemex.baselib.activity.ActivityTags;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.imagemanager.ImageManager;
import com.talnemex.utils.LruBundlesCache;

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

    private static ConfigParams sConfigParams;
    private ImageManager mImageManager;
    private LruBundlesCache mLruCache;

    /**
     * Screen-dependent sizes the market screens lay themselves out with.
     */
    public static class ConfigParams {
        public int preview_width;
        public int gallery_spacing;
        public double logo_jump;
        public boolean is_3d;
        public int market_screenshot_width;
        public int market_screenshot_height;
    }

    /**
     * Built once from the display: previews and screenshots are chosen for the screen width.
     */
    public static synchronized ConfigParams GetConfigParams() {
        if (sConfigParams == null) {
            final int width = getAppResources().getDisplayMetrics().widthPixels;
            sConfigParams = new ConfigParams();
            sConfigParams.preview_width = width;
            sConfigParams.market_screenshot_width = width / 2;
            sConfigParams.market_screenshot_height = width * 9 / 32;
        }
        return sConfigParams;
    }

    public static Resources getAppResources() {
        return theApp.getResources();
    }

    public synchronized ImageManager getImageManager() {
        if (mImageManager == null) mImageManager = new ImageManager(this);
        return mImageManager;
    }

    public ImageManager GetImageManager() {
        return getImageManager();
    }

    /**
     * The one shared cache; size applies when the first caller creates it.
     */
    public synchronized LruBundlesCache getLruCache(int size) {
        if (mLruCache == null) mLruCache = new LruBundlesCache(size);
        return mLruCache;
    }

    public void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public boolean UseAdsAuthentication() {
        return getResources().getBoolean(R.bool.ads_enabled);
    }

    public void startRegistrationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, getActivityClass(ActivityTags.REGISTRATION)));
    }

    private com.talnemex.tv.market.ui.MarketUiFactory2 mMarketUiFactory;

    /** Makes the market pages' grid items and details blocks. */
    public synchronized com.talnemex.tv.market.ui.MarketUiFactory2 getMarketUiFactory2() {
        if (mMarketUiFactory == null) {
            mMarketUiFactory = new com.talnemex.tv.market.ui.MarketUiFactory2();
        }
        return mMarketUiFactory;
    }

    private com.talnemex.tv.Authorization mAuthorization;

    /** The authorization kept for the app's downloads (its url and cookie survive restarts in preferences). */
    public synchronized com.talnemex.tv.Authorization GetAuthorization() {
        if (mAuthorization == null) {
            mAuthorization = new com.talnemex.tv.Authorization();
        }
        return mAuthorization;
    }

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
