/*
 * Logger that sends every level to the on-screen HUDDebug overlay, drawing errors in red and
 * dropping the tag. There is one shared instance, and it logs only while enabled.
 */
package com.talnemex.utils.log;

import android.graphics.Color;

import com.talnemex.utils.LogTv;
import com.talnemex.widgets.HUDDebug;

public final class HudLogger extends SimpleLogger {
	private static HudLogger sInstance = null;
	private boolean mEnabled = false;
	
	public static HudLogger getInstance() {
		if (null == sInstance) {
			sInstance = new HudLogger();
		}
		return sInstance;
	}
	
	private HudLogger() {
	}
	
	public void setEnabled(boolean enabled) {
		// Only a real change makes LogTv rebuild its active loggers, so repeating the same value
		// does nothing.
		if (enabled != mEnabled) {
			mEnabled = enabled;
			LogTv.invalidateActiveLoggers();			
		}
	}

	@Override
	protected boolean isLogEnabled() {
		return mEnabled;
	}
	
	@Override
	public void d(String tag, String value) {
		HUDDebug.log(0, value);
	}

	@Override
	public void i(String tag, String value) {
		HUDDebug.log(0, value);
	}

	@Override
	public void e(String tag, String value) {
		HUDDebug.log(0, Color.RED, value);
	}

	@Override
	public void v(String tag, String value) {
		HUDDebug.log(0, value);
	}

	@Override
	public void w(String tag, String value) {
		HUDDebug.log(0, value);
	}

}
