/*
 * Describes one player track (a video quality, an audio language or subtitles) as an immutable
 * value that can be sent between components as a Parcel. The public constructor sorts its shared
 * resolution-or-language argument into a field by track type. The Parcel constructor and
 * writeToParcel keep the fields in one fixed order. equals, hashCode and getId let equal
 * descriptions be matched.
 */
package com.talnemex.tv.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnemex.baselib.parcelables.BaseParcelable;

public class PlayerTrackInfo extends BaseParcelable implements Parcelable {
	/** Unknown, Video, Audio, Subtitles */
	public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
	public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
	public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
	public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
	
	public static final String BANDWIDTH_AUTO = "auto";
	public static final String BANDWIDTH_AUDIO = "audio";
	
	/**
	 * resLang goes to mResolution for video and to mLanguage for audio, and size is kept only for
	 * video. E.g. (MEDIA_TRACK_TYPE_AUDIO, true, 128000, "en", "12", "audio") stores language "en"
	 * with a null resolution and size. Any other type keeps only type, playback, bitrate and
	 * bandwidth.
	 */
	public PlayerTrackInfo(int trackType, boolean playback, int bitrate, String resLang, String size, String bandwidth) {
		mTrackType = trackType;
		mPlayback = playback;
		mBitrate = bitrate;
		mBandwidth = bandwidth;
		switch (trackType) {
		case MEDIA_TRACK_TYPE_VIDEO:
			mLanguage = null;
			mResolution = resLang;
			mSizeMb = size;
			break;
		case MEDIA_TRACK_TYPE_AUDIO:
			mLanguage = resLang;
			mResolution = null;
			mSizeMb = null;
			break;
		default:
			mLanguage = null;
			mResolution = null;
			mSizeMb = null;
			break;
		}
	}
	
	final int mTrackType;
	final boolean mPlayback;
	final int mBitrate;
	final String mLanguage;
	final String mResolution;
	final String mBandwidth;
	final String mSizeMb;
	
	public int getTrackType() {
		return mTrackType;
	}
	public boolean isPlayback() {
		return mPlayback;
	}
	public int getBitrate() {
		return mBitrate;
	}
	public String getLanguage() {
		return mLanguage;
	}
	public String getResolution() {
		return mResolution;
	}
	public String getSize() { return mSizeMb; }
	
	public String getBandwidth() { return mBandwidth; }
	
	/**
	 * True only when the resolution string is exactly BANDWIDTH_AUDIO; a null or empty resolution
	 * gives false.
	 */
	public boolean isAudio() {
		return 
		!TextUtils.isEmpty(mResolution) &&
		TextUtils.equals(mResolution, BANDWIDTH_AUDIO);
	}
	
	/**
	 * Same test, against BANDWIDTH_AUTO.
	 */
	public boolean isAuto() {
		return
		!TextUtils.isEmpty(mResolution) &&
		TextUtils.equals(mResolution, BANDWIDTH_AUTO);
	}
	
	
	public static final Parcelable.Creator<PlayerTrackInfo> CREATOR = new Parcelable.Creator<PlayerTrackInfo>() {
		@Override
		public PlayerTrackInfo createFromParcel(Parcel source) {
			return new PlayerTrackInfo(source);
		}
	
		@Override
		public PlayerTrackInfo[] newArray(int size) {
			return new PlayerTrackInfo[size];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering or adding a
	 * field in one method without the other shifts every later value.
	 */
	PlayerTrackInfo(Parcel source) {
		mTrackType = source.readInt();
		mPlayback = source.readByte() != 0;
		mBitrate = source.readInt();
		mLanguage = source.readString();
		mResolution = source.readString();
		mBandwidth = source.readString();
		mSizeMb = source.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTrackType);
		// Playback travels as byte 1 or 0; the reader treats any nonzero byte as true.
		dest.writeByte((byte) (mPlayback ? 1 : 0));
		dest.writeInt(mBitrate);
		dest.writeString(mLanguage);
		dest.writeString(mResolution);
		dest.writeString(mBandwidth);
		dest.writeString(mSizeMb);
	}
	
	@Override
	public String toString() {
		return "PlayerTrackInfo [mTrackType=" + mTrackType + ", mPlayback="
				+ mPlayback + ", mBitrate=" + mBitrate + ", mLanguage="
				+ mLanguage + ", mResolution=" + mResolution + ", mBandwidth="
				+ mBandwidth + ", mSizeMb=" + mSizeMb + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mBandwidth == null) ? 0 : mBandwidth.hashCode());
		result = prime * result + ((mLanguage == null) ? 0 : mLanguage.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + ((mPlayback == true) ? 1231 : 1237);
		result = prime * result + ((mResolution == null) ? 0 : mResolution.hashCode());
		result = prime * result + ((mSizeMb == null) ? 0 : mSizeMb.hashCode());
		result = prime * result + mTrackType;
		result = prime * result + mBitrate;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlayerTrackInfo other = (PlayerTrackInfo) obj;
		if (mBandwidth == null) {
			if (other.mBandwidth != null)
				return false;
		} else if (!mBandwidth.equals(other.mBandwidth))
			return false;
		if (mLanguage == null) {
			if (other.mLanguage != null)
				return false;
		} else if (!mLanguage.equals(other.mLanguage))
			return false;
		if (mPlayback != other.mPlayback)
			return false;
		if (mBitrate != other.mBitrate)
			return false;
		if (mResolution == null) {
			if (other.mResolution != null)
				return false;
		} else if (!mResolution.equals(other.mResolution))
			return false;
		if (mSizeMb == null) {
			if (other.mSizeMb != null)
				return false;
		} else if (!mSizeMb.equals(other.mSizeMb))
			return false;
		if (mTrackType != other.mTrackType)
			return false;
		return true;
	}
	

	/** True for a video track (a quality). */
	public boolean isVideoTrack() {
		return mTrackType == MEDIA_TRACK_TYPE_VIDEO;
	}

	/** The name a quality is shown with: its resolution (e.g. "720p"), else its bandwidth. */
	public String getName() {
		// A video track built with resLang "720p" gives "720p". An audio track has no resolution,
		// so it falls back to its bandwidth, and to "" when both are null.
		return mResolution != null ? mResolution : (mBandwidth != null ? mBandwidth : "");
	}

	/** True for an audio track (a sound language). */
	public boolean isAudioTrack() {
		return mTrackType == MEDIA_TRACK_TYPE_AUDIO;
	}

	/** True for a timed text track (subtitles). */
	public boolean isTimedTextTrack() {
		return mTrackType == MEDIA_TRACK_TYPE_TIMEDTEXT;
	}

	/** Identifies the track among the player's tracks: equal tracks share it. */
	public int getId() {
		// Derived from all fields, so two separately built tracks with the same values get the
		// same id.
		return hashCode();
	}
}
