/*
 * Typed getters and setters over the default SharedPreferences for a gallery position, the last
 * channel id, a low-quality flag and per-name ETags. Each setter commits synchronously; the
 * getters default to -1, -1, false and null.
 */
package com.norvolin.tvlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtil
{
	private static final String GALLERY_LAST_POSITION = "GALLERY_LAST_POSITION";
    private static final String LAST_CHANNEL_ID = "LAST_CHANNEL_ID";
    private static final String LOW_QUALITY = "LOW_QUALITY";
    /**
     * Key prefix: the tag for name "channels" is kept under "ETAG_channels".
     */
    private static final String ETAG = "ETAG_";
    
    public static int getPosition(Context context)
    {
        final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        return pm.getInt(GALLERY_LAST_POSITION, -1);
    }

    public static void setPosition(Context context, int position)
    {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        pm.edit().putInt(GALLERY_LAST_POSITION, position).commit();
    }
    
    public static long getId(Context context)
    {
        final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        return pm.getLong(LAST_CHANNEL_ID, -1);
    }

    public static void setId(Context context, long id)
    {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        pm.edit().putLong(LAST_CHANNEL_ID, id).commit();
    }
    
    public static boolean getLowQuality(Context context)
    {
        final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        return pm.getBoolean(LOW_QUALITY, false);
    }

    public static void setLowQuality(Context context, boolean lowQuality)
    {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        pm.edit().putBoolean(LOW_QUALITY, lowQuality).commit();
    }
    
    public static String getETag(Context context, String name)
    {
        // A null or empty name means no ETag tracking: reads return null and setETag writes
        // nothing.
        if (TextUtils.isEmpty(name))
            return null;
    	
        final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        return pm.getString(ETAG + name, null);
    }

    public static void setETag(Context context, String name, String ETag)
    {
        if (!TextUtils.isEmpty(name))
        {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            final String keyName = ETAG + name;
            // An empty or null tag removes the key, so getETag later returns null rather than an
            // empty string.
            if (TextUtils.isEmpty(ETag))
                editor.remove(keyName);
            else
                editor.putString(keyName, ETag);
            editor.commit();
        }
    }
}
