/*
 * Holds process-wide configuration: initConfig() reads it from resources into static fields, and
 * static getters serve it to the rest of the app. onCreate runs initConfig before sending the
 * first sync request, so the url and device values are set by the time sync code asks for them.
 * expandTemplate fills the $ placeholders in the sync and channels urls. The class also acts as
 * the ThreadFactory for the single-thread background scheduler and provides overridable factory
 * methods for streams, parsers, the sync agent and the main activity. The static fields stay null
 * or zero until onCreate has run.
 */
package com.norvolin.tvlib.generic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norvolin.tvlib.R;
import com.norvolin.tvlib.app.activity.MainScreenActivity;
import com.norvolin.tvlib.database.VideoStream;
import com.norvolin.tvlib.utils.ChannelsLogoCache;
import com.norvolin.tvlib.utils.ChannelsPreviewCache;
import com.norvolin.tvlib.utils.DeviceIdUtils;
import com.norvolin.tvlib.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpHost;

public class TvApplication extends Application implements ThreadFactory {	
	// placeholders replaced in sync and channels urls by expandTemplate()
	private static final String[] urlTemplates = { "$OS", "$DEV", "$LNG", "$SF", "$REV" };
	protected static String syncUrl;
    protected static boolean useAuthorization;
    protected static HashMap<String, String> syncParams;
	private static String channelsUrl;
	private static String presyncChannelsUrl;
	private static String presyncLanguages;
	private static String presyncHeight;
	private static String presyncWidth;
	private static String pid;
	private static String platform;
	private static String storefront;
	private static String language;
	private static String deviceId;
	private static String device;
	private static String deviceModel;
	private static String insttype;
	private static URL baseUrl;
	private static String settingsUrl;
	private static int iconWidth;
	private static int iconHeight;
	private static ChannelsLogoCache logoCache;
	private static HttpHost proxy;
	private static int timetableBegin;
	private static int timetableEnd; 
	private static ScheduledExecutorService backgroundExecutor;
	private static String allowedImsi; 
	private static boolean only_3g; 
	private static boolean H264Support;
	private static String msisdn;
	private static String advUrl;
    /**
     * getUserAgent fills the four %s slots in this order: Android release, lowercase locale,
     * device model, and build display id.
     */
    public static final String PATTERN = "Mozilla/5.0 (Linux; U; Android %s; %s; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    private static String userAgent;
	private static boolean showAds;
	private static ChannelsPreviewCache previewCache;

