/*
 * Builds a horizontal strip of screenshots, turning each URL into a fit-centre ImageView of the
 * configured width, with coloured separators between them. A click on the first image runs an
 * optional action. Sizes, spacing and separator colour are read once, in the constructor, from the
 * app config and resources.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.utils.imagemanager.ImageManager;

public class ScreenshotsViewBinder extends BaseBinder implements View.OnClickListener{

	private final String[] mImagesUrls;
	private final ImageManager mImageManager;
	private final int mSeparatorW;
	private final int mScreenshotH;
	private final int mScreenshotW;
	private final int mScreenshotsBackground;
	private Runnable mOnPreviewClickAction;

	public ScreenshotsViewBinder(int parentLayoutId, String[] imagesUrls) {
		super(parentLayoutId, R.layout.market_details_horizontalscroll);
		mImagesUrls = imagesUrls;
		mImageManager = Application.getInstance().getImageManager();
		Application.ConfigParams config = Application.GetConfigParams();		
		mScreenshotH = config.market_screenshot_height;
		mScreenshotW = config.market_screenshot_width;
		Resources res = Application.getAppResources();
		mSeparatorW = res.getDimensionPixelSize(R.dimen.gallery_spacing);
		mScreenshotsBackground = res.getColor(R.color.market_details_screenshot_background);
	}
	
	/**
	 * Stores a Runnable that onClick runs when the first screenshot is clicked; if it is null,
	 * clicks do nothing.
	 */
	public void setOnPageCallListener(Runnable action) {
		mOnPreviewClickAction = action;
	}

	
	@Override
	public void bindView(View parent, LayoutInflater inflater) {
		// A null or empty URL array skips the block entirely, so no empty strip is inflated.
		if (mImagesUrls != null && mImagesUrls.length != 0) {
			super.bindView(parent, inflater);
		}
	}

	@Override
	public void bindData(View v, LayoutInflater inflater) {
		Context ctx = inflater.getContext();
		ViewGroup.LayoutParams imViewParams;
		ViewGroup.LayoutParams separatorLayoutParams;
		
		boolean isFirst = true;
		ViewGroup container = (ViewGroup) v.findViewById(R.id.market_details_screenshots); 
		// Each parameter object is created once and used for every child it applies to, and both
		// fill the container's height.
		imViewParams = new
		 	ViewGroup.LayoutParams(mScreenshotW, ViewGroup.LayoutParams.MATCH_PARENT);
		separatorLayoutParams = new
				ViewGroup.LayoutParams(mSeparatorW, ViewGroup.LayoutParams.MATCH_PARENT);
		
		
		for (String url : mImagesUrls) {
			ImageView imV = new ImageView(ctx);
			imV.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imV.setImageDrawable(mImageManager.getDrawable(url, mScreenshotW, mScreenshotH, -1, -1));
			// Only the first image gets the preview id and the click listener. Each later image
			// has a separator added before it, so three URLs give image, separator, image,
			// separator, image.
			if (isFirst) {
				isFirst = false;
				imV.setId(R.id.market_details_channel_preview);
				imV.setOnClickListener(this);
			} else {
				View separator = new View(ctx);
				separator.setBackgroundColor(mScreenshotsBackground);
				container.addView(separator, separatorLayoutParams);
			}
			container.addView(imV, imViewParams);
		}		
	}

	@Override
	public void onClick(View v) {
		if (mOnPreviewClickAction != null) {
			mOnPreviewClickAction.run();
		}		
	}

}
