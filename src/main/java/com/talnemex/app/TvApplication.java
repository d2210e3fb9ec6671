/*
 * Application subclass whose constructor fills static references before onCreate runs. onCreate
 * sets the default media player class and the push message receiver class, and detects BlackBerry
 * by the os.name property. It then builds the preferred codec and protocol lists, reads the IMSI
 * if permitted, runs ApplicationInit and broadcasts the init intent. The codec and protocol lists
 * are rebuilt whenever setHls changes the HLS setting. createMediaPlayer makes the player from the
 * configured class by reflection.
 */
package com.talnemex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talnemex.R;
import com.talnemex.activity.StartsManager;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.fragments.behave.MarketEventsHandler;
import com.talnemex.tv.market.ui.vod.MarketPageVodCategories;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PermissionUtil;
import com.talnemex.utils.Util;

import java.util.Locale;
import java.util.Map;

public class TvApplication extends Application {

    private static final String TAG = "TvApplication";

    //A workaround for Blackberry OS
    private static final String SYSTEM_PROPERTY_OS_NAME = "os.name";
    /**
     * Compared for equality with the os.name system property; only an exact "qnx" sets
     * mUnderBlackberryOS.
     */
    private static final String SYSTEM_PROPERTY_OS_NAME_BLACKBERY = "qnx";

    private static final String HTTP_LIVE_PROTOCOL = "http_live";
    private static final String INTENT_FILTER_INIT = "com.talnemex.tv.intent_init";

    private static String mImsi;

    /**
     * Read and replaced in one call by wasUpdateRequested.
     */
    private static boolean mWasUpdateRequested = false;

    private Class<? extends TalneMexMediaPlayer> mMediaPlayerClass;

    private String[] mPreferedProtocols;
    private String[] mPreferedVideoCodecs;

    private static TvApplication mTvApp;

    /**
     * Set when the application object is made, before onCreate, like theApp.
     */
    public static TvApplication instance;
    public static Context appContext;

    private boolean mUnderBlackberryOS;


    public TvApplication() {
        instance = this;
        appContext = this;
    }

    public static TvApplication getInstance() {
        return instance;
    }

    /**
     * Wraps base in a context whose resources use the language chosen in the settings
     * (getLanguage), for activities to attach.
     */
    public static Context createContextWithLocale(Context base) {
        // The current configuration is copied so that only the locale changes; for example, if
        // getLanguage gives "de", the returned context resolves German resources. instance is
        // already set by the constructor.
        final Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(instance.getLanguage()));
        return base.createConfigurationContext(config);
    }

    @Override
    protected void initActivities(Map<String, Class<? extends Activity>> activities) {
        super.initActivities(activities);
        // These puts run after the superclass defaults, so Map.put replaces any entry the
        // superclass stored under "market", "main" or "player".
        activities.put("market", TvMarketActivity.class);
        activities.put("main", TvMainActivity.class);
        activities.put("player", PlayerActivity.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayerClass = TalneMexMediaPlayer.class;
        setPushMessageReceiverClass(com.talnemex.push.PushMessageReceiver.class);
        mTvApp = this;
        // The "" default means a missing property simply yields false.
        String osName = System.getProperty(SYSTEM_PROPERTY_OS_NAME, "");
        mUnderBlackberryOS = SYSTEM_PROPERTY_OS_NAME_BLACKBERY.equals(osName);
        Resources res = getResources();
        // Must follow the mUnderBlackberryOS assignment, because initProtocols calls
        // isH264Supported, which reads that flag.
        initProtocols(res, mUnderBlackberryOS);

        // getSubscriberId needs READ_PHONE_STATE; without the permission, or with no
        // TelephonyManager, mImsi stays null.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) mImsi = tm.getSubscriberId();
        }
        // Counts started activities from here on, for the launcher's last-activity and background checks.
        StartsManager.getInstance();
        // ApplicationInit is run directly with a null intent, so its onReceive gets no intent data
        // here.
        new ApplicationInit().onReceive(theApp, null);
        final Intent ii = new Intent(INTENT_FILTER_INIT);
        ii.putExtra("app_name", res.getString(R.string.app_name));
        // A system-wide broadcast rather than a local one, carrying the app name string under
        // "app_name".
        sendBroadcast(ii);
    }

    public static TvApplication getTvInstance(){return mTvApp;}
    /**
     * Returns the old value and stores the new one; for example, with the flag false, a call with
     * true returns false and leaves it true, and a later call with false returns true.
     */
    public static boolean wasUpdateRequested(boolean newState){
        boolean buff = mWasUpdateRequested;
        mWasUpdateRequested = newState;
        return buff;
    }

    public String[] getPreferedProtocols() {
        return Util.safeCopyOf(mPreferedProtocols);
    }

    public String[] getPreferedVideoCodecs() {
        return Util.safeCopyOf(mPreferedVideoCodecs);
    }

    @Override
    public void setHls(int bEnabled) {
        super.setHls(bEnabled);
        // Rebuilds the codec and protocol lists so they follow the HLS setting just stored by the
        // superclass.
        initProtocols(getResources(), mUnderBlackberryOS);
    }

    public <T extends TalneMexMediaPlayer> void setMediaPlayerClass(final Class<T> playerClass) {
        mMediaPlayerClass = playerClass;
    }

    /**
     * @return a player object initialized with the current media player class
     * or a default player
     */
    public TalneMexMediaPlayer createMediaPlayer() {
        final TalneMexMediaPlayer player;
        try {
            // The class needs an accessible no-argument constructor; any failure falls back to
            // TalneMexMediaPlayer (which plays through AndroidMediaPlayer).
            player = mMediaPlayerClass.newInstance();
        } catch (Exception e) {
            LogTv.e(TAG, e);
            return new TalneMexMediaPlayer();
        }
        return player;
    }

    @Override
    public boolean isH264Supported() {
        // On BlackBerry, H.264 counts as supported whatever the superclass reports.
        if (mUnderBlackberryOS) {
            return true;
        }
        return super.isH264Supported();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogTv.d(TAG, newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
     protected void initFragments(Map<String,Class<? extends BaseFragment>> fragments) {
        fragments.put(FragmentTags.MARKET_EVENTS_HANDLER, MarketEventsHandler.class);
        fragments.put(FragmentTags.MARKET_VOD_CATEGORIES, MarketPageVodCategories.class);
    }

    /**
     * null until onCreate reads it with the permission.
     */
    @Override
    public String getIMSI() {
        return mImsi;
    }

    protected void initProtocols(Resources res, boolean underBlackberryOs) {
        // Both arrays are reloaded from resources on each call, so removals from an earlier call
        // never carry over.
        mPreferedVideoCodecs = res.getStringArray(R.array.preferred_video_codecs);
        mPreferedProtocols = res.getStringArray(R.array.preferred_protocols);

        if(!isH264Supported()){
            mPreferedVideoCodecs = Util.removeFromArray(mPreferedVideoCodecs, "h264");
        }

        // http_live is dropped if isHlsDisabled() is true, or if HLS is not enabled, the device is
        // not BlackBerry and the API level is below 14. For example, API 10 off BlackBerry with
        // HLS not enabled drops it; API 21 with HLS not disabled keeps it.
        if (((!isHlsEnabled() && !underBlackberryOs) && Build.VERSION.SDK_INT < 14) || isHlsDisabled()) {
            mPreferedProtocols = Util.removeFromArray(mPreferedProtocols, HTTP_LIVE_PROTOCOL);
        }
    }
}
