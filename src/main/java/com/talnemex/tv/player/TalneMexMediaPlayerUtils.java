/*
 * Turns player error codes into Intents that carry a title and a message for display, and logs one
 * unsupported-player info code.
 */
package com.talnemex.tv.player;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnemex.baselib.R;
import com.talnemex.utils.LogTv;

public class TalneMexMediaPlayerUtils {
	private static final String TAG = "MediaPlayerInfo";
	
	
	/**
	 * Returns null for an empty action name, for a null context, or for a what outside -1000 to
	 * -1002.
	 */
	public static Intent makeErrorIntent(int what, int extra, String intentName, Context context) {
		if (TextUtils.isEmpty(intentName) || context == null)
			return null;
		
		Intent intent = null;
		switch (what) {
			default: break;
			case -1002: 
			case -1001:
			case -1000:  {
				// extra holds the major code in the high 16 bits and the minor code in the low 16 bits
				int majorCode = extra >> 16;
				// The right shift keeps the sign, so a negative extra gives a negative major code.
				// E.g. extra 196613 (0x00030005) gives major 3, minor 5 and the suffix " (3.5)".
				int minorCode = extra & 0xFFFF;
				String codeStr = " (" + String.valueOf(majorCode) + "." + String.valueOf(minorCode) + ")";
				
				intent = new Intent(intentName);
				// Major 1 or 2 yields a wait message, and 3 to 6 a DRM message with id "-1001".
				// Any other major code returns the intent with no extras.
				switch (majorCode){
					default: break;
					case 1: 
					case 2: {
						intent.putExtra("title", context.getString(R.string.please_wait)); 
						intent.putExtra("message", context.getString(R.string.preparing_data_authorization) + codeStr); 
					} break;
					case 3: 
					case 4: 
					case 5:
					case 6:{
						intent.putExtra("id", String.valueOf(-1001));
						intent.putExtra("title", context.getString(R.string.drm_title)); 
						intent.putExtra("message", context.getString(R.string.drm_root_detected_message) + codeStr);
					}
				} 
			} break;
			
			
		}
		
		return intent;
	}
		
	public static Intent makeErrorOfflineIntent(int what, int extra, String intentName, Context context) {
		if (TextUtils.isEmpty(intentName) || context == null)
			return null;
		
		Intent intent = null;
		switch (what) {
			default: break;
		
			// Unlike makeErrorIntent, this method does not handle -1002, so that code yields null;
			// both handled codes get the same offline DRM message.
			case -1001:
			case -1000:  {
				int majorCode = extra >> 16;
				int minorCode = extra & 0xFFFF;
				String codeStr = " (" + String.valueOf(majorCode) + "." + String.valueOf(minorCode) + ")";
				
				intent = new Intent(intentName);
				intent.putExtra("title", context.getString(R.string.drm_title)); 
				intent.putExtra("message", context.getString(R.string.drm_offline_error) + codeStr);
			} break;
		}
		
		return intent;
	}

	
	public static void makeInfo(int info, int extra) {
		switch (info) {
		default: 
			break;
		// Only -1301 is reported, and it is logged as an error; extra is not consulted.
		case -1301: {
			LogTv.forceError(TAG, new Exception("Media player not supported"));
		} break;
		}
	}

	
}
