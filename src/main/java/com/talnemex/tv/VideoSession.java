/*
 * Tracks one playback of a stream and turns it into a statistics URL and timing reports. open
 * starts a session with a new persisted session number and start time, play records how long
 * playback took to start (the buffering time), and close derives the watched duration and hands it
 * to the application. getStatsUrl fills the statistics template with these timings and with
 * stream, device and user fields, and sendAnalytic reports the duration or a failure. Calls are
 * expected in the order open, play, close, and getStatsUrl, close and the protocol checks read the
 * stream set by open.
 */
package com.talnemex.tv;

import android.text.TextUtils;
import android.text.format.Time;

import com.talnemex.app.Analytics;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.Stream;
import com.talnemex.utils.DeviceIdUtils;
import com.talnemex.utils.PreferenceUtil;

import java.util.Locale;

public class VideoSession {
	private final String mDeviceId;
	private final String mStorefront;
	private final String mConnectionType;
	private long mTimeStart;
	private long mDuration;
	private long mBufferingTime;

	private String mStatisticsTemplate;
	private Stream mStream;
	private String mChannelId;
	private boolean mIsOpen;

	private final String mGender;
	private final String mBirthday;
	private final String mDevice;
	private final String mImsi;

	private static final String EMPTY_STRING = new String();
	/**
	 * Placeholders that getStatsUrl replaces by position: the value at index i of its replacement
	 * array stands for field i, so both lists must keep the same order and length.
	 */
	private static final String[] STATS_TEMPLATE_FIELDS = new String[] {
			"$CHANNEL", "$VOD_CLIP", "$START", "$DURATION", "$BUFFERING",
			"$BANDWIDTH", "$FORMAT", "$SF", "$CONNECTION", "$GENDER",
			"$BIRTHDAY", "$SESSION", "$UNIQUEPLAYID", "$OID", "$TRAFFIC",
			"$IS_TRIAL", "$DEVICE", "$LANGUAGE", "$VERSION", "$BUILD", "$OS",
			"$DID" };

	private static final String PREF_SESSION_ID = "sessionId";
	private static final String PREF_GENDER = "gender";
	private static final String PREF_BIRTHDAY = "birthday";
	private static final String PREF_DEVICE = "device";
	private static final String PREF_IMSI = "imsi";

	private int mSessionId;
	private final String mVersionName;
	private final String mVersionCode;
	private final String mApi;

	public VideoSession(final String statisticsTemplate,
			final String deviceId, final String storefront,
			final String connectionType, final String versionName,
			final int versionCode, final int apiLevel) {
		this.mStatisticsTemplate = statisticsTemplate;
		this.mDeviceId = deviceId;
		this.mStorefront = storefront;
		this.mConnectionType = connectionType;

		// User and device fields are read from preferences once, so later preference changes reach
		// only new VideoSession instances.
		this.mGender = PreferenceUtil.getString(PREF_GENDER, EMPTY_STRING);
		this.mBirthday = PreferenceUtil.getString(PREF_BIRTHDAY, EMPTY_STRING);
		this.mDevice = PreferenceUtil.getString(PREF_DEVICE, EMPTY_STRING);
		this.mImsi = PreferenceUtil.getString(PREF_IMSI, EMPTY_STRING);

		this.mVersionName = versionName;
		this.mVersionCode = String.valueOf(versionCode);

		// For example, API level 19 gives "AndroidAPI19".
		this.mApi = "AndroidAPI" + String.valueOf(apiLevel);

		this.mIsOpen = false;
	}

	public void setTemplate(final String template) {
		this.mStatisticsTemplate = template;
	}

	public void setChannelId(final String channelId) {
		this.mChannelId = channelId;
	}

