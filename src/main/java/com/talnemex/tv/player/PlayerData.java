package com.talnemex.tv.player;

/**
 * What the player screen plays: the stream url, the content's id, the position to start at and the duration of a
 * video (ms, -1 when unknown), and the last player error (0 for none).
 */
public class PlayerData {
	public String mUrl;
	public String mSourceId;
	public int mPlaybackPosition = IMediaPlayer.UNDEFINED_PLAYBACK_POSITION;
	public int mVodDuration = -1;
	public int mError;

	public void cleanup() {
		mUrl = null;
		mSourceId = null;
		mPlaybackPosition = IMediaPlayer.UNDEFINED_PLAYBACK_POSITION;
		mVodDuration = -1;
		mError = IMediaPlayer.MEDIA_ERROR_NONE;
	}
}
