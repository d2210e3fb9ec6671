/*
 * Holds one process-wide AdSettings instance, reached only through getInstance, that collects what
 * an ad request needs. It keeps app and device identity, placement-free request values, the
 * supported MIME types, custom parameters, stored server and email preferences, and the VAST
 * timeout. Callers set values through the setters before requesting ads. AdVastUrlProvider then
 * reads them all to build each request URL.
 */
package com.talnemex.advertisement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talnemex.advertisement.utils.AdNetworkTypeResolver;
import com.talnemex.tools.preferences.StringPreference;

import java.util.HashMap;
import java.util.HashSet;

public class AdSettings {

    private static final String PREF_AD_SERVER_URL = "pref_ad_server_url";
    private static final String PREF_AD_EMAIL = "pref_ad_email";
    /**
     * Sent as the whole "features" value by getFeaturesList.
     */
    private static final String FEATURE_VAST_FALLBACK = "vast_fallback";

    public static final String AD_VERSION = "1.0";
    public static final String VAST_VERSION = "3.0";

    private final HashSet<String> mSupportedImageMime = new HashSet<>();
    private final HashSet<String> mSupportedVideoMime = new HashSet<>();
    private final HashSet<String> mSupportedHtmlMime = new HashSet<>();

    private NetworkTypeResolver mNetworkTypeResolver;
    private StringPreference mAdServer;
    private StringPreference mAdEmail;
    private final HashMap<String, String> mCustomParameters = new HashMap<>();

    private String mAdSpace;
    /**
     * Defaults to "android" until setAdPlatform replaces it.
     */
    private String mAdPlatform = "android";
    private String mAppVersion;
    private String mPackageName;
    private String mStorefront;
    /**
     * Null until setLocalCdn is called.
     */
    private String mLocalCdn = null;

    /**
     * Computed once in the constructor, so it never changes after construction.
     */
    private final String mSupportedMimeString;
    private String mDeviceId;
    /**
     * Defaults to 5000 ms, which is 5 seconds.
     */
    private long mVastResolvingTimeoutMs = 5000;

    private static AdSettings sInstance;
    private boolean mUseSizeTemplates = true;
    /**
     * Literal placeholders sent in place of real pixel sizes while mUseSizeTemplates is true.
     */
    private String mWidthTemplate = "{width}";
    private String mHeightTemplate = "{height}";

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AdSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AdSettings();
        }
        return sInstance;
    }

    private AdSettings() {
        mNetworkTypeResolver = new AdNetworkTypeResolver();
        mAdServer = new StringPreference(PREF_AD_SERVER_URL);
        mAdEmail = new StringPreference(PREF_AD_EMAIL);

        mSupportedImageMime.add("image/png");
        mSupportedImageMime.add("image/gif");
        mSupportedImageMime.add("image/jpeg");
        mSupportedImageMime.add("image/pjpeg");

        mSupportedVideoMime.add("video/mp4");
        mSupportedVideoMime.add("video/mpeg");

        mSupportedHtmlMime.add("text/html");

        HashSet<String> supportedMimeSet = new HashSet<>();
        supportedMimeSet.addAll(mSupportedImageMime);
        supportedMimeSet.addAll(mSupportedVideoMime);
        supportedMimeSet.addAll(mSupportedHtmlMime);
        // Joins the union of all three sets with commas; HashSet iteration order is unspecified,
        // so the order of the types in the string is too.
        mSupportedMimeString = TextUtils.join(",", supportedMimeSet);
    }

    public String getSupportedMimeString() {
        return mSupportedMimeString;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getAdSpace() {
        return mAdSpace;
    }

    public void setAdSpace(String adSpace) {
        mAdSpace = adSpace;
    }

    public String getAdPlatform() {
        return mAdPlatform;
    }

    public void setAdPlatform(String adPlatform) {
        mAdPlatform = adPlatform;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getStoreFront() {
        return mStorefront;
    }

    public void setStoreFront(String storeFront) {
        this.mStorefront = storeFront;
    }

    public void setCustomAdParameter(@NonNull String key, @Nullable String value) {
        // A null value keeps the key in the map, and AdVastUrlProvider skips such entries;
        // removeCustomAdParameter drops the key entirely.
        mCustomParameters.put(key, value);
    }

    public void removeCustomAdParameter(@NonNull String key) {
        mCustomParameters.remove(key);
    }

    /**
     * Returns the live map, so changes made through it change later request URLs.
     */
    public HashMap<String, String> getCustomParameters() {
        return mCustomParameters;
    }

    public String getLocalCdn() {
        return mLocalCdn;
    }

    public void setLocalCdn(String value) {
        mLocalCdn = value;
    }

    public long getVastResolvingTimeoutMs() {
        return mVastResolvingTimeoutMs;
    }

    public void setVastResolvingTimeoutMs(long timeout) {
        mVastResolvingTimeoutMs = timeout;
    }

    public boolean useSizeTemplates() {
        return mUseSizeTemplates;
    }

    public String getWidthTemplate() {
        return mWidthTemplate;
    }

    public String getHeightTemplate() {
        return mHeightTemplate;
    }

    @NetworkTypeResolver.Type
    public int getNetworkType() {
        // Returns 0, which matches neither wifi nor cellular, when no resolver is present.
        return mNetworkTypeResolver == null
                ? 0 : mNetworkTypeResolver.getNetworkType();
    }

    public String getFeaturesList() {
        String commaSeparatedList = FEATURE_VAST_FALLBACK;
        return commaSeparatedList;
    }

    public StringPreference getServerPreference() {
        return mAdServer;
    }

    public StringPreference getEmailPreference() {
        return mAdEmail;
    }

    /** How long the ad player may load an ad (the VAST resolving timeout). */
    public long getLoadingTimeoutMs() {
        // Reads the same field as getVastResolvingTimeoutMs, so both getters report the same
        // value.
        return mVastResolvingTimeoutMs;
    }

    /** The custom parameters handed to the ad web player. */
    public java.util.Map<String, String> getPlayerOptions() {
        // Returns a copy, so changing the result does not alter the stored parameters.
        return new HashMap<>(mCustomParameters);
    }
}