	public String getStatsUrl() {
		// Without a template no URL is built, and callers get null.
		if (mStatisticsTemplate == null) {
			return null;
		}

		final String VOD_CLIP = new String();
		final String Buffering = Long.toString(this.mBufferingTime);
		final String Duration = Long.toString(this.mDuration);
		final String Format = this.mStream.mProtocol;
		final String SESSION = String.valueOf(this.mSessionId);
		final String UNIQUEPLAYID = DeviceIdUtils.getUniqPlayId();
		final String OID = this.mImsi;
		final String TRAFFIC = EMPTY_STRING;
		final String IS_TRIAL = Boolean.toString(false);
		final String DEVICE = this.mDevice;
		final String LANGUAGE = Locale.getDefault().getLanguage();
		final String VERSION = mVersionName;
		final String BUILD = mVersionCode;
		final String OS = mApi;
		final String DID = mDeviceId;

		// $BANDWIDTH takes the stream bitrate and $FORMAT its protocol; $VOD_CLIP and $TRAFFIC are
		// sent empty and $IS_TRIAL as "false".
		final CharSequence uri = TextUtils.replace(mStatisticsTemplate,
				STATS_TEMPLATE_FIELDS, new String[] { mChannelId, VOD_CLIP,
						formatTimeStart(), Duration, Buffering,
						Integer.toString(mStream.mBitrate), Format,
						mStorefront, mConnectionType, mGender, mBirthday,
						SESSION, UNIQUEPLAYID, OID, TRAFFIC, IS_TRIAL, DEVICE,
						LANGUAGE, VERSION, BUILD, OS, DID });
		return uri.toString();
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	private String formatTimeStart() {
		final Time tm = new Time();
		tm.set(mTimeStart);
		// gmtoff is in seconds; its absolute value is turned into minutes, and the sign is written
		// separately. Example: gmtoff 10800 gives 180 minutes, written %2B03:00, and gmtoff -16200
		// gives 270, written -04:30.
		final int offset = Math.abs((int) tm.gmtoff) / 60;
		// "+" is written URL-encoded as "%2B"
		return String.format(Locale.US, "%s%s%02d:%02d",
						tm.format("%Y-%m-%dT%H:%M:%S"),
						tm.gmtoff < 0 ? "-" : "%2B", offset / 60, offset % 60);
	}

	public void open(final Stream stream) {
		// The session number is persisted, so it keeps rising across sessions and app restarts,
		// starting from 1.
		mSessionId = PreferenceUtil.getInt(PREF_SESSION_ID, 0) + 1;
		PreferenceUtil.setInt(PREF_SESSION_ID, mSessionId);

		mTimeStart = System.currentTimeMillis();
		mDuration = 0;
		mBufferingTime = 0;
		mStream = stream;
		// Resets the channel, so setChannelId must come after open for its value to reach the URL
		// and analytics.
		mChannelId = new String();

		mIsOpen = true;
	}

	public void play() {
		// Buffering is the time from open to play; calling play again overwrites it with the
		// longer span.
		mBufferingTime = System.currentTimeMillis() - mTimeStart;
		mIsOpen = true;
	}

	public void close() {
		// Duration is computed only once play has set a buffering time; otherwise it stays at the
		// 0 set by open. Example: open at 0 ms, play at 1500 and close at 61500 give 60000 ms.
		if (mBufferingTime > 0)
			mDuration = System.currentTimeMillis() - mTimeStart
					- mBufferingTime;

		mIsOpen = false;

		Application.getInstance().addToStatistics(mDuration, isHttpProtocol());
	}

	public long getDuration() {
		return mDuration;
	}

	public boolean isHttpProtocol() {
		// This is a substring match, so both http and https protocols count as http.
		return mStream.mProtocol.contains("http");
	}

	public void sendAnalytic() {
		// A zero duration, such as a stream closed before play, is reported as a failed playback
		// with time 0.
		if (mDuration > 0) {
			Analytics.sendTiming("Playback", mDuration, isHttpProtocol() ? "Http" : "Rtsp", mChannelId);
		} else {
			Analytics.sendTiming("Playback", 0L, isHttpProtocol() ? "Fail http" : "Fail rtsp", mChannelId);
		}
	}
}