	/**
	 * Set in the constructor; getInstance and the network helpers read it, so they need the
	 * Application object to exist.
	 */
	protected static TvApplication theApp;

	
	public TvApplication() {
		theApp = this;
	}
    @Override
    public void onCreate() {
        super.onCreate();
        initConfig();
        Sync2.proceed(this);
    }
    protected void initConfig() {
        pid = getString(R.string.config_pid); 
        platform = getString(R.string.config_platform);
        storefront = getString(R.string.config_storefront);
        language = Locale.getDefault().getLanguage();
        insttype = getString(R.string.config_insttype);
        syncUrl = getString(R.string.config_sync_url);
    	settingsUrl = getString(R.string.config_settings_url);
    	advUrl = getString(R.string.config_adv_url);
    	userAgent = getString(R.string.config_user_agent);
        presyncHeight = getString(R.string.config_presync_height);
        presyncWidth = getString(R.string.config_presync_width);
        // For example, width 320 and height 480 give "_320x480"; with platform "android" on SDK
        // 10, device becomes "androidr10_320x480".
        final String resolution = "_" + presyncWidth + "x" + presyncHeight;
        device = platform + "r" + Build.VERSION.SDK_INT + resolution;
        String modelDevice;
        // If encoding the model throws, both deviceModel and the local copy used for $DEVICEMODEL
        // fall back to device.
        try {
        	modelDevice = StringUtils.urlEncode(Build.MODEL);
        	deviceModel = modelDevice + resolution;
        } catch (Throwable tr) {
        	deviceModel = modelDevice = device;
        }
        try {
            // A malformed base url aborts application startup with a RuntimeException.
            baseUrl = new URL(getString(R.string.config_base_url));
        } catch (MalformedURLException ex) {
            throw new RuntimeException("invalid baseUrl in config:", ex);
        }
        channelsUrl = getString(R.string.config_channels_url);
        // The presync channels url is a format string whose arguments are the presync width and
        // height.
        presyncChannelsUrl = getString(R.string.config_presync_channels_url, presyncWidth, presyncHeight);
        presyncLanguages = getString(R.string.config_presync_languages);
        // An empty value becomes null, so getPresyncLanguages returns null and doPreSync leaves
        // the package's channels file unparsed.
        if (TextUtils.isEmpty(presyncLanguages)) {
            presyncLanguages = null;
        }
        allowedImsi = getString(R.string.config_allowed_imsi);
        // Only the string "true", in any case, enables the flag; any other value leaves it off.
        only_3g = "true".equalsIgnoreCase(getString(R.string.config_only_3g));
    	showAds = "true".equalsIgnoreCase(getString(R.string.config_showAds));
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            msisdn = tm.getLine1Number(); // phone number
        }
        final Resources res = this.getResources();
        iconWidth = (int) res.getDimension(R.dimen.logo_width);
        iconHeight = (int) res.getDimension(R.dimen.logo_height);
        timetableBegin = res.getInteger(R.integer.timetable_begin);
        timetableEnd = res.getInteger(R.integer.timetable_end);
        final String proxyUrl = getString(R.string.config_proxy);
        final String proxyPort = getString(R.string.config_proxy_port);
        // A proxy is set only when a host is configured; the port defaults to 80, and a
        // non-numeric port makes parseInt throw out of initConfig.
        if (!TextUtils.isEmpty(proxyUrl)) {
            proxy = new HttpHost(proxyUrl, 
                    TextUtils.isEmpty(proxyPort) ? 80 : Integer.parseInt(proxyPort.trim()), "http");
        }
        // An empty auth url becomes null; otherwise its placeholders are filled with the device
        // id, encoded model, language and storefront. A failure here, including in the device id
        // lookup, aborts startup.
        try {
            deviceId = DeviceIdUtils.getDeviceId(this);
            final String authUrl = getString(R.string.config_auth_url);
            if (TextUtils.isEmpty(authUrl)) {
                this.authUrl = null;
            } else {
                this.authUrl = authUrl.replace("$DEVICEID", deviceId)
                                        .replace("$DEVICEMODEL", modelDevice)
                                        .replace("$LOCALE", language)
                                        .replace("$SF", storefront);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
            throw new RuntimeException("invalid authUrl in config:", tr);
        }
        
        H264Support = checkH264Support();
        // Passing this as the factory means the scheduler's thread comes from newThread below and
        // runs at minimum priority.
        backgroundExecutor = Executors.newSingleThreadScheduledExecutor(this);
        logoCache = new ChannelsLogoCache(this);
        previewCache = new ChannelsPreviewCache();
    }
    protected boolean checkH264Support() {
        // An armeabi-v7a ABI counts as H.264 capable; other devices count only at high screen
        // density or above.
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            return true;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }
    /* Note: these threads handle background processing only
     * for improving GUI fluency, so only priority has changed.
     * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
     */
    @Override
    public Thread newThread(Runnable r) {
        // Starts from the default factory so thread naming and group stay standard, then lowers
        // only the priority.
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
    
    /**
     * Gives both the asset name and the cache file name used by doPreSync; for example, 320x480
     * gives "sync_320x480.mp3".
     */
    public static String getPresyncFilename() {
        return String.format("sync_%sx%s.mp3", presyncWidth, presyncHeight);
    }
	public static String getPid() {
        return pid;
    }
	public static String getPlatform() {
        return platform;
    }
	public static String getStorefront() {
        return storefront;
    }
	/**
	 * Built anew on each call from the current default locale, lowercased, for example "en-us".
	 */
	public static String getUserAgent() {
		String locale = (Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()).toLowerCase();
		String device = Build.MODEL;
		String fw = Build.DISPLAY;
		return String.format(PATTERN, Build.VERSION.RELEASE, locale, device, fw);
    }
	/**
	 * Returns deviceModel (the encoded model plus resolution), not the device value that fills
	 * $DEV in urls.
	 */
	public static String getDevice() {
		return deviceModel;
	}
	public static String getDeviceId_2() {
		return deviceId;
	}
	public static String getLanguage() {
		return language;
	}
	/**
	 * Sync runs only when a non-empty sync url is configured; run() skips the download otherwise.
	 */
	public static boolean useSyncPackage() {
		return !TextUtils.isEmpty(syncUrl);
	}
	/**
	 * The revision fills the $REV placeholder, so the server sees which package the device last
	 * applied.
	 */
	public static String getSyncUrl(String revision) {
		return expandTemplate(syncUrl, revision);
	}
    public static String getChannelsUrl() {
        return expandTemplate(channelsUrl, null);
    }
    public static Map<String, String> getSyncParams() {
        return syncParams;        
    }
    public static String getPresyncChannelsUrl() {
        return presyncChannelsUrl;
    }
	
	/**
	 * Returns null for a null or empty url. Otherwise each placeholder is replaced in one pass, so
	 * a platform "android" turns "x/$OS" into "x/android".
	 */
	private static String expandTemplate(String url, String revision) {
		String ret;
		if (TextUtils.isEmpty(url)) {
			ret = null;
		} else {
			final String[] values = new String[] { platform, device, language, storefront, revision };
			ret = TextUtils.replace(url, urlTemplates, values).toString();
		}
		return ret;
	}
    public static String[] getPresyncLanguages() {
        // Lowercases the value and splits it on commas, dropping the spaces around them; for
        // example, "RU, En ,de" gives ["ru", "en", "de"].
        return presyncLanguages == null ? null : presyncLanguages.toLowerCase().split(" *, *"); 
    }
	
	private static String authUrl;
	public static String getAuthUrl() {
		return authUrl;
	}
	public static String getSettingsUrl() {
	    return settingsUrl;
	}
	public static String getAdvUrl() {
		return advUrl;
	}
	public static HttpHost getProxy() {
		return proxy;
	}
	
	public static String getInsttype() {
		return insttype;
	}
	public static String getAllowedImsi() {
		return allowedImsi;
	}
	public static String getMSISDN(){
		return msisdn;
	}
	public static boolean isOnly_3g() {
		return only_3g;
	}
	
	public static URL getBaseUrl() {
		return baseUrl;
	}
	public static int getIconWidth() {
		return iconWidth;
	}
	public static int getIconHeight() {
		return iconHeight;
	}
    public static int getTimetableBegin() {
        return timetableBegin;
    }
    public static int getTimetableEnd() {
        return timetableEnd;
    }    
	public static ChannelsLogoCache getLogoCache() {
		return logoCache;
	}
	public static ChannelsPreviewCache getPreviewCache() {
		return previewCache;
	}	
	public static ScheduledExecutorService getBackgroundExecutor() {
		return backgroundExecutor;
	}	

 
    public static boolean isShowAds() {
		return showAds;
	}	
    /**
     * Returns the active network only when it is available and connected; otherwise null.
     */
    public static NetworkInfo getConnectedNetworkInfo() {
        final ConnectivityManager cm = (ConnectivityManager) theApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable() && ni.getState() == NetworkInfo.State.CONNECTED ? ni : null;
    }
    /**
     * Without only_3g every network is allowed. With it, the device needs a connected mobile
     * network, a non-empty allowedImsi, and a subscriber id that starts with it. For example,
     * allowedImsi "123" with IMSI "12345" is allowed, while Wi-Fi or an empty allowedImsi is
     * denied.
     */
    public static boolean isOperatorAllowed() {
        boolean ret = true;
        if (isOnly_3g()) {
            final NetworkInfo ni = getConnectedNetworkInfo();
            ret = false;
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (!TextUtils.isEmpty(allowedImsi)) {
                    final TelephonyManager tm = (TelephonyManager) theApp.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        final String IMSI = tm.getSubscriberId();
                        ret = IMSI != null && IMSI.startsWith(allowedImsi);
                    }
                }
            }
        }
        return ret;
    }
    public static boolean useStreamAuthorization() {
        return useAuthorization;
    }
	public static boolean isH264Support() {
		return H264Support;
	}
	public static TvApplication getInstance() {
		return theApp;
	}
	// virtual funcs for factory
    public VideoStream createVideoStream(Cursor channel, Cursor clip) {
        return new VideoStream(channel, clip);
    }
    public ChannelsXmlParser createChannelsXmlParser(Context context, String[] xmlLanguages) {
        return new ChannelsXmlParser(context, xmlLanguages);
    }
    /**
     * Sync2's constructor is protected, so this is how a Sync2 is created; a subclass can return
     * its own agent here.
     */
    public Sync2 createSyncAgent(Context context, ChannelProvider cp, CastProvider cpr, ExecutorService es) {
        return new Sync2(context, cp, cpr, es);
    }
    public void startMainActivity(Context context) {
        context.startActivity(new Intent(context, MainScreenActivity.class));
    }


}
