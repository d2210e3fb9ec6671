/*
 * String constants naming stored values, plus the int values for the video quality setting. The
 * string, not the constant's name, is the key, and several differ from their names. Changing a
 * string makes values stored under the old one unreachable through that constant.
 */
package com.talnemex.utils;

public class PreferenceConsts {
	public static final String PROPERTY_REG_ID = "regId";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String MSISDN = "msisdn";
	public static final String IMSI = "imsi";
	/**
	 * Both display keys end in v2 and differ from their constant names.
	 */
	public static final String DISPLAY_WIDTH = "dispWv2";
	public static final String DISPLAY_HEIGHT = "dispHv2";
	public static final String DEVICE = "device";
	public static final String SESSION_ID = "sessionId";
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "userPass";
	public static final String CURRENT_CHANNEL_ID = "PrefCurrentChId";
	public static final String BIRTHDAY = "birthday";
	public static final String GENDER = "gender";
	public static final String AUTH_COOKIE = "AUTH_COOKIE";
	public static final String AUTH_SKIP = "userSkip";
	public static final String CAST_CONNECTED = "castConnected";
	public static final String ADS_SERVER = "AdsServer";
	public static final String VIDEO_QUALITY = "videoQuality";
	public static final String PLAY_STORE_COMPAIGN = "playStoreCompaign";
	public static final String PARENTAL_LOCK_PASSWORD = "newChannelId";

	public static final String PREF_SCALE = "Scale";

	public static final String AUTHORIZED_BY_DIALOG = "authorizedByDialog";

	/**
	 * values for {@link #VIDEO_QUALITY}
	 */
	public static final int QUALITY_UNDEFINED = -1;
	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_HIGH = 1;

}
