/*
 * Shows the detail page for one video: its title and, when a channel is given, that channel's
 * logo, language and a buy button. The remaining fields are filled by binders from the app's
 * market UI factory. The video and channel come from the fragment arguments in onCreate, onAttach
 * resolves the logo width before that, and onCreateView assembles the view from these fields.
 */
package com.talnemex.tv.fragments.pages;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.ui.viewbinders.IViewBinder;

public class VodDetail extends PageFragmentBase {
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_ITEMS = "items";
	private MarketChannel mChannel;
	private VodVideo mData;
	private IViewBinder mBinders;
	private Resources mRes;
	private int mLogoWidth;

	private static final String TAG = VodDetail.class
			.getCanonicalName();

	/**
	 * mData and mChannel travel in the arguments, so a fragment the system recreates gets them
	 * back in onCreate.
	 */
	public static VodDetail newInstance(VodVideo data, MarketChannel mc) {
		VodDetail fr = new VodDetail();
		Bundle args = new Bundle();
		args.putParcelable(KEY_ITEMS, data);
		args.putParcelable(KEY_CATEGORY, mc);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRes = activity.getResources();
		// Read here so it is ready before onCreateView picks a logo image with it.
		mLogoWidth = (int) mRes
				.getDimension(R.dimen.market_item_logo_width);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = getArguments().getParcelable(KEY_ITEMS);
		mChannel = getArguments().getParcelable(KEY_CATEGORY);
		// Binders are made once per fragment from the video and then applied to each new view in
		// onCreateView.
		mBinders = Application.getInstance().getMarketUiFactory2()
				.makeVodDetailBinders(mData);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.market_details_channel, container, false);
		Activity activity = getActivity();
		if (activity != null) {
			activity.setTitle("Video description");
		}

		TextView title = (TextView) view
				.findViewById(R.id.market_details_summary_title);
		title.setText(mData.getName());
		if (mChannel != null) {

			ImageView iv = (ImageView) view
					.findViewById(R.id.market_details_summary_icon);
			// getBestImage chooses among mChannel.mLogos by the logo width from onAttach; the same
			// error drawable is passed for both fallback arguments.
			Drawable dd = mImageManager.getDrawable(
					Image.getBestImage(mChannel.mLogos, mLogoWidth).mUrl, iv.getWidth(),
					iv.getHeight(), android.R.drawable.stat_notify_error,
					android.R.drawable.stat_notify_error);
			iv.setImageDrawable(dd);

			TextView lang = (TextView) view
					.findViewById(R.id.market_details_summary_language);
			lang.setText(mChannel.mLanguage);
			String price = mChannel.getBuyText(getResources());
			// The buy button is changed from its layout default only when getBuyText returns text;
			// its tag holds the buy URL, while a click passes the video to browseItem.
			if (!TextUtils.isEmpty(price)) {
				Button buy = (Button) view
						.findViewById(R.id.market_details_summary_buy_button);
				buy.setText(price);
				buy.setTag(mChannel.getBuyUrl());
				buy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						browseItem(mData);
					}
				});
				buy.setVisibility(View.VISIBLE);
			}

		}
		// The binders fill the rest of the layout whether or not a channel is present.
		mBinders.bindView(view, inflater);
		handleTiledBack(view
				.findViewById(R.id.market_details_channel_scroller_container));
		return view;
	}

}
