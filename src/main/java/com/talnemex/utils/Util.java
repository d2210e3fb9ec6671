/*
 * Static helpers for an Android app. They cover MotionEvent and View compatibility across API
 * levels, parsing and string or URL tweaks, screen and navigation-bar measurement, app version
 * lookup, HTML injection into a WebView, Google Play checks, colour blending and filters, hashing,
 * and disk-cache sizing. Each method stands alone and takes its inputs as arguments, or reads the
 * application singleton or stored preferences. The only state kept between calls is the two colour
 * filters, which are built lazily and cached in static fields. Several methods choose a code path
 * by Build.VERSION.SDK_INT or by ApiHelper flags, so behaviour differs by device.
 */
package com.talnemex.utils;

import com.talnemex.actionbarcompat.utils.ApiHelper;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.view.animation.AnimatorProxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Declared abstract so it cannot be instantiated, and every member is static.
 */
@SuppressLint("NewApi")
public abstract class Util {
	private static final String TAG = "BaseLibUtil";

	/**
	 * These two keys are read by getDisplaySizeFromPreferences for a cached width and height. A
	 * stored 0 or a missing entry under either key makes that method measure the display instead.
	 */
	public static final String DISPLAY_WIDTH = "dispWv2";
	public static final String DISPLAY_HEIGHT = "dispHv2";

	@SuppressLint("NewApi")
	public static int getActionMasked(MotionEvent event) {
		// Older APIs lack getActionMasked, so the fallback masks out the pointer-index bits by
		// hand. For example, a second-pointer ACTION_POINTER_DOWN of 0x0105 becomes 0x05.
		if (ApiHelper.HAS_GET_ACTION_MASKED) {
			return event.getActionMasked();
		} else {
			return event.getAction() & MotionEvent.ACTION_MASK;
		}
	}

	/**
	 * Returns true only when the view is non-null and the platform supports the call. The caller
	 * learns from false that nothing was applied.
	 */
	public static boolean setFitsSystemWindows(final View view, final boolean bFitSystemWindows) {
		boolean isDone = false;
		if (view != null && ApiHelper.HAS_SET_FITS_SYSTEM_WINDOW) {
			view.setFitsSystemWindows(bFitSystemWindows);
			isDone = true;
		}
		return isDone;
	}

	/**
	 * A null map counts as empty. The signature needs keys and values of the same type T.
	 */
	public static <T> boolean IsEmpty(Map<T, T> m) {
		return (m == null) || m.isEmpty();
	}

	public static <T> boolean IsEmpty(Collection<T> c) {
		return (c == null) || c.isEmpty();
	}

	/**
	 * Rounds half up by adding half the divisor before the integer divide, so divRound(7, 2) = (7
	 * + 1) / 2 = 4 and divRound(7, 3) = 8 / 3 = 2. A zero divisor throws ArithmeticException.
	 */
	public static int divRound(final int dividend, final int divisor) {
		return (dividend + (divisor >> 1)) / divisor;
	}

