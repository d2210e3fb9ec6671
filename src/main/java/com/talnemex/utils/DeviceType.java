/*
 * Represents a device class as one of three int codes (phone, tablet, TV). Each code maps by index
 * to a string in TYPES, can be parsed back from those strings, and travels through a Parcel as a
 * single int. calculate hands the Context to a replaceable static calculator. The default
 * calculator decides from the screen-size bucket and, for large screens, from the user agent
 * string, which getUserAgent obtains through a chain of three fallbacks. The class also exposes a
 * launcher flag read once at class load and a telephony feature check.
 */
package com.talnemex.utils;

import com.talnemex.actionbarcompat.utils.ApiHelper;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnemex.baselib.parcelables.BaseParcelable;
import com.talnemex.libcommonutils.ThreadUtils;

import java.util.concurrent.Callable;

public class DeviceType extends BaseParcelable {

	public static final int PHONE = 0;
	public static final int TABLET = 1;
	public static final int TV = 2;
	public static final String TYPE_PHONE = "phone";
	public static final String TYPE_TABLET = "tablet";
	public static final String TYPE_TV = "tv";
	/**
	 * Indexed by the int codes above, so the order here must match PHONE, TABLET and TV; getType
	 * and toString throw for any code outside 0 to 2.
	 */
	private static final String[] TYPES = { TYPE_PHONE, TYPE_TABLET, TYPE_TV };
	
	/**
	 * Shared by every calculate call until setTypeCalculator replaces it.
	 */
	private static DeviceTypeCalculator sDeviceTypeCalculator = new DefaultTypeCalculator();

	private final int mDeviceType;
	
	public DeviceType(int type){
		mDeviceType = type;
	}
	
	private DeviceType (Parcel source) {
		// Reads the single int written by writeToParcel, so the two must stay in step.
		mDeviceType = source.readInt();
	}
	
	public String getType() {
		return TYPES[mDeviceType];
	}
	
	public boolean isPhone() {
		return mDeviceType == PHONE;
	}
	
	public boolean isTablet() {
		return mDeviceType == TABLET;
	}
	
	public static void setTypeCalculator(DeviceTypeCalculator calculator) {
		sDeviceTypeCalculator = calculator;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mDeviceType);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return TYPES[mDeviceType];
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mDeviceType;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceType other = (DeviceType) obj;
		if (mDeviceType != other.mDeviceType)
			return false;
		return true;
	}
	
	/**
	 * Matches exactly and case-sensitively against TYPES, so "tv" gives TV (2), while "TV", null
	 * or any unknown string falls back to PHONE.
	 */
	public static final DeviceType parse(String type) {
		final int length = TYPES.length;
		for(int i = 0; i < length; i++) {
			if(TextUtils.equals(TYPES[i], type))
				return new DeviceType(i);
		}
		return new DeviceType(PHONE);
	}
	
	public static final DeviceType calculate(Context ctx) {
		return sDeviceTypeCalculator.calculate(ctx);
	}
	
	private static final class DefaultTypeCalculator implements DeviceTypeCalculator {

		public DeviceType calculate(Context context) {
			// One specific Build.DEVICE value is classed as a tablet before any screen check.
			if(TextUtils.equals(Build.DEVICE, "GT-P1000"))
				return new DeviceType(TABLET);
			// Masking keeps only the size bits of screenLayout, so the comparisons below work on
			// the small, normal, large and xlarge constants.
			final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if(size >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
				return new DeviceType(TABLET);
			// A large screen alone is ambiguous: it counts as a tablet when the user agent lacks
			// the "Mobile " token or cannot be obtained, and as a phone when the token is present.
			if(size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				final String userAgent = getUserAgent(context);
				if(TextUtils.isEmpty(userAgent) || !userAgent.contains("Mobile ")) 
					return new DeviceType(TABLET);
			} 
			return new DeviceType(PHONE);
		}
	}

	/**
	 * Tries three sources in order, moving on only while the result is null or empty: the static
	 * default user agent where ApiHelper reports it available, then a throwaway WebView, then the
	 * http.agent system property. Each failure is logged and swallowed, so the result can still be
	 * null.
	 */
	public static String getUserAgent(Context ctx) {
		String userAgent = null;
		if (ApiHelper.HAS_GET_DEFAULT_USER_AGENT)
		{
			try {
				userAgent = getUserAgentApi17(ctx);
			} catch (Throwable throwable) {
				LogTv.e("getUserAgentApi17", throwable);
			}
		}
		if (TextUtils.isEmpty(userAgent))
		{
			try {
				userAgent = getUserAgentFromWebView(ctx);
			} catch (Throwable throwable) {
				LogTv.e("getUserAgentFromWebView", throwable);
			}
		}
		if (TextUtils.isEmpty(userAgent))
		{
			try {
				userAgent = System.getProperty("http.agent");
			} catch (Throwable throwable) {
				LogTv.e("System.getProperty", throwable);
			}
		}
		return userAgent;
	}
	
	@TargetApi(17)
	private final static String getUserAgentApi17(Context ctx) {
		return WebSettings.getDefaultUserAgent(ctx);
	}

    private final static String getUserAgentFromWebView(final Context ctx) {
		String userAgent = null;
		try {
			Callable<String> ua = new Callable<String>() {	
				@Override
				public String call() throws Exception {
					// The view is created and destroyed inside the Callable that
					// ThreadUtils.runOnUiThreadBlockingNoException receives, so it exists only for
					// the one read of its user agent string.
					WebView testView = new WebView(ctx);
					WebSettings ViewSettings = testView.getSettings();
					String usAgent = ViewSettings.getUserAgentString();
					testView.destroy();
					return usAgent;
				}
			};
			userAgent = ThreadUtils.runOnUiThreadBlockingNoException(ua);
		} catch (RuntimeException ex) {
			LogTv.e("DeviceType", ex);
		}
		return userAgent;
    }
		
	public interface DeviceTypeCalculator {
		
		public DeviceType calculate(Context context);
	}
	
	private static final String PREF_KEY_USER_AGENT = "user_agent_key";
	
	/**
	 * createFromParcel delegates to the private Parcel constructor, so parcelled instances compare
	 * equal to ones built from the same code.
	 */
	public final static Parcelable.Creator<DeviceType> CREATOR = new Parcelable.Creator<DeviceType>() {

		public DeviceType[] newArray(int size) {
			return new DeviceType[size];
		}

		public DeviceType createFromParcel(Parcel source) {
			return new DeviceType(source);
		}
		
	}; 
	
	/**
	 * Whether the app runs as a set-top box's launcher (R.bool.is_launcher), as launcher builds do.
	 * Read when this class is first used, after the application is created.
	 */
	public static final boolean isStb = com.talnemex.app.TvApplication.getInstance() != null
			&& com.talnemex.app.TvApplication.getInstance().getResources().getBoolean(com.talnemex.lib.R.bool.is_launcher);

	/** Whether the device can place phone calls. */
	public static boolean hasTelephonyService(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
	}
}
