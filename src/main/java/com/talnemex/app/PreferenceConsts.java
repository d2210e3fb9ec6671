/*
 * String constants for the keys of stored user, device and session values, so that readers and
 * writers can share one spelling of each key.
 */
package com.talnemex.app;

public class PreferenceConsts {
	public static final String BIRTHDAY = "birthday";
	public static final String IMSI = "imsi";
	public static final String VIDEO_ID_FOR_CAT = "catId_";
	public static final String MSISDN = "msisdn";
	public static final String DEVICE = "device";
	public static final String SESSION_ID = "sessionId";
	public static final String VIDEO_QUALITY = "videoQuality";
	public static final String GENDER = "gender";
	public static final String PLAY_STORE_COMPAIGN = "playStoreCompaign";
}
