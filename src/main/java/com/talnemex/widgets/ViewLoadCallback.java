/*
 * Picasso target that shows each request's outcome in its BaseImageView. A loaded bitmap goes to
 * setBitmapInternal, or through transformBitmapAsync when blur is on. A failure shows the error
 * drawable or the empty stub, ends the refresh cycle and notifies the failure listener. Every
 * callback first calls the parent so the loading flag is updated.
 */
package com.talnemex.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

class ViewLoadCallback extends BaseImageView.LoadStateCallback {

    final BaseImageView imageView;

    ViewLoadCallback(BaseImageView imageView) {
        // LoadStateCallback is an inner class, so its constructor needs the enclosing view as
        // qualifier.
        imageView.super();
        this.imageView = imageView;
    }

    @Override
    public void onBitmapFailed(final Drawable errorDrawable) {
        super.onBitmapFailed(errorDrawable);
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        } else if (imageView.emptyStub != null) {
            imageView.imageLoaded = true;
            imageView.setImageDrawable(imageView.emptyStub);
        }
        imageView.cancelLoads();
        try {
            if (imageView.imageLoadingFailedListener != null) {
                imageView.imageLoadingFailedListener.onLoadFailed(imageView, imageView.imageEntity);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onPrepareLoad(final Drawable placeHolderDrawable) {
        // don't change the placeholder drawable if the image should be
        // refreshed
        super.onPrepareLoad(placeHolderDrawable);
        // For a refreshing entity a null placeholder is skipped, so the old bitmap stays until the
        // new one arrives.
        if (!imageView.hasRefreshRate() || placeHolderDrawable != null) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        super.onBitmapLoaded(bitmap, from);
        if (imageView.blurRadius > 0) {
            imageView.transformBitmapAsync(bitmap);
        } else {
            imageView.setBitmapInternal(bitmap);
        }
    }
}
