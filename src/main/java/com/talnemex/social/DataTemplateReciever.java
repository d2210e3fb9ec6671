/*
 * Builds share message text by filling a DataTemplate with a programme name, a channel name and a
 * hashtag made from the app's short name. Per-tag templates are looked up in a map and fall back
 * to a default built from R.string.template_default.
 */
package com.talnemex.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talnemex.R;
import com.talnemex.social.DataTemplate;

import java.util.HashMap;
import java.util.Map;

public class DataTemplateReciever extends BroadcastReceiver {
	private final Map<String, DataTemplate> mTemplates = new HashMap<String, DataTemplate>(8);
	private final DataTemplate mDefaultTemplate;
	private Context mContext;
	
	public DataTemplateReciever(Context ctx)
	{
		mContext = ctx;
		mDefaultTemplate = new DataTemplate(ctx.getString(R.string.template_default));
	}
	public String getMessage(String tag, String progCn, String channelCn)
	{
		// Unknown or null tags use the default template. The chosen template is filled in place,
		// so each call overwrites the values left by the previous one.
		DataTemplate dt = mTemplates.get(tag);
		
		if (dt == null)
			dt = mDefaultTemplate;
		dt.setChCast(progCn);
		dt.setChName(channelCn);
		dt.setHash("#" + mContext.getResources().getString(R.string.app_name_short));
		
		
		return dt.getString();
	}
	
	public String getMessage(String progCn, String channelCn)
	{
		DataTemplate dt = mDefaultTemplate;
		dt.setChCast(progCn);
		dt.setChName(channelCn);
		dt.setHash("#" + mContext.getResources().getString(R.string.app_name_short));
		
		
		return dt.getString();
	}
	@Override
	public void onReceive(Context c, Intent i)
	{
		Bundle accounts = i.getParcelableExtra("accountBundle");
	}
}
