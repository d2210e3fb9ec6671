/*
 * Holds one process-wide MediaPlayerInterface that callers can query for player type, storages and
 * display size, and use for logging. A do-nothing implementation is used until setInterface
 * replaces it.
 */
package com.VelsaRix;

import android.graphics.Point;

public class MediaPlayerNativeCommon {
	/**
	 * Player type codes; NONE is what the default implementation reports.
	 */
	public static final int MEDIA_PLAYER_NATIVE_TYPE_NONE = 0;
	public static final int MEDIA_PLAYER_NATIVE_TYPE_OMX = 1;
	public static final int MEDIA_PLAYER_NATIVE_TYPE_V_MEDIA_CODEC = 2;
	public static final int MEDIA_PLAYER_NATIVE_TYPE_V_STAGEFRIGHT = 3;
	public static final int MEDIA_PLAYER_NATIVE_TYPE_ANDROID = 4;
	public static final int MEDIA_PLAYER_NATIVE_TYPE_GENERIC = 5;

	public static void setInterface(MediaPlayerInterface imediaPlayerInterface) {
		// There is no null check, so passing null makes getInterface return null.
		mInterface = imediaPlayerInterface;
	}

	public static MediaPlayerInterface getInterface() {
		return mInterface;
	}

	public interface MediaPlayerInterface {
		public void setPlayerType(int value);
		
		public int getPlayerType();

		public Object[] storages();

		public Point displaySize();
		
		public void sendLogEvent(int prio, String event, String data);
	}

	static class MediaPlayerInterfaceEmpty implements MediaPlayerInterface {
		@Override
		public void setPlayerType(int value) {}
		
		@Override
		public int getPlayerType() {
			return MEDIA_PLAYER_NATIVE_TYPE_NONE;
		}

		@Override
		public Object[] storages() {
			return new Object[] {};
		}

		@Override
		public Point displaySize() {
			// An unset display size comes back as a Point with both coordinates 0.
			return new Point();
		}

		@Override
		public void sendLogEvent(int level, String message, String event) {}
	}

	private static MediaPlayerInterface mInterface = new MediaPlayerInterfaceEmpty();
}
