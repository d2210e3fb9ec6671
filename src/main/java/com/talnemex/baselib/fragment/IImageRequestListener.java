package com.talnemex.baselib.fragment;

import android.widget.ImageView;

/**
 * Loads an image from its URL into a view.
 */
public interface IImageRequestListener {

    void requestImage(ImageView container, String imageUrl);
}
