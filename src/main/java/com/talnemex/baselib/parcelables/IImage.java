package com.talnemex.baselib.parcelables;

import android.os.Parcelable;
import android.widget.ImageView;

import com.talnemex.widgets.ImageEntity;

import java.util.concurrent.TimeUnit;

/**
 * An image by url, that may give an url for a size and scale. What an image doesn't know (its template, size, type,
 * refresh rate) has a plain answer here: the url itself, 0, no refresh.
 */
public interface IImage extends Parcelable, ImageEntity {

	String getImageUrl();

	String getImageUrl(int width, int height);

	String getImageUrl(int width, int height, ImageView.ScaleType scaleType);

	default String getTemplateUrl() {
		return getImageUrl();
	}

	default boolean isEmpty() {
		String url = getImageUrl();
		return url == null || url.isEmpty();
	}

	default int getOriginalWidth() {
		return 0;
	}

	default int getOriginalHeight() {
		return 0;
	}

	default int getImageType() {
		return 0;
	}

	/** Milliseconds between refreshes, 0 for an image that doesn't change (as ImageEntity). */
	@Override
	default int getRefreshRate() {
		return 0;
	}

	default int getRefreshRate(TimeUnit unit) {
		return (int) unit.convert(getRefreshRate(), TimeUnit.MILLISECONDS);
	}
}
