/*
 * Wraps the application's SharedPreferences in static typed getters and setters, plus key-building
 * helpers for particular features: ETags per request, last video per category, cookies per domain,
 * audio language, bandwidth index, HLS flag, switcher selection path and JSON-encoded string
 * lists. Getters return the caller's default when the key is empty, missing or stored under
 * another type. Setters skip empty keys and write with commit. Playback positions and durations
 * live in a separate preferences file, named after the package plus "_vods_positions" and reached
 * only through getSharedPrefsVodPos, so clearAll leaves them in place.
 */
package com.talnemex.utils;

import com.talnemex.actionbarcompat.utils.ApiHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnemex.baselib.app.ApplicationBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.cookie.Cookie;

/**
 * Util for work with preference.
 */
public class PreferenceUtil {
	/**
	 * Joined to the request string so each request keeps its own ETag entry; passing an empty ETag
	 * to setETag removes that entry through setString.
	 */
	private static final String ETAG = "ETAG_";
	public static final String VIDEO_ID_FOR_CAT = "catId_";
	private static final String AUDIO_TRACK_DEFAULT_LANGUAGE = "audio_track_default_language";
	private static final String BANDWIDTH_INDEX = "_bandwidth_index";

	public static String getETag(String request) {
		return getString(ETAG + request);
	}

	public static void setETag(String request, String ETag) {
		setString(ETAG + request, ETag);
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	/**
	 * The ClassCastException catch returns def when the key holds a non-string value, for example
	 * an int written by setInt under the same key.
	 */
	public static String getString(String key, String def) {
		try {
			if (!TextUtils.isEmpty(key)) {
				def = ApplicationBase.getInstance().getSharedPreferences().getString(key, def);
			}
		} catch (ClassCastException e) {
		}
		return def;
	}

	/**
	 * Save string with key. An empty value removes the key.
	 */
	public static void setString(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = ApplicationBase.getInstance().getSharedPreferences().edit();
			if (TextUtils.isEmpty(value)) {
				editor.remove(key);
			} else {
				editor.putString(key, value);
			}
			// commit writes synchronously on the calling thread, as do the other setters in this
			// class.
			editor.commit();
		}
	}

