/*
 * Serves as the shared application object: it holds the process-wide singleton and, in onCreate,
 * sets up networking, language, preferences, statistics, the debug overlay and plugin receivers.
 * It then answers app-wide queries such as request parameters, device and referrer identity,
 * feedback URLs, and fragment or activity lookups. Most getters read state that onCreate fills, so
 * they belong after it has run, while the static accessors rely on theApp, which the constructor
 * sets. Connectivity changes arrive through onConnectionStatusChanged, which updates the cached
 * status that isOffline reads. Lifecycle events reach registered callbacks through platform
 * wrappers or through the dispatch*Compat methods, and back presses always go through the compat
 * list.
 */
package com.talnemex.baselib.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talnemex.app.OfferActivity;
import com.talnemex.baselib.R;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.market.items.Event;
import com.talnemex.baselib.prefs.ActivityPreferences;
import com.talnemex.baselib.prefs.ActivityRegistrationV11;
import com.talnemex.baselib.recievers.BasePushMessageReceiver;
import com.talnemex.baselib.recievers.NetworkChangeReceiver;
import com.talnemex.tv.player.SpbMediaPlayerStatistics;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.tv.player.info.PlayerInfoInit;
import com.talnemex.tv.player.ITalneMexMediaPlayerStatistics;
import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.utils.DeviceIdUtils;
import com.talnemex.utils.Email;
import com.talnemex.utils.Gender;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.ParcelUtil;
import com.talnemex.utils.PermissionUtil;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.utils.TvOrderedLocalBroadcastManager;
import com.talnemex.utils.TvPurshaseHelper;
import com.talnemex.utils.Util;
import com.talnemex.utils.http.CachingHeaders;
import com.talnemex.utils.http.GetParams;
import com.talnemex.utils.http.tasks.HttpTaskBase;
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler;
import com.talnemex.utils.lifecycle.LastStartedActivityLink;
import com.talnemex.widgets.HUDBase;
import com.talnemex.widgets.HUDDebug;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class ApplicationBase extends Application implements NetworkChangeReceiver.OfflineCallback {
	public static final String	TAG	= ApplicationBase.class.getCanonicalName();

	/**
	 * Static, so one cached referrer value is shared by every instance and survives for the life
	 * of the process.
	 */
	protected static String		mReferer;

	protected final ForegroundBackgroundSwitchHandler	mMainForegroundCallback;
	final private LastActivityFoundCallback	  mLastActivity;
	protected final NetworkChangeReceiver	             mMainNetworkChangeReceiver;

	/**
	 * Set in onCreate and used as the cache subfolder name and as the EULA acceptance marker; it
	 * is null until then.
	 */
	private String                             mVersionName;
	protected SharedPreferences                   mSharedPreferences;

	protected CachingHeaders	                 mCachingHeaders;
	protected String	                         mCASId;

	/**
	 * Only stored and returned here; onCreate passes whatever is held at that moment to
	 * BaseLibInit, which may be null.
	 */
	protected Intent	mLaunchIntent;

	public String getBirthday() {
		return null;
	}
	public Gender getGender() {
		return Gender.getNotSpecified();
	}

	public String getPlatform() {
		return getString(R.string.config_platform);
	}

	public String getAppName() {
	    return getString(R.string.app_name);
	}

	public ITalneMexMediaPlayerStatistics getStatisticManager() {
		return mStatisticManager;
	}

	public ScheduledExecutorService getExecutor() {
		return m_executorService;
	}

	public String getIMSI() {
		return m_imsi;
	}

	public ForegroundBackgroundSwitchHandler getMainForegroundCallback() {
		return mMainForegroundCallback;
	}

	public LastActivityFoundCallback getLastActivity() {
		return mLastActivity;
	}

	public NetworkChangeReceiver getNetworkChangeReceiver() {
		return mMainNetworkChangeReceiver;
	}

	public File getPagesCacheDir() {
		final File ff = getCacheDir();
		// The folder is named after the current version, e.g. cache/2.1. Until onCreate sets
		// mVersionName the child name is null and the File constructor throws.
		return new File(ff, mVersionName);
	}

	public void setLaunchIntent(Intent intent) {
		mLaunchIntent = intent;
	}

	public Intent getLaunchIntent() {
		return mLaunchIntent;
	}

	public void clearCache() {
		final File ff = getCacheDir();
		if (ff != null) {
			final File[] files = ff.listFiles();
			if (files != null) {
				for (File file : files) {
					// Only subfolders are scheduled for removal, and the folder of the running
					// version is kept, so pages cached by older versions go while current ones
					// stay. Plain files in the cache root are never touched.
					if (!file.isFile() && !file.getName().equals(mVersionName)) {
						ParcelUtil.clearFolderOnExit(file);
						// Deletion is deferred to JVM exit, so the folders stay on disk while the
						// process keeps running.
						file.deleteOnExit();
					}
				}
			}
		}
	}

	public void fillAuthParams(GetParams authGetParams) {
		final DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The metrics come from the default display, so the device string reflects real screen
		// pixels, not the window size.
		wm.getDefaultDisplay().getMetrics(dm);
		final String deviceId = getDeviceId_2();
		final String device = DeviceIdUtils.getDevice(dm.widthPixels, dm.heightPixels);
		// The device string is saved under "device" so other code can read it from preferences
		// without redoing this measurement.
		PreferenceUtil.setString(PREF_DEVICE, device);

		final String platform = getString(R.string.config_platform);

		authGetParams.add("device_id", deviceId);
		authGetParams.add("manufacturer", android.os.Build.MANUFACTURER);
		authGetParams.add("device", device);
		authGetParams.add("platform", platform);
		authGetParams.add("features", "vod.2");
		authGetParams.add("appversion", Util.getVersionNameFull(this));
                // The oid parameter is sent only when an IMSI was read in onCreate, which needs
                // the phone-state permission.
                if (!TextUtils.isEmpty(m_imsi)) {
			authGetParams.add("oid", m_imsi);
		}
	}

	public void fillGenericParams(GetParams genericGetParams) {
		// Comes from getLanguage, so a language chosen in preferences wins over the system locale.
		final String locale = getLanguage();
		genericGetParams.add("locale", locale);
                if (!TextUtils.isEmpty(m_imsi)) {
		    genericGetParams.add("oid", m_imsi);
		}
	}

	public final CachingHeaders getCachingHeaders() {
		return mCachingHeaders;
	}

	public static <T extends ApplicationBase> T getTypedInstance() {
		// The cast is unchecked, so asking for the wrong subclass fails with ClassCastException at
		// the caller's assignment, not here.
		return (T)theApp;
	}

	public final SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Looked up once by reflection; if the lookup throws, the field stays null and
	 * handleAllowCoreThreadTimeOut does nothing.
	 */
	private final static Method allowCoreThreadTimeOut;
	static {
		Method m = null;
		try {
			m = ThreadPoolExecutor.class.getMethod("allowCoreThreadTimeOut", boolean.class);
		} catch (Exception e) {
		}
		allowCoreThreadTimeOut = m;
	}

	public static void handleAllowCoreThreadTimeOut(ThreadPoolExecutor exec) {
		// With core timeout allowed, even core threads of the pool end after idling. Any failure
		// of the reflective call is swallowed, leaving the pool as it was.
		if (allowCoreThreadTimeOut != null) {
			try {
				allowCoreThreadTimeOut.invoke(exec, true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both limits are 60000 milliseconds, one for connecting and one for waiting on socket data.
	 */
	public static final int    CONNECTION_TIMEOUT              = 1000 * 60;
	public static final int    SOCKET_TIMEOUT                  = 1000 * 60;

	public static final String KEY_INTENT_APP_NAME             = "app_name";


	public static final String INTENT_FILTER_INIT              = "com.talnemex.tv.intent_init";

	protected static final String PREF_DEVICE = "device";
	private static final String PREF_IMSI = "imsi";
	private static final String PREF_DEBUG_VIEW = "Debug_view";
	private static final String PREF_TEST_MODE = "Test_mode";
    protected static final String REFERRER_TAG = "talnemex_referer_v1";

    private static final String STR_EULA = "eula";
    private static final String STR_OFFER = "offer";

    /**
     * Static and shared across all calls; registerSupportFragment and initFragments fill it, and
     * getSupportFragment reads it.
     */
    protected final static Map<String, Class<? extends BaseFragment>> mSupportFragments = new HashMap<String, Class<? extends BaseFragment>>();
	protected final Map<String, Class<? extends Activity>> mActivites = new HashMap<String, Class<? extends Activity>>();
	/**
	 * Holds every callback passed to registerActivityLifecycleCallbacks. It is locked on itself
	 * because registration and dispatch can happen on different threads.
	 */
	private final ArrayList<ActivityLifecycleCallbacks> mActivityLifecycleCallbacks = new ArrayList<ActivityLifecycleCallbacks>();

	protected SpbMediaPlayerStatistics mStatisticManager = null;

    private Class<? extends TalneMexMediaPlayer> mMediaPlayerClass;
    private Class<? extends BasePushMessageReceiver> mPushMessageReceiverClass;
    protected ScheduledExecutorService m_executorService;
    protected HUDDebug              mHud;
    protected String                m_imsi;
    private boolean                 mTestMode = false;
    /**
     * Last status reported by the network receiver; onCreate seeds it so isOffline is right before
     * the first broadcast arrives.
     */
    private int                     mNetworkStatus = 0;

    protected static ApplicationBase theApp;

    private final PlayerInfoInit mPlayerInfo = new PlayerInfoInit();

	public ApplicationBase() {
        // Set before onCreate so static accessors such as getInstance work as soon as the object
        // exists; onCreate sets it again.
        theApp = this;
        mMainForegroundCallback = ForegroundBackgroundSwitchHandler.getInstance();
        mMainNetworkChangeReceiver = new NetworkChangeReceiver();
        mLastActivity = new LastActivityFoundCallback();
	}

	public Bundle getPlayerInfo() {
		return mPlayerInfo.getPlayerExtras();
	}

    public void addAdvertisementParam(String name, String value) {}

	@Override
	public void onCreate() {
		super.onCreate();

		ParcelUtil.setClassLoader(getClassLoader());
		// The ordered broadcast manager that TvLocalBroadcastManager.getInstance hands out.
		TvOrderedLocalBroadcastManager.getInstance(this);

		m_executorService = Executors.newScheduledThreadPool(1);
		theApp = this;

		// Clearing first leaves this instance as the receiver's only callback before it is added.
		mMainNetworkChangeReceiver.removeAllCallbacks();
		mMainNetworkChangeReceiver.addCallback(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mMainNetworkChangeReceiver, intentFilter);

        // Read once synchronously, because the registered receiver only reports later changes.
        mNetworkStatus = NetworkChangeReceiver.getConnectStatus(this);

		HttpTaskBase.sOfflineSupported = getResources().getBoolean(R.bool.offline_supported);
        mMediaPlayerClass = TalneMexMediaPlayer.class;
        mVersionName = Util.getVersionName(this);
        // Must be assigned before applyLanguage on the next line, which reads the stored language
        // from these preferences.
        mSharedPreferences = getSharedPreferences(getPackageName() + "_preferences", android.content.Context.MODE_PRIVATE);
        applyLanguage(getResources());

		// This overload also records each callback in the local list, so back presses and compat
		// dispatch reach them.
		registerActivityLifecycleCallbacks(mMainForegroundCallback);
		registerActivityLifecycleCallbacks(mLastActivity);
		registerActivityLifecycleCallbacks(LastStartedActivityLink.INSTANCE);

		// Init supported fragments and activities
		initFragments(mSupportFragments);
		// Subclass hooks; an override of initActivities that skips super loses the "eula", "reg"
		// and "pref" entries.
		initActivities(mActivites);

        mCachingHeaders = new CachingHeaders();

        // Create stats manager
        if (getResources().getBoolean(R.bool.player_analytics))
        {
            mStatisticManager = new SpbMediaPlayerStatistics();
        }

		// Without the phone-state permission m_imsi stays null, and the oid parameter is then left
		// out of requests.
		if (PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				m_imsi = telephonyManager.getSubscriberId();
				PreferenceUtil.setString(PREF_IMSI, m_imsi);
			}
		}

		HttpTaskBase.sVipHeader = PreferenceUtil.getString("X-User-VID");

        // Runs synchronously on the main thread with the launch intent as it stands now.
        new BaseLibInit().onReceive(this, getLaunchIntent());

        initLibraryRecievers();

        mTestMode = PreferenceUtil.getBool(PREF_TEST_MODE, false);

		//Check if HUD service connection is needed at the start
		final int showDebug = PreferenceUtil.getInt(PREF_DEBUG_VIEW, 0);
		// The stored value is autoErase plus one, so 0 means off. A stored 3 reopens the overlay
		// with autoErase 2.
		if( 0 != showDebug ) {
			showDebugWindow(showDebug - 1);
		}

        // The Handler binds to the main looper because onCreate runs there, so the player info
        // task runs on the main thread about 1.5 seconds later.
        new Handler().postDelayed(mPlayerInfo, 1500);
	}

    private ResolveInfo getReferrerInfo(Context context, String referrexName) {
        // The action is the package name plus the tag, e.g. "com.app.talnemex_referer_v1", and
        // only the first matching receiver is used.
        final Intent r = new Intent(context.getPackageName() + "." + referrexName);
        final List<ResolveInfo> lst = context.getPackageManager().queryBroadcastReceivers(r, 0);
        if (lst != null && !lst.isEmpty()) {
            return lst.get(0);
        }
        return null;
    }

    /**
     * The result is cached in a static field. The secure setting named
     * "<package>.talnemex_referer_v1" is read first. Otherwise the last segment of the first matching
     * receiver's package name is used, e.g. "a.b.partner" gives "partner". Never returns null, and
     * an empty result is not cached, so the lookup repeats.
     */
    public String getReferer() {
        if (TextUtils.isEmpty(mReferer)) {
            final Context context = getApplicationContext();
            String rr = context.getPackageName() + "." + REFERRER_TAG;
            mReferer = Settings.Secure.getString(context.getContentResolver(), rr);

            if (TextUtils.isEmpty(mReferer)) {
                final ResolveInfo resolveInfo = getReferrerInfo(context, REFERRER_TAG);
                if (resolveInfo != null) {
                    final String s = resolveInfo.activityInfo.packageName;
                    // When the package name has no dot, lastIndexOf gives -1, so substring(0)
                    // keeps the whole name.
                    mReferer = s.substring(s.lastIndexOf(".") + 1);
                }
            }
        }

        return (mReferer == null ? "" : mReferer);
    }

	public static int availableProcessors() {
		try {
			// Counts the entries named cpu0, cpu1 and so on, so other entries in the folder are
			// not counted.
			File dir = new File("/sys/devices/system/cpu/");
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					return Pattern.matches("cpu[0-9]+", pathname.getName());
				}
			}

			File[] files = dir.listFiles(new CpuFilter());

			// When the folder cannot be listed, files is null and the exception handler returns 1;
			// a listable folder without matches gives 0.
			return files.length;
		}
		catch (Exception e) {
			return 1;
		}
	}

	public static NetworkInfo GetConnectedNetworkInfo() {
		final ConnectivityManager conMg = (ConnectivityManager)theApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMg.getActiveNetworkInfo();

		// A network that exists but is not CONNECTED, or not available, is reported as null, so
		// callers only need a null check.
		if (netInfo == null || !netInfo.isAvailable() || netInfo.getState() != NetworkInfo.State.CONNECTED) {
			netInfo = null;
		}
		return netInfo;
	}

    /**
     * Returns the feedback url.
     *
     * @param hash            The report hash.
     * @param storefront      The storefront identifier.
     * @param email           The user's e-mail address.
     * @return The feedback Url to use for the request.
     */
    public String getFeedbackURL(String hash, String storefront, Email email) {

       final String mask = "http://feedback.example/reports/"
                      + "$PLATFORM$/"
                      + "lang/$LANGUAGE$/"
                      + "hash/$HASH$/"
                      + "sf/$STOREFRONT$/"
                      + "ver/$APPVERSION$"
                      + "/$USER";

        String appversion = "";

        try {
            final PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version has the form name(code), e.g. "2.1(45)"; if the package lookup throws,
            // the version part stays empty.
            appversion = Util.getVersionName(this) + "(" + String.valueOf(pi.versionCode) + ")";
        }
        catch (Throwable ignored) {
        }

        // hash must not be null, since String.replace throws on a null replacement. The final
        // replace removes the "/$USER" suffix, so the URL ends after the version segment.
        String result = mask.replace("$LANGUAGE$", getLanguage())
                            .replace("$STOREFRONT$", storefront == null ? "" : storefront)
                            .replace("$APPVERSION$", appversion)
                            .replace("$HASH$", hash)
                            .replace("$PLATFORM$", getPlatform())
                            .replace("/$USER", "");

        // email must not be null. Only a valid address adds "/email/" plus its string form.
        if (email.isValid()) {
            result += "/email/" + email;
        }
        return result;
    }

    public String getFeedbackURL(String hash) {
        // Uses the subclass's storefront and e-mail, so subclasses decide what is sent.
        return getFeedbackURL(hash, getStoreFront(), getEmail());
    }

    public Email getEmail() {return Email.getInvalidEmail();}

    public abstract String getStoreFront();

    public String getLanguage() {
        // With no stored choice it falls back to the system locale's language code, e.g. "en".
        return mSharedPreferences.getString(getResources().getString(R.string.switch_language),
                theApp.getResources().getConfiguration().locale.getLanguage());
    }

    public String getUserAgent() { return null; }

    public final String getDeviceId_2() {
        return DeviceIdUtils.getDeviceId();
    }

	@SuppressWarnings("null")
	public synchronized DefaultHttpClient getHttpClient() {
		// A new client is built on each call, so settings made on one caller's client never leak
		// to another.
		final DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();

		// Allows redirect chains that revisit a URL, which the client would otherwise reject.
		httpParams.setBooleanParameter("http.protocol.allow-circular-redirects", true);

		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		return httpClient;
	}

	public synchronized void syncCookieStore(Context c) {}

    public synchronized void clearCookies(Context c) {}

    public void showFeedbackView() {
        final Intent ii = new Intent(".handle_web_target");
        final Bundle a = new Bundle();
        // The same random hash goes into the feedback URL and into the event's action, which links
        // the web report to the log sent with it.
        final String hash = UUID.randomUUID().toString();
        final ArrayList<Event> events = new ArrayList<Event>(1);
        final Event ev = new Event(0, "/bug/sent/ticket/", new Action(9, ".handle_send_log", hash, 0));
        events.add(ev);
        a.putParcelableArrayList("items", events);

        a.putString("href", getFeedbackURL(hash));
        ii.putExtra("bundle", a);
        // Sent through the local broadcast manager, so only receivers inside this process get it.
        getLocalBroadcastManager().sendBroadcast(ii);
    }

    /**
     * Applies the language stored in preferences to the given resources.
     * Without a stored language, a Ukrainian system locale is switched to Russian.
     */
    public void applyLanguage(Resources resources) {
        // Reads the stored choice only; the system-locale fallback used by getLanguage does not
        // apply here.
        final String lang = mSharedPreferences.getString(getResources().getString(R.string.switch_language), null);
        if (lang != null) {
            final Locale locale = new Locale(lang);
            // Locale.setDefault changes the JVM default as well, so formatting elsewhere follows
            // the chosen language.
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } else {
            final Locale locale = getResources().getConfiguration().locale;
            if (locale.getLanguage().equals("uk")) {
                final Locale newLocale = new Locale("ru", "RU");
                Locale.setDefault(newLocale);
                final Configuration config = new Configuration();
                config.locale = newLocale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

	public static final File getDataFile(String fileName) {
		// Both file helpers resolve through theApp, so they need the application object to exist.
		return new File(theApp.getFilesDir(), fileName);
	}

	public static final File getCacheFile(String fileName) {
		return new File(theApp.getCacheDir(), fileName);
	}

	public static ApplicationBase getInstance() { return theApp; }

	/* STATIC ACCESS */
	public static BaseFragment getSupportFragment(String tag, Context context) {
		return getSupportFragment(tag, context, null);
	}

	public static BaseFragment getSupportFragment(String tag, Context context, Bundle clickData) {
		final Class<? extends BaseFragment> clazz = mSupportFragments.get(tag);
		// Returns null both for an unregistered tag and when instantiation fails.
		return createFragment(clickData, clazz);
	}

	public static void registerSupportFragment(String tag, Class<? extends BaseFragment> fragmentClass) {
		// A null class removes the tag, which gives callers one method to add or drop a mapping.
		if (fragmentClass == null)
			mSupportFragments.remove(tag);
		else
			mSupportFragments.put(tag, fragmentClass);
	}

	protected static <TFragment extends BaseFragment> TFragment  createFragment(Bundle clickData,
			Class<TFragment> clazz) {

		TFragment fragment;
		if (clazz == null) {
			fragment = null;
		} else {
			try {
				// newInstance needs an accessible no-argument constructor; otherwise the error is
				// logged and null is returned.
				fragment = clazz.newInstance();

				// The click data becomes the fragment's arguments and may be null.
				fragment.setArguments(clickData);
			} catch (Exception e) {
				LogTv.e(TAG, e.getLocalizedMessage());
				fragment = null;
			}
		}
		return fragment;
	}

	public Class<? extends Activity> getActivityClass(String key) {
		return mActivites.get(key);
	}

	public boolean isEulaAccepted() {
        final String prev = PreferenceUtil.getString(STR_EULA);
		// Acceptance is bound to the version name, so an update asks again. Stored "1.2" and
		// running "1.3" gives false.
		return TextUtils.equals(prev, mVersionName);
	}

	public void setEulaAccepted() {
        PreferenceUtil.setString(STR_EULA, mVersionName);
	}

    public boolean isOfferAccepted(String url) {
        final String prev = PreferenceUtil.getString(STR_OFFER);
        // Acceptance is bound to the offer URL, so a changed URL counts as not accepted.
        return TextUtils.equals(prev, url);
    }

    public void setOfferAccepted(String url) {
        PreferenceUtil.setString(STR_OFFER, url);
    }

    public void setOfferRejected() {
        PreferenceUtil.removeKey(STR_OFFER);
    }

    public void setLocationForAdvertisment(String aCountryName, String aLatitude, String aLongitude) {}

    public void registerOnPushServer(String pushServerUrl) {}

    public String getPushContentUrl(String id) { return null; }

    public String getUserAgreementPath() { return null;}

	public <T extends BasePushMessageReceiver> void setPushMessageReceiverClass(Class<T> clazz) {
		mPushMessageReceiverClass = clazz;
	}

	public <T extends TalneMexMediaPlayer> void setMediaPlayerClass(Class<T> clazz) {
		mMediaPlayerClass = clazz;
	}

	public String getContentAuthoritySystemId() {
		// Computed lazily once per process. A null answer from the player is not cached, so the
		// next call tries again.
		if(mCASId == null) {
			final TalneMexMediaPlayer mp = createMediaPlayer();
			if (mp != null) {
				mCASId = mp.getContentAuthoritySystemId();
				// The temporary player is released at once, because it exists only to ask for the
				// identifier.
				mp.release();
			}
		}
		return mCASId;
	}

	public TalneMexMediaPlayer createMediaPlayer() {
		TalneMexMediaPlayer res;
		try {
			// onCreate sets this to the base player class, so a class chosen through
			// setMediaPlayerClass before onCreate is overwritten.
			res = mMediaPlayerClass.newInstance();
		} catch (Exception e) {
			LogTv.e(TAG, e);
			// On any failure it falls back to the base player, so callers never receive null.
			res = new TalneMexMediaPlayer();
		}
		return res;
	}

	public BasePushMessageReceiver createPushReceiver() {
		BasePushMessageReceiver res = null;
		try {
			// If no class was set, the call throws, the exception is logged, and null is returned,
			// so callers must check for null.
			res = mPushMessageReceiverClass.newInstance();
		} catch (Exception e) {
			LogTv.e(TAG, e);
		}
		return res;
	}

	public TvLocalBroadcastManager getLocalBroadcastManager() {
		return TvOrderedLocalBroadcastManager.getInstance(this);
	}

    public TvPurshaseHelper getPurchaseHelper(Activity activity) { return null;}

    /** Reports a caught error with its extra data; no Bugsnag client is in the build, so it is logged. */
    public static void bugsnagNotify(Throwable error, Object metaData) {
        // Logs at error level with the metadata, or an empty string when it is null, plus the
        // throwable's stack trace.
        android.util.Log.e("ApplicationBase", "error " + (metaData != null ? metaData : ""), error);
    }

	private ServiceConnection mHudConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// Get service instance from binder;
				mHud = (HUDDebug) ((HUDBase.LocalBinder) service).getService();
				mHud.openView();
			} catch (Throwable e) {}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {}
	};

	/**
	 * Toggles the overlay: when no HUD is connected it enables logging and binds, otherwise it
	 * disables logging and unbinds. The preference is stored so onCreate can restore the state.
	 */
	public void showDebugWindow(int autoErase) {
		if (null == mHud) {
			LogTv.setLogEnable(true);
			PreferenceUtil.setInt(PREF_DEBUG_VIEW, autoErase + 1);

			Intent intent = new Intent(this, HUDDebug.class);
			intent.putExtra("AUTO_ERASE", autoErase);
			// mHud is set only in onServiceConnected, so the overlay appears asynchronously after
			// this call returns.
			bindService(intent, mHudConnection, Context.BIND_AUTO_CREATE);
		} else {
			LogTv.setLogEnable(false);
			PreferenceUtil.setInt(PREF_DEBUG_VIEW, 0);
			unbindService(mHudConnection);
			mHud = null;
		}
	}


	public boolean isTestMode() {
		return mTestMode;
	}

	public void setTestMode(boolean testMode) {
		mTestMode = testMode;
		// The flag is persisted so onCreate restores it on the next start.
		PreferenceUtil.putBool(PREF_TEST_MODE, testMode);
	}

	public boolean isOfflineSupported() {
		// Read from resources on each call; onCreate also copies the same flag into HttpTaskBase.
		return getResources().getBoolean(R.bool.offline_supported);
    }

	public boolean isOffline() {
		// Relies on the cached status, which changes only when the receiver calls
		// onConnectionStatusChanged.
		return NetworkChangeReceiver.isOffline(mNetworkStatus);
	}

	@Override
	public void onConnectionStatusChanged(int connectStatus) {
		mNetworkStatus = connectStatus;
	}

	public int getNetworkStatus() {
		return mNetworkStatus;
	}

	public void log(String text) {
	    // Each log method does nothing while no HUD is connected; stream 0 is used when none is
	    // given.
	    if (mHud != null) {
	        mHud.add(0, text);
	    }
	}

	public void logRed(String text) {
		if (mHud != null) {
			mHud.addRed(0, text);
		}
	}

	public void log(int stream, String value) {
	    if (mHud != null) {
	        mHud.add(stream, value);
	    }
	}

	public void log(int stream, int color, String value) {
		if (mHud != null) {
			mHud.addColor(stream, color, value);
		}
	}

	protected void initFragments(Map<String, Class<? extends BaseFragment>> list) {}

	protected void initActivities(Map<String, Class<? extends Activity>> list) {
		list.put(STR_EULA, OfferActivity.class);
		// The preference-fragment registration screen is used where ApiHelper reports support,
		// otherwise the older screen.
		if (ApiHelper.HAS_PREFERENCE_FRAGMENT) {
			list.put("reg", ActivityRegistrationV11.class);
		} else {
			list.put("reg", ActivityRegistration.class);
		}
		list.put("pref", ActivityPreferences.class);
	}

    public void fillParams() {}

    public void exit() {
        // Finalizers run before the process ends, then the VM exits with status 0 and all
        // activities go with it.
        System.runFinalization();
        System.exit(0);
    }

    public static boolean isBlackBerry() {
        final String property = System.getProperty("os.name", "");
        // True only when the os.name system property is exactly "qnx"; a missing property gives ""
        // and false.
        return "qnx".equals(property);
    }


    public void initLibraryRecievers(){
        final PackageManager packageManager = getPackageManager();
        final Intent libsInitIntent = new Intent(INTENT_FILTER_INIT);
        libsInitIntent.putExtra(KEY_INTENT_APP_NAME, getString(R.string.app_name));
        // Limiting the query to this package means only receivers declared in the app itself are
        // found.
        libsInitIntent.setPackage(getPackageName());
        try {
            // One Method object serves every library, because Method.invoke dispatches to each
            // subclass's own onReceive override.
            final Method onRecieve = BroadcastReceiver.class.getDeclaredMethod("onReceive", Context.class, Intent.class);
            final List<ResolveInfo> libsList = packageManager.queryBroadcastReceivers(libsInitIntent, 0);
            // the same receiver class may be listed more than once
            final HashSet<String> libsNames = new HashSet<String>(libsList.size());
            for(ResolveInfo libInfo : libsList) {
                libsNames.add(libInfo.activityInfo.name);
            }
            for(String libName : libsNames) {
                initLibrary(libsInitIntent, libName, onRecieve);
            }
        } catch (NoSuchMethodException e) {
            // Only a missing onReceive lookup ends the whole loop; failures of single libraries
            // are handled inside initLibrary.
            LogTv.e(this, e);
        }

    }

    private void initLibrary(Intent libsInitIntent, String libName , Method onRecieve){
        LogTv.d(this, "Init Library - ", libName);

        final ClassLoader classLoader = getClassLoader();
        try {
            // asSubclass throws ClassCastException when the class is not a BroadcastReceiver, and
            // the catch below logs it.
            final Class<? extends BroadcastReceiver> library = classLoader.loadClass(libName).asSubclass(BroadcastReceiver.class);
            final BroadcastReceiver libraryReciever = library.newInstance();
            // Called directly and synchronously, with no system broadcast, so every library is set
            // up before onCreate continues.
            onRecieve.invoke(libraryReciever, this, libsInitIntent);
        } catch (Exception e) {
            // One library failing does not stop the others.
            LogTv.e(this, e);
        }
    }

    /**
     * Mirrors the platform callback set and adds a back-press event, so the same callback object
     * works with platform delivery and compat dispatch.
     */
    public static interface ActivityLifecycleCallbacks {
    	// Defined on API 14
    	public void onActivityCreated(Activity activity, Bundle savedInstanceState);
    	public void onActivityDestroyed(Activity activity);
    	public void onActivityPaused(Activity activity);
    	public void onActivityResumed(Activity activity);
    	public void onActivitySaveInstanceState(Activity activity, Bundle outState);
    	public void onActivityStarted(Activity activity);
    	public void onActivityStopped(Activity activity);

    	// Defined manual
    	public void onActivtyBackPressed(Activity activity);
    }

    @SuppressLint("NewApi")
	private final class ActivityLifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {
    	private final ActivityLifecycleCallbacks        mCallbacks;

	   	@SuppressLint("NewApi")
    	public ActivityLifecycleCallbacksWrapper(final ActivityLifecycleCallbacks callbacks) {
    		mCallbacks = callbacks;
    	}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			mCallbacks.onActivityCreated(activity, savedInstanceState);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mCallbacks.onActivityDestroyed(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			mCallbacks.onActivityPaused(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			mCallbacks.onActivityResumed(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			mCallbacks.onActivitySaveInstanceState(activity, outState);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			mCallbacks.onActivityStarted(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mCallbacks.onActivityStopped(activity);
		}

		@Override
		public boolean equals(Object o) {
			// wrappers around the same callback are equal, so unregistering with a new wrapper works
			if (o instanceof ActivityLifecycleCallbacksWrapper) {
				return mCallbacks.equals(((ActivityLifecycleCallbacksWrapper) o).mCallbacks);
			}
			// Also equal to the bare callback, so lookups by the raw object match a wrapper too.
			return mCallbacks.equals(o);
		}

		@Override
		public int hashCode() {
			// Matches equals, so wrappers of one callback hash alike.
			return mCallbacks.hashCode();
		}
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(final ActivityLifecycleCallbacks callback) {
    	// Where the platform delivers callbacks, a wrapper is registered there; the local list is
    	// filled in every case for back presses and compat dispatch.
    	if ( ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		super.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(callback));
    	}

    	synchronized (mActivityLifecycleCallbacks) {
    		mActivityLifecycleCallbacks.add(callback);
    	}
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void unregisterActivityLifecycleCallbacks(final ActivityLifecycleCallbacks callback) {
    	if ( ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		// A new wrapper can remove the one registered earlier because wrapper equality
    		// compares the wrapped callback.
    		super.unregisterActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(callback));
    	}

    	synchronized (mActivityLifecycleCallbacks) {
    		mActivityLifecycleCallbacks.remove(callback);
    	}
    }

    protected Object[] collectActivityLifecycleCallbacks() {
    	Object[] callbacks = null;
		synchronized (mActivityLifecycleCallbacks) {
			if ( mActivityLifecycleCallbacks.size() > 0 ) {
				// The snapshot lets callbacks register or unregister while a dispatch loop runs,
				// without a concurrent-modification error.
				callbacks = mActivityLifecycleCallbacks.toArray();
			}
		}
		// Null, not an empty array, when nothing is registered; callers check for null.
		return callbacks;
    }

    public void dispatchActivityCreatedCompat(final Activity activity, final Bundle savedInstanceState) {
    	// Each compat dispatch runs only where the platform lacks lifecycle callbacks, so a
    	// callback is never notified twice.
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivityCreated(activity, savedInstanceState);
    			}
    		}
    	}
    }

    public void dispatchActivityStartedCompat(final Activity activity) {
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivityStarted(activity);
    			}
    		}
    	}
    }

    public void dispatchActivityResumedCompat(final Activity activity) {
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivityResumed(activity);
    			}
    		}
    	}
    }

    public void dispatchActivityPausedCompat(final Activity activity) {
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivityPaused(activity);
    			}
    		}
    	}
    }

    public void dispatchActivityStoppedCompat(final Activity activity) {
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivityStopped(activity);
    			}
    		}
    	}
    }

    public void dispatchActivitySaveInstanceStateCompat(final Activity activity, final Bundle outState) {
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivitySaveInstanceState(activity, outState);
    			}
    		}
    	}
    }

    public void dispatchActivityDestroyedCompat(final Activity activity) {
    	if ( !ApiHelper.HAS_ACTIVITY_LIFECYCLE_CALLBACKS ) {
    		final Object[] callbacks = collectActivityLifecycleCallbacks();
    		if ( null != callbacks ) {
    			for ( Object item : callbacks ) {
    				((ActivityLifecycleCallbacks)item).onActivityDestroyed(activity);
    			}
    		}
    	}
    }

    /**
     * Unlike the other dispatch methods, this one always runs, because the platform has no
     * back-press callback.
     */
    public void dispatchActivityBackPressedCompat(final Activity activity) {
		final Object[] callbacks = collectActivityLifecycleCallbacks();
		if ( null != callbacks ) {
			for ( Object item : callbacks ) {
				((ActivityLifecycleCallbacks)item).onActivtyBackPressed(activity);
			}
		}
    }

	private com.talnemex.utils.http.ETags mETags;

	/** The URL-to-ETag map of the downloads, read from the cache file on first use. */
	public synchronized com.talnemex.utils.http.ETags GetETags() {
		// Created on first call; the synchronized method keeps two threads from creating separate
		// instances.
		if (mETags == null) {
			mETags = new com.talnemex.utils.http.ETags();
		}
		return mETags;
	}
}
