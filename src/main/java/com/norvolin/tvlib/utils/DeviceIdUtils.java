/*
 * Builds a device identifier from the first available of a value saved earlier in default
 * preferences, ANDROID_ID, the Wi-Fi MAC address and the ro.serialno property. The raw value is
 * saved back, then returned as abs(hashCode) joined by "_" to a hash of the IMEI, or with an
 * "emulator_" prefix when every source failed. getConnectionType reports the active connected
 * network as one letter.
 */
package com.norvolin.tvlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talnemex.app.shared.IOHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceIdUtils
{
    private static final String DEVICE_ID = "device_id";
    /**
     * Marker meaning no identifier found; it is also the default read from preferences, so a
     * stored "empty" looks the same as nothing stored.
     */
    private static final String EMPTY = "empty";
	
	public static String getDeviceId(Context context)
	{
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String result = settings.getString(DEVICE_ID, EMPTY);

		if(result.equals(EMPTY))
		{
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			if (!TextUtils.isEmpty(androidId))
				result = androidId;
		}

		if(result.equals(EMPTY))
		{
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A null connection info or an empty MAC address both leave the marker in place so the
			// serial-number step runs.
			if(wifiInfo == null)
				result = EMPTY;
			else
				result = wifiInfo.getMacAddress();
			
			if (TextUtils.isEmpty(result))
				result = EMPTY;
		}

		// Now, time to try the serial number system property
		if(result.equals(EMPTY))
		{
			Process p = null;
			BufferedReader input = null;
			try
			{
				p = Runtime.getRuntime().exec("getprop ro.serialno");
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = input.readLine();
				
				// Only the first output line is used; an I/O failure is ignored and the marker
				// stays.
				if (line != null)
					result = line;
			}
			catch (IOException e)
			{
			}
			finally
			{
				IOHelper.closeSilent(input);
				if (p != null)
					p.destroy();
			}
		}
		
		// Saved even when the marker is the result; since the marker equals the default, the
		// lookup chain runs again on the next call.
		final SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		settings_editor.putString(DEVICE_ID, result);
		settings_editor.commit();
		
		// When getImeiHash returns null, string concatenation appends the text null after the
		// underscore.
		if(result.equals(EMPTY))
			result = "emulator_" + getImeiHash(context);
		else
			result = String.valueOf(Math.abs(result.hashCode())) + "_" + getImeiHash(context);
		
		return result;
	}

	private static String getImeiHash(Context context)
	{
		final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is read only if this process holds READ_PHONE_STATE; otherwise, or without a
		// telephony service, the hash is null.
		final String imei = tm == null ? null : (context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : null);
		return imei == null ? null : String.valueOf(Math.abs(imei.hashCode()));
	}

	public static String getConnectionType(Context mContext)
	{
		final ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr != null)
		{
			final NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			// Returns "m" for mobile, "w" for Wi-Fi; any other connected type, or no usable
			// connection, gives "o".
			if (netInfo != null && netInfo.isAvailable() && netInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					return "m";
				else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
					return "w";
			}
		}
		return "o";
	}
}
