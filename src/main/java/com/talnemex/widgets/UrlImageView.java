package com.talnemex.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnemex.app.Application;
import com.talnemex.utils.imagemanager.ImageManager;

/**
 * An image view that shows the image at a URL, through the app's ImageManager (which loads and caches it).
 */
public class UrlImageView extends ImageView {
	protected final ImageManager mManager;

	public UrlImageView(Context context) {
		super(context);
		mManager = Application.getInstance().getImageManager();
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mManager = Application.getInstance().getImageManager();
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mManager = Application.getInstance().getImageManager();
	}

	/** Shows the image at imageUrl; null clears the view. */
	public void setImageUrl(String imageUrl) {
		setImageDrawable(imageUrl == null ? null : getDrawable(imageUrl));
	}

	protected Drawable getDrawable(String imageUrl) {
		return mManager.getDrawable(imageUrl);
	}
}
