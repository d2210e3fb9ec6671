package com.talnemex.widgets;

import android.widget.ImageView;

/**
 * An image that BaseImageView and the background helpers can load: its url, optionally sized for
 * the target view, and how often (ms, 0 = never) it must be fetched again.
 */
public interface ImageEntity {
    String getImageUrl();

    String getImageUrl(int width, int height);

    String getImageUrl(int width, int height, ImageView.ScaleType scaleType);

    int getRefreshRate();
}
