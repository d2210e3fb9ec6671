/*
 * Small text helpers for program lines with a bold time prefix, resolving relative URLs against
 * the application's base URL, translating time-span words through a string-array resource, and
 * URL-encoding names.
 */
package com.norvolin.tvlib.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import com.norvolin.tvlib.R;
import com.norvolin.tvlib.generic.TvApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class StringUtils
{
	private static final String TAG = "StringUtils";
	
	private static SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	
	/**
	 * Must stay alphabetically sorted for binarySearch, and R.array.time_spans must list its
	 * translations in the same order, since the found index is used in both.
	 */
	private static final String[] spanValue = {
		"day",
		"hour",
		"minute",
		"month",
		"week",
		"year"
	};
	private static String[] spanTranslation;
	
	private static final String strEmpty = new String();
	
	/**
	 * Return spannable string line with a bold time prefix
	 * @param date start time for the program
	 * @param content name of the program
	 * @return spannable object to set to view
	 */
	public static Spannable makeLine(Date date, String content)
	{
		String timeString = format.format(date);
		// Only the time characters are bold, e.g. "18:30" covers indices 0 to 5, not the ": " or
		// the title.
		Spannable spannableString = new SpannableString(timeString + ": " + content + "\n");
		spannableString.setSpan(
				new StyleSpan(Typeface.DEFAULT_BOLD.getStyle()),
				0, timeString.length(), 0);
		
		return spannableString;
	}

	public static String convertUrl(String url)
	{
		if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("rtsp://"))
		{
			try
			{
	            url = (new URL(TvApplication.getBaseUrl(), url)).toString();
			}
			catch (MalformedURLException e)
			{
				// A malformed URL is returned as given, while any other failure returns null.
				Log.d(TAG, "convert url('" + url + "') failed:" + e);
			}
			catch (Throwable t)
			{
				Log.e(TAG, "convert url('" + url + "') failed:" + t);
				url = null;
			}
        }
        
        return url;
	}
	
	public static String translateTimeSpan(String timeSpan)
	{
		try {
			// An unknown word gives a negative index, so the array access throws and the original
			// text is returned; a null argument also ends in the catch and returns null.
			final int idSpan = Arrays.binarySearch(spanValue, timeSpan.toLowerCase());
			if (spanTranslation == null)
				spanTranslation = TvApplication.getInstance().getResources().getStringArray(R.array.time_spans);
			return spanTranslation[idSpan];
		} catch (Throwable e) {
			// fall back to the untranslated value
		}
		return timeSpan;
	}
	
	public static String urlEncode(String url)
	{
		try
        {
			// Spaces become underscores before encoding, so "My Show" is sent as "My_Show"; any
			// failure returns an empty string.
			return URLEncoder.encode(url.replace(' ', '_'), "UTF-8");
        }
        catch (Throwable e)
        {
            return strEmpty;
        }
	}
}