	/**
	 * A null value removes the key instead of storing it, so a later getFloat returns its default.
	 */
	public static void setFloat(String key, Float value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = ApplicationBase.getInstance().getSharedPreferences().edit();
			if (value == null) {
				editor.remove(key);
			} else {
				editor.putFloat(key, value);
			}
			editor.commit();
		}
	}

	public static float getFloat(String key, float defValue) {
		try {
			if (!TextUtils.isEmpty(key)) {
				defValue = ApplicationBase.getInstance().getSharedPreferences().getFloat(key, defValue);
			}
		} catch (ClassCastException e) {
		}
		return defValue;
	}

	/**
	 * Returns last chosen video id for category with catId.
	 */
	public static String getVideoForCategory(String catId) {
		return getString(VIDEO_ID_FOR_CAT + catId);
	}

	/**
	 * An empty catId skips the lookup and returns def directly.
	 */
	public static String getVideoForCategory(String catId, String def) {
		if (!TextUtils.isEmpty(catId)) {
			return getString(VIDEO_ID_FOR_CAT + catId, def);
		}

		return def;
	}

	/**
	 * Save last watching video for category with catID
	 */
	public static void setVideoIdForCategory(String catId, String videoId) {
		setString(VIDEO_ID_FOR_CAT + catId, videoId);
	}
	
	public static void setAudioTrackDefaultLanguage(String lang) {
		setString(AUDIO_TRACK_DEFAULT_LANGUAGE, lang);
	}

	public static String getAudioTrackDefaultLanguage() {
		return getString(AUDIO_TRACK_DEFAULT_LANGUAGE);
	}

	public static void setBandwidthIndex(int value) {
		setInt(BANDWIDTH_INDEX, value);
	}

	public static int getBandwidthIndex() {
		return getInt(BANDWIDTH_INDEX, 0);
    }
	
	private static final String DURATION = "_duration";
	private static final String POSITION = "_position";
	
	/**
	 * Both values go into the separate VOD file under contentId + "_position" and contentId +
	 * "_duration" in one commit; an empty id stores nothing.
	 */
	public static void setVodPosition(String contentId, int position, int duration) {
		if (!TextUtils.isEmpty(contentId)) {
			final SharedPreferences.Editor edit = getSharedPrefsVodPos().edit();
			edit.putInt(contentId + POSITION, position);
			edit.putInt(contentId + DURATION, duration);
			edit.commit();
		}
	}
	
	/**
	 * Returns {position, duration}, using the passed values as fallbacks for each missing entry,
	 * or for both when the id is empty.
	 */
	public static int[] getVodPosition(String contentId, int position, int duration) {
		int[] result = new int[] {position, duration};
		if (!TextUtils.isEmpty(contentId)) {
			final SharedPreferences sharedPrefs = getSharedPrefsVodPos();
			result[0] = sharedPrefs.getInt(contentId + POSITION, position);
			result[1] = sharedPrefs.getInt(contentId + DURATION, duration);
		}
		return result;
	}

	/**
	 * The entry is keyed by key plus the domain of the first cookie, so every cookie in the list
	 * is filed under that one domain; getCookieString(domain, alias) reads the same key back. An
	 * empty list writes nothing.
	 */
	public static void setCookies(String key, List<Cookie> cookies) {
		if (!cookies.isEmpty()) {
			setString(key + cookies.get(0).getDomain(), buildCookieString(cookies));
		}
	}

	/**
	 * Removes every key in the main preferences whose name contains "AUTH_COOKIE", so only cookie
	 * aliases containing that text are cleared; all removals go through one commit.
	 */
	public static void clearCookies() {
        SharedPreferences prefs = ApplicationBase.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            if (key.contains("AUTH_COOKIE")) {
                editor.remove(key);
            }
        }
		editor.commit();
	}

	/**
	 * Joins cookies as name=value pairs separated by ';'. Cookies a=1 and b=2 give "a=1;b=2" once
	 * the trailing separator is cut off, and an empty list gives "".
	 */
	public static String buildCookieString(List<Cookie> httpCookies) {
		ArrayList<String> cookies = new ArrayList<>(httpCookies.size());

		for (Cookie cookie : httpCookies) {
			cookies.add(cookie.getName() + '=' + cookie.getValue());
		}

		StringBuilder builder = new StringBuilder();
		for (String cookie : cookies) {
			builder.append(cookie).append(';');
		}

		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
        return builder.toString();
    }
	
	public static String getCookieString(String domain, String cookieAlias) {
		return getString(cookieAlias + domain);
	}

	public static void clearVodPosition(String category) {
		getSharedPrefsVodPos().edit().remove(category + POSITION).remove(category + DURATION).commit();
	}

	/**
	 * Fraction watched from the stored values: position 30 and duration 120 give 0.25. A missing
	 * or zero duration returns 0 instead of dividing.
	 */
	public static float getVodProgress(String category) {
		if (!TextUtils.isEmpty(category)) {
			final SharedPreferences sharedPrefs = getSharedPrefsVodPos();
			final int position = sharedPrefs.getInt(category + POSITION, 0);
			final int duration = sharedPrefs.getInt(category + DURATION, 0);
			return duration > 0 ? (float) position / (float) duration : 0f;
		}
		return 0f;
	}

	public static int getInt(String key, int def) {
		try {
			if (!TextUtils.isEmpty(key)) {
				def = ApplicationBase.getInstance().getSharedPreferences().getInt(key, def);
			}
		} catch (ClassCastException e) {
		}
		return def;
	}

	public static void setInt(String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = ApplicationBase.getInstance().getSharedPreferences().edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public static boolean getBool(String key, boolean def) {
		try {
			if (!TextUtils.isEmpty(key)) {
				def = getSharedPrefs().getBoolean(key, def);
			}
		} catch (ClassCastException e) {
		}
		return def;
	}

	public static void putBool(String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = ApplicationBase.getInstance().getSharedPreferences().edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static void removeKey(String key) {
		SharedPreferences.Editor editor = ApplicationBase.getInstance().getSharedPreferences().edit();
		editor.remove(key);
		editor.commit();
	}

	public static boolean hasKey(String key) {
		return getSharedPrefs().contains(key);
	}

	public static void setLong(String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = ApplicationBase.getInstance().getSharedPreferences().edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * Unlike the other getters, any exception here, not only ClassCastException, yields def.
	 */
	public static long getLong(String key, long def) {
		try {
			if (!TextUtils.isEmpty(key)) {
				def = ApplicationBase.getInstance().getSharedPreferences().getLong(key, def);
			}
		} catch (Exception e) {
		}
		return def;
	}

	private static SharedPreferences mShared = null;

	private static SharedPreferences getSharedPrefs() {
		if (mShared == null) {
			ApplicationBase app = ApplicationBase.getInstance();
			mShared = app.getSharedPreferences();
		}
		return mShared;
	}

	/**
	 * JSON wrapper, so a list is stored as an object with an "items" array.
	 */
	public static final class StringArrayPage {
		public List<String> items;
	}

	private static SharedPreferences mSharedVodsPositions = null;

	private static final String SWITCHER_DEEP = "switcher_deep";
	private static final String SWITCHER_PATH = "switcher_path_";

	/**
	 * Reads the path length from "switcher_deep", then one int per level from "switcher_path_0"
	 * upward; when nothing is stored the result is an empty array.
	 */
	public static int[] getSwitcherSelectionState() {
		SharedPreferences pref = getSharedPrefs();
		int deep = pref.getInt(SWITCHER_DEEP, 0);
		int[] result = new int[deep];

		for (int i = 0; i < result.length; ++i) {
			result[i] = pref.getInt(SWITCHER_PATH + String.valueOf(i), 0);
		}

		return result;
	}

	/**
	 * Storing {2, 0, 5} writes depth 3 and path entries 0 to 2. Keys left from a longer earlier
	 * path stay stored but are never read, because the depth bounds the read loop. A null array
	 * changes nothing.
	 */
	public static void setSwitcherSelectionState(int[] selectionPath) {
		if (selectionPath != null) {
			SharedPreferences.Editor pref = getSharedPrefs().edit();
			pref.putInt(SWITCHER_DEEP, selectionPath.length);

			for (int i = 0; i < selectionPath.length; ++i) {
				pref.putInt(SWITCHER_PATH + String.valueOf(i), selectionPath[i]);
			}
			pref.commit();
		}
	}

	private static SharedPreferences getSharedPrefsVodPos() {
		if (mSharedVodsPositions == null) {
			ApplicationBase app = ApplicationBase.getInstance();
			mSharedVodsPositions = app.getSharedPreferences(app.getPackageName() + "_vods_positions", Context.MODE_PRIVATE);
		}
		return mSharedVodsPositions;
	}

	public static final Gson GSON = new Gson();

	/**
	 * Needs both platform support (ApiHelper.HLS_SUPPORTED) and the stored flag, which counts as
	 * true when it has never been set.
	 */
	public static boolean isHlsEnabled() {
		return ApiHelper.HLS_SUPPORTED  && getBool(HLS_ENABLED, true);
	}

	/**
	 * When HLS is not supported, the call stores nothing.
	 */
	public static void setHlsEnabled(boolean enabled) {
		if (ApiHelper.HLS_SUPPORTED) {
			putBool(HLS_ENABLED, enabled);
		}
	}

	private static final String HLS_ENABLED = "hls_enabled";

	/**
	 * A null list stores nothing. An empty list is still stored as a JSON object, so
	 * readStringList then returns an empty list rather than null.
	 */
	public static void saveStringList(final String key, final List<String> list) {
		if (list != null) {
			StringArrayPage value = new StringArrayPage();
			value.items = list;
			String json = GSON.toJson(value);
			setString(key, json);
		}
	}

	/**
	 * Returns null when the key is missing or empty; malformed JSON makes Gson throw
	 * JsonSyntaxException.
	 */
	public static List<String> readStringList(final String key) {
		List<String> result = null;
		String json = getString(key);
		if (!TextUtils.isEmpty(json)) {
			StringArrayPage value = GSON.fromJson(json, StringArrayPage.class);
			if (value != null) {
				result = value.items;
			}
		}
		return result;
	}
	
	/**
	 * Clears only the main preferences; the VOD positions file is untouched.
	 */
	public static void clearAll() {
		getSharedPrefs().edit().clear().commit();
	}
}