	/**
	 * Drops every element equal to val and keeps the order of the rest. A null val matches
	 * nothing, so a copy of all elements comes back. A null element in the array throws
	 * NullPointerException.
	 */
	public static String[] removeFromArray(final String[] array, final String val) {
		List<String> list = new ArrayList<String>(array.length);
		for (String curVal : array) {
			if (!curVal.equals(val)) {
				list.add(curVal);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns the index of the first equal element, or -1 when there is none.
	 */
	public static int findInArray(String[] array, String val) {
		int res = 0;
		for (String curVal : array) {
			if (curVal.equals(val)) {
				return res;
			}
			res++;
		}
		return -1;
	}

	/**
	 * Null or empty input returns defaultVal without parsing. Unparseable text is logged and also
	 * yields defaultVal.
	 */
	public static int ParseInt(String str, int defaultVal) {
		int res = defaultVal;
		if (!TextUtils.isEmpty(str)) {
			try {
				res = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				LogTv.e(TAG, e);
			}
		}
		return res;
	}

	public static float ParseFloat(String str, float defaultVal) {
		float res = defaultVal;
		if (!TextUtils.isEmpty(str)) {
			try {
				res = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				LogTv.e(TAG, e);
			}
		}
		return res;
	}

	/**
	 * parse duration in format hh:mm:ss[.ms]
	 *
	 * @param res        string resource to parse
	 * @param defaultVal use this value if can't parse
	 * @return duration in ms
	 */
	public static int parseDuration(String res, int defaultVal) {
		// Fields are read right to left, with mult going 1000, 60000, 3600000. Only the last field
		// may hold a dot. The digits after the dot are added as milliseconds exactly as written.
		// So "01:02:03.5" gives 5 + 3*1000 + 2*60000 + 1*3600000 = 3723005. A field that does not
		// parse adds 0 through ParseInt instead of failing the whole string.
		int duration = defaultVal;

		if (!TextUtils.isEmpty(res)) {
			try {
				String[] timing = res.split(":");
				int mult = 1000;
				int parsed = 0;
				for (int i = timing.length - 1; i >= 0; --i) {
					int dotpos;
					// dotpos must be greater than 0, so a last field like ".5" goes to the else
					// branch. There ParseInt fails on ".5" and that field contributes 0.
					if (i + 1 == timing.length && (dotpos = timing[i].indexOf('.')) > 0) {
						parsed += Util.ParseInt(timing[i].substring(0, dotpos), 0) * mult;
						parsed += Util.ParseInt(timing[i].substring(dotpos + 1), 0);
					} else {
						parsed += Util.ParseInt(timing[i], 0) * mult;
					}
					mult *= 60;
				}
				duration = parsed;
			} catch (Exception e) {
				LogTv.e(TAG, e);
			}
		}
		return duration;
	}

	@SuppressLint("NewApi")
	public static String getDuration(int durationSec) {
		// Takes whole seconds and returns text such as "02:03", or "1:02:03" once an hour is
		// reached, for 3723.
		return DateUtils.formatElapsedTime(durationSec);
	}

	public static String ConvertUrl(URL imageBase, String url) {

		if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("rtsp://")) {
			try {
				URL u = new URL(imageBase, url);
				url = u.toString();
			} catch (MalformedURLException e) {
				LogTv.d("StringUtils", "convert url('" + url + "') failed:" + e);
			} catch (Throwable t) {
				LogTv.e("StringUtils", "convert url('" + url + "') failed:" + t);
				assert false;
				url = null;
			}
		}
		return url;
	}

	public static String UrlEncode(String instr) {
		try {
			// the sequence is important
			instr = instr.replace(' ', '_');
			return (URLEncoder.encode(instr, "UTF-8"));
		} catch (Throwable er) {
			LogTv.e(TAG, er);
		}
		return (null);
	}

	public static String safeToLowerCase(String str) {
		return str != null ? str.toLowerCase() : null;
	}

	public static String getUriScheme(String uri) {
		String scheme;
		if (TextUtils.isEmpty(uri)) {
			scheme = "";
		} else {
			int pos = uri.indexOf(':');
			if (pos <= 0) {
				scheme = "";
			} else {
				scheme = uri.substring(0, pos);
			}
		}
		return scheme;
	}

	public static IntentFilter addActions(IntentFilter initFilter, String... actions) {
		if (initFilter != null && actions != null) {
			for (String action : actions) {
				initFilter.addAction(action);
			}
		}
		return initFilter;
	}

	/**
	 * On API 17 and above there is a hardware bar when the real and usable display sizes match. On
	 * 14 to 16 the presence of a permanent menu key decides it. Anything older is assumed to have
	 * hardware keys.
	 */
	public static boolean hasHardwareNavigationBar(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			return !hasSoftKeys(windowManager);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return ViewConfiguration.get(context).hasPermanentMenuKey();
		} else {
			return true;
		}
	}

	/**
	 * The result is the real height minus the usable height, for example 1920 - 1794 = 126 pixels.
	 * It is 0 below API 14, when the heights are equal, or when the reflective getRawHeight call
	 * fails, since realHeight then keeps the usable value.
	 */
	public static int getSoftButtonsBarHeight(Context context) {
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();
			d.getMetrics(metrics);
			int usableHeight = metrics.heightPixels;

			int realHeight = usableHeight;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				d.getRealMetrics(metrics);
				realHeight = metrics.heightPixels;
			} else {
				try {
					// Before API 17 there is no public getRealMetrics, so the hidden getRawHeight
					// method is looked up by name at run time.
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					realHeight = (Integer) mGetRawH.invoke(d);
				} catch (Exception e) {
					LogTv.e(TAG, e);
				}
			}

			if (realHeight > usableHeight)
				result = realHeight - usableHeight;
		}
		return result;
	}

	@TargetApi(17)
	private static boolean hasSoftKeys(WindowManager windowManager){
		Display d = windowManager.getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}

	/**
	 * Returns Point with the screen size (x - the larger side, y - the smaller side)
	 */
	public static Point getDisplaySize(WindowManager wm) {
		// Sides are normalised regardless of rotation, so a 1080x1920 portrait display yields x =
		// 1920 and y = 1080. A null WindowManager yields (0, 0).
		Point p = new Point();
		if (wm != null) {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels > dm.heightPixels) {
				p.x = dm.widthPixels;
				p.y = dm.heightPixels;
			} else {
				p.y = dm.widthPixels;
				p.x = dm.heightPixels;
			}
		}
		return p;
	}

	public static Point getDisplaySizeFromPreferences() {
		Point p = new Point();
		p.y = PreferenceUtil.getInt(DISPLAY_HEIGHT, 0);
		p.x = PreferenceUtil.getInt(DISPLAY_WIDTH, 0);
		// The live measurement is returned but not written back to preferences, so later calls
		// measure again until some other code stores both keys.
		if (p.x == 0 || p.y == 0) {
			WindowManager wm = (WindowManager) ApplicationBase.getInstance().getSystemService(Context.WINDOW_SERVICE);
			p = getDisplaySize(wm);
		}
		return p;
	}

	/**
	 * Sorts the caller's list in place, so the source is modified. Dedup then works by skipping
	 * each item equal to the previous one, which needs equals to agree with compareTo. Example:
	 * [3,1,3,2] is reversed to [2,3,1,3], sorted to [1,2,3,3] and returned as [1,2,3]. A null
	 * source gives an immutable empty list. An empty source is returned as the same object.
	 */
	public static <T extends Comparable<T>> List<T> removeRepeatedValues(final List<T> source) {
		List<T> result = null;
		if (source == null) {
			result = Collections.emptyList();
		} else if (source.isEmpty()) {
			result = source;
		} else {
			// Collections.sort is stable, so reversing first keeps the last original occurrence
			// among items that compare as equal but are not equals.
			Collections.reverse(source);
			Collections.sort(source);
			final int l = source.size();
			result = new ArrayList<T>(l);
			T last = null;
			for (T curItem : source) {
				// last starts as null and curItem.equals(null) is false, so the first item is
				// always added. A null element would already have thrown during the sort.
				if (curItem.equals(last)) {
					continue;
				} else {
					last = curItem;
					result.add(curItem);
				}
			}
		}
		return result;
	}

	/**
	 * A negative length is clamped to 0. A longer target is padded with nulls and a shorter one
	 * truncates. With a null original the array's runtime type is Object[], not the caller's
	 * element type.
	 */
	public static <T> T[] safeCopyOf(final T[] original, int newLenght) {
		if (newLenght < 0) {
			newLenght = 0;
		}
		T[] copy;
		if (original == null) {
			copy = (T[]) new Object[newLenght];
		} else {
			// Creating the array reflectively with the original's component type keeps its runtime
			// type, for example String[] stays String[].
			copy = (T[]) Array.newInstance(original.getClass().getComponentType(), newLenght);
			System.arraycopy(original, 0, copy, 0, Math.min(newLenght, original.length));
		}
		return copy;
	}

	public static <T> T[] safeCopyOf(final T[] original) {
		return safeCopyOf(original, original == null ? 0 : original.length);
	}

	/**
	 * Each src entry is a regular expression for String.replaceAll, and '$' or '\' in a
	 * replacement is special. Pairs are applied in order up to the shorter array, so later
	 * patterns also see text inserted by earlier ones. Any null argument makes the result "".
	 */
	public static CharSequence replaceAll(CharSequence template, String[] src, CharSequence[] replace) {
		String res = "";
		if (template != null && src != null && replace != null) {
			res = String.valueOf(template);
			for (int i = 0; i < Math.min(src.length, replace.length); ++i) {
				res = res.replaceAll(src[i], String.valueOf(replace[i]));
			}
		}
		return res;
	}

	/**
	 * Removes only the first pair whose name equals key. The break is needed because the pair is
	 * removed through the list and not the iterator, and a further next() call would then throw
	 * ConcurrentModificationException on standard lists.
	 */
	public static boolean removeFromListByKey(List<NameValuePair> paramList, String key) {
		boolean result = false;
		Iterator<NameValuePair> it = paramList.iterator();
		while (it.hasNext()) {
			NameValuePair nvPair = it.next();
			if (nvPair.getName().equals(key)) {
				paramList.remove(nvPair);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns 0 for a null context or when package lookup fails for any reason.
	 */
	public static int getVersionCode(Context ctx) {
		int code = 0;
		if (ctx != null) {
			try {
				code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			} catch (Throwable er) {
			}
		}
		return code;
	}

	/**
	 * Falls back to the app_core_version string resource when the package version name is missing
	 * or empty. The result is "" only for a null context.
	 */
	public static String getVersionName(final Context ctx) {
		String appVer = "";
		if (ctx != null) {
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				appVer = pi.versionName;
			} catch (Throwable er) {
			}
			if (TextUtils.isEmpty(appVer)) {
				appVer = ctx.getString(com.talnemex.baselib.R.string.app_core_version);
			}
		}
		return appVer;
	}

	/**
	 * Builds text such as "1.2(34)" from the version name and version code. Unlike the two methods
	 * above this one dereferences ctx outside any guard, so ctx must be non-null.
	 */
	public static String getVersionNameFull(Context ctx) {
		String appVer = null;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			appVer = Util.getVersionName(ctx) + "(" + String.valueOf(pi.versionCode) + ")";
		} catch (PackageManager.NameNotFoundException e) {
			LogTv.e(TAG, e);
		}
		if (TextUtils.isEmpty(appVer)) {
			appVer = Util.getVersionName(ctx);
		}
		return appVer;
	}

	/**
	 * Decodes the bytes as UTF-8 and then takes the same path as the String overload.
	 */
	public static void setHtmlAsText(final byte[] contentData, final WebView view, int textColor, int backColor) throws UnsupportedEncodingException {
		final String data = new String(contentData, "UTF-8");
		setHtmlAsText(data, view, textColor, backColor);
	}

	public static void setHtmlAsText(String data, final WebView view, int textColor, int backColor) throws UnsupportedEncodingException {
		// White is swapped for transparent so the WebView's own background shows through.
		if (backColor == Color.WHITE) {
			backColor = Color.TRANSPARENT;
		}

		WebSettings webSettings = view.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}

		int headerTagIndex;
		headerTagIndex = data.indexOf("</head>");

		final String style = "<style type=\"text/css\">body{color: " + colorToHex(textColor) + ";} table{border-color: " + colorToHex(textColor) + ";}</style>";

		String prefix = "<html><head>" + style + "</head><body>";
		String postfix = "</body></html>";

		final String htmlData;
		// When the document has its own head, the first <style> block is cut out, together with
		// any identical copies. The text colour style is then inserted just before </head>, and
		// the head index is searched again because the removal shifted it. Documents without a
		// head are wrapped in a minimal html skeleton instead.
		if (headerTagIndex > 0) {
			int styleIndexEnd;

			if ((styleIndexEnd = data.indexOf("</style>")) > 0) {
				int styleIndexBegin = data.indexOf("<style");
				data = data.replace(data.substring(styleIndexBegin, styleIndexEnd + "</style>".length()), "");
				headerTagIndex = data.indexOf("</head>");
			}
			prefix = data.substring(0, headerTagIndex) + style;
			htmlData = prefix + data.substring(headerTagIndex);
		} else {
			htmlData = prefix + data + postfix;
		}

		view.loadData(htmlData, "text/html; charset=UTF-8", "UTF-8");
		view.setBackgroundColor(backColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, the view is switched to a software layer, which the transparent
			// background above is likely to need for correct drawing.
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private static String colorToHex(int textColor) {
		// Alpha is masked off, so 0xFF336699 becomes "#336699".
		return String.format("#%06X", 0xFFFFFF & textColor);
	}

	private static byte[] toLatin1Bytes(String data) {
		try {
			// Maps each char to one byte and drops anything outside Latin-1.
			return data.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Every implementation of the Java platform is required to support
			// ISO-8859-1.
			throw new AssertionError(e);
		}
	}

	final static byte[][] encodedChunks = { Util.toLatin1Bytes(""), Util.toLatin1Bytes("") };

	private static final String GP_TAG = "GooglePlayUtil";

	/**
	 * Check if Google Play is available on the device.
	 *
	 * @param context current {@link android.content.Context}
	 * @return 0 on success, 9 if the Play Store is missing, 1 if Play services are missing,
	 *         2 if Play services are out of date, 3 if Play services are disabled
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// The checks run in a fixed order and the first failure sets the code. A missing Store
		// returns 9 even when Play services is installed. The services versionCode is compared
		// against googlePlayServicesMinVersion before the enabled flag is read.
		final String googlePlayStorePackageName = "com.android.vending";
		final String googlePlayServicesPackageName = "com.google.android.gms";
		final int googlePlayServicesMinVersion = 3101000;

		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(googlePlayStorePackageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			LogTv.w(GP_TAG, "Google Play Store is missing.");
			return 9;
		}

		try {
			pi = pm.getPackageInfo(googlePlayServicesPackageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			LogTv.w(GP_TAG, "Google Play services is missing.");
			return 1;
		}
		if (pi.versionCode < googlePlayServicesMinVersion) {
			LogTv.w(GP_TAG, "Google Play services out of date." +
					"  Requires " + googlePlayServicesMinVersion + " but found " + pi.versionCode);
			return 2;
		}
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(googlePlayServicesPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// This is reachable only if the services package vanished between the two lookups. The
			// package is then reported as missing, with code 1.
			Log.wtf(GP_TAG, "Google Play services missing when getting application info.");
			e.printStackTrace();
			return 1;
		}

		if (!ai.enabled) {
			return 3;
		}

		return 0;
	}

	/**
	 * Retrieve the signer's certificate associated with the given package.
	 *
	 * @param pi PackageInfo containing information about the
	 *           package whose signature is being retrieved.
	 * @param validCerts The signatures to match the package signature against.
	 * @return The matching signature of the signer of the provided package, or null
	 */
	private static byte[] getSignatureInfo(PackageInfo pi, byte[]... validCerts) {
		CertificateFactory factory;
		try {
			factory = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			LogTv.w(GP_TAG, "Could not get certificate instance.");
			return null;
		}

		// Only single-signer packages are accepted, and the parsed certificate is used just to
		// check validity at the current time. The match is made on the raw signature bytes, and
		// the matching entry from validCerts is returned. Null covers an expired or not-yet-valid
		// certificate, a parse failure, no match and multiple signers.
		if (pi.signatures.length == 1) {
			ByteArrayInputStream input = new ByteArrayInputStream(pi.signatures[0].toByteArray());
			X509Certificate certificate;
			try {
				certificate = (X509Certificate) factory.generateCertificate(input);
			} catch (CertificateException e) {
				LogTv.w(GP_TAG, "Could not generate certificate.");
				return null;
			}
			try {
				certificate.checkValidity();
			} catch (CertificateExpiredException e) {
				LogTv.w(GP_TAG, "Certificate has expired.");
				return null;
			} catch (CertificateNotYetValidException e) {
				LogTv.w(GP_TAG, "Certificate is not yet valid.");
				return null;
			}

			byte[] signatureInfo = pi.signatures[0].toByteArray();

			for (byte[] data : validCerts) {
				if (Arrays.equals(data, signatureInfo)) {
					return data;
				}
			}
			if (Log.isLoggable(GP_TAG, Log.VERBOSE)) {
				LogTv.v(GP_TAG, "Signature not valid.  Found: \n" +
						Base64.encodeToString(signatureInfo, 0));
			}

		} else {
			LogTv.w(GP_TAG, "Package has more than one signature.");
		}

		return null;
	}

	/**
	 * Sa and Da are the alphas scaled to 0..1. The result alpha is Sa + (1 - Sa) * Da, while each
	 * colour channel is the dest channel plus the src channel weighted by (1 - Da). With src
	 * opaque red and dest fully transparent, Da = 0, so the result is opaque red. With an opaque
	 * dest, Da = 1 and only dest's channels remain.
	 */
	public static int blend(final int src, final int dest) {
		final int[] sColor = new int[4];
		final int[] dColor = new int[4];
		sColor[0] = Color.alpha(src);
		sColor[1] = Color.red(src);
		sColor[2] = Color.green(src);
		sColor[3] = Color.blue(src);
		dColor[0] = Color.alpha(dest);
		dColor[1] = Color.red(dest);
		dColor[2] = Color.green(dest);
		dColor[3] = Color.blue(dest);
		final double Sa = sColor[0] / 255.0;
		final double Da = dColor[0] / 255.0;
		return Color.argb((int) (255 * (Sa + (1 - Sa) * (Da))), (int) (dColor[1] + (1 - Da) * sColor[1]), (int) (dColor[2] + (1 - Da) * sColor[2]), (int) (dColor[3] + (1 - Da) * sColor[3]));
	}

	/**
	 * Below Honeycomb View.setAlpha does not exist, so AnimatorProxy applies the alpha instead. A
	 * null view is ignored.
	 */
	public static void setAlpha(final View view, final float alpha) {
		if (view != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view.setAlpha(alpha);
			} else {
				AnimatorProxy.wrap(view).setAlpha(alpha);
			}
		}
	}

	/**
	 * Only a null or absent value is replaced, so a stored empty string is returned as is. The
	 * bundle must be non-null.
	 */
	public static String getStringFromBundle(Bundle bundle, String key, String defaultValue) {
		String result = bundle.getString(key);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Cut text keeps its total length by reserving two chars for "..". Thus
	 * cutString("abcdefghijkl", 10) gives "abcdefgh..". Lengths of 1 or 2 truncate without dots,
	 * and a length of 0 or less leaves the text whole. A null str becomes "null" through
	 * String.valueOf.
	 */
	public static String cutString(String str, int length) {
		String out = String.valueOf(str);
		if (length > 0 && out.length() > length) {
			out = length > 2 ? out.substring(0, length - 2) + ".." : out.substring(0, length);
		}
		return out;
	}

	/**
	 * Reads the stream with the default charset and appends the platform line separator after
	 * every line, including the last one. Closing the stream is left to the caller.
	 */
	public static String streamToString(InputStream is) throws IOException {
		String line;
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String newLine = System.getProperty("line.separator");
		while ((line = rd.readLine()) != null) {
			total.append(line).append(newLine);
		}
		return total.toString();
	}

	private static final String HASH_ALGORITHM_MD5 = "MD5";
	private static final String HASH_ALGORITHM_SHA1 = "SHA-1";

	public static String md5hash(String keytemp) {
		return hashWithAlgorithm(HASH_ALGORITHM_MD5, keytemp);
	}

	public static String sha1hash(String keytemp) {
		return hashWithAlgorithm(HASH_ALGORITHM_SHA1, keytemp);
	}

	/**
	 * Returns null for an unknown algorithm name. Each digest byte becomes two lower-case hex
	 * digits, so MD5 yields 32 chars and SHA-1 yields 40. The int loop variable is sign-extended,
	 * but masking each nibble with 0xf keeps the digits right: byte 0xAB, which is -85, gives
	 * "ab". The source bytes use the platform default charset.
	 */
	public static String hashWithAlgorithm(String hashAlgorithm, String source) {
		String digest = null;

		MessageDigest md;
		try {
			md = MessageDigest.getInstance(hashAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			return digest;
		}
		md.update(source.getBytes());

		byte[] hashFromBytes = md.digest();
		StringBuilder builder = new StringBuilder();

		for (int b : hashFromBytes)
		{
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString((b >> 0) & 0xf));
		}

		digest = builder.toString();
		return digest;
	}



	/**
	 * Below Honeycomb the container id is looked up by name in the app's own package, where a
	 * compat action bar would define it. Later versions look it up in the "android" system
	 * package. An id of 0 means not found, and null is returned.
	 */
	public static View getActionBarContainer(Activity activity) {
		final View decorWindow = activity.getWindow().getDecorView();
		int containerId;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			containerId = activity.getResources().getIdentifier("action_bar_container", "id", activity.getPackageName());
		} else {
			containerId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		}
		return (containerId != 0) ? decorWindow.findViewById(containerId) : null;
	}

	/**
	 * Uses the same lookup as getActionBarContainer, for the title view instead.
	 */
	public static View getActionBarTitleView(Activity activity) {
		final View decorWindow = activity.getWindow().getDecorView();
		int titleId;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			titleId = activity.getResources().getIdentifier("action_bar_title", "id", activity.getPackageName());
		} else {
			titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		}
		return (titleId != 0) ? decorWindow.findViewById(titleId) : null;
	}

	public static Uri pathEncode(Uri uri) {
		String path = uri.getEncodedPath();

		// Only the segment after the last '/' is re-encoded, and it is decoded first so existing
		// escapes are not encoded twice. For example "/a/b%20c d" becomes "/a/b%20c%20d", and
		// earlier segments are left untouched.
		int lastSlashExPos = path.lastIndexOf('/') + 1;
		path = path.substring(0, lastSlashExPos) + Uri.encode(Uri.decode(path.substring(lastSlashExPos)));
		return uri.buildUpon().encodedPath(path).build();
	}

	public static boolean isRTL() {
		return isRTL(Locale.getDefault());
	}

	public static boolean isRTL(Locale locale) {
		// Direction is judged from the first character of the locale's display name, which is
		// rendered in the current default locale's language.
		final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
				directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	/**
	 * The output puts the episode before the season, in the form "<episode> 3, <season> 2" with
	 * the two labels taken from string resources, though season is the first parameter.
	 */
	public static String getEpisodeAndSeason(int season, int episode) {
		Resources resources = ApplicationBase.getInstance().getResources();
		final StringBuilder builder = new StringBuilder(resources.getString(R.string.episode)).append(' ').append(episode)
				.append(", ").append(resources.getString(R.string.season)).append(' ').append(season);
		return builder.toString();
	}

	/**
	 * Equals 52,428,800 bytes, while the minimum below is 5,242,880 bytes.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

	/**
	 * Takes 2% of the filesystem's total size, from block count times block size, and clamps it to
	 * 5..50 MB. A 16 GiB volume gives about 343 MB, clamped to 50 MB, and 100 MB gives 2 MB,
	 * raised to 5 MB. A path that StatFs rejects leaves the minimum.
	 */
	public static long calculateDiskCacheSize(File dir) {
		long size = MIN_DISK_CACHE_SIZE;
		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			long available = (long) statFs.getBlockCount() * statFs.getBlockSize();
			size = available / 50;
		} catch (IllegalArgumentException ignored) {
		}
		return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
	}

	private static final String PICASSO_CACHE = "picasso-cache";

	public static File createDefaultCacheDir(Context context) {
		// The mkdirs result is ignored, so the returned File may not exist if creation failed.
		File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
		if (!cache.exists()) {
			//noinspection ResultOfMethodCallIgnored
			cache.mkdirs();
		}
		return cache;
	}

	/**
	 * Replaces the value after the first "application_id=" up to the next '&' or the end of the
	 * string. Thus "...?application_id=old&x=1" with "new" becomes "...?application_id=new&x=1".
	 * The URL is returned unchanged when forcedAppId is empty or the key is absent.
	 */
	public static String replacePushApplicationId(String baseURL, String forcedAppId){
		String res = baseURL;
		final String key = "application_id=";
		int appIdIdx = baseURL.indexOf(key);
		if (!TextUtils.isEmpty(forcedAppId) && appIdIdx != -1) {
			appIdIdx += key.length();
			int endOfStr = baseURL.indexOf('&', appIdIdx);
			if (endOfStr == -1){
				endOfStr = baseURL.length();
			}
			StringBuilder sb = new StringBuilder(res);
			res = sb.delete(appIdIdx, endOfStr).insert(appIdIdx, forcedAppId).toString();
		}
		return res;
	}

	public static boolean isScreenLocked(Context context) {
		// Returns true when auto-rotate is turned off. A missing setting reads as 1, which counts
		// as unlocked.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
	}

	public static int getExpandedOrientation(Context context) {
		int orientation;
		// API 18 and above uses the landscape mode that respects the user's rotation lock. API 9
		// to 17 uses sensor landscape only when rotation is not locked. Otherwise the orientation
		// is fixed landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !isScreenLocked(context)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return orientation;
	}

	/**
	 * Built on first use by getDesaturateColorFilter and shared by every caller afterwards.
	 */
	static ColorFilter sDesaturateColorFilter;

	public static ColorFilter getDesaturateColorFilter() {
		if (sDesaturateColorFilter == null) {
			ColorMatrix cm = new ColorMatrix();
			float translate = -50;
			float[] mat = new float[] {
					1, 0, 0, 0, translate,
					0, 1, 0, 0, translate,
					0, 0, 1, 0, translate,
					0, 0, 0, 1, 0,
					0, 0, 0, 0, 1};
			// setSaturation(0) turns the colour to grey using the weights 0.213, 0.715 and 0.072.
			// postConcat applies the -50 shift after that, so pure red becomes grey 54 and then 4.
			cm.setSaturation(0);
			cm.postConcat(new ColorMatrix(mat));
			sDesaturateColorFilter = new ColorMatrixColorFilter(cm);
		}
		return sDesaturateColorFilter;
	}

	static ColorFilter sDisableColorFilter;

	public static ColorFilter getDisableColorFilter() {
		if (sDisableColorFilter == null) {
			ColorMatrix cm = new ColorMatrix();
			float translate = 10;
			float[] mat = new float[] {
					1, 0, 0, 0, translate,
					0, 1, 0, 0, translate,
					0, 0, 1, 0, translate,
					0, 0, 0, 1, 0,
					0, 0, 0, 0, 1};
			// The same grey conversion as the desaturate filter, but lightened by +10 instead, so
			// pure red ends at 64. Values are clamped to 0..255 when the filter is drawn.
			cm.setSaturation(0);
			cm.postConcat(new ColorMatrix(mat));
			sDisableColorFilter = new ColorMatrixColorFilter(cm);
		}
		return sDisableColorFilter;
	}
}
