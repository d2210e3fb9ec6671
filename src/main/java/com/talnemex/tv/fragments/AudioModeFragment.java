/*
 * A plain class, not an Android fragment, that shows a logo image and an optional low-speed marker
 * inside a view it is given, and hides that view. show reloads the logo only when the URL differs
 * from the last one applied, and mLogoUrl remembers that URL between calls. With a null view both
 * methods do nothing. ImageLogo wraps a bare URL as an IImage so BaseImageView can load it.
 */
package com.talnemex.tv.fragments;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talnemex.baselib.R;
import com.talnemex.baselib.parcelables.IImage;
import com.talnemex.widgets.BaseImageView;

import java.util.concurrent.TimeUnit;

public class AudioModeFragment {

    String mLogoUrl;
    View mView;

    public AudioModeFragment(View view) {
        mView = view;
    }

    public void show(String logoUrl, boolean showLowSpeed) {
        if (mView != null) {
            BaseImageView image = (BaseImageView) mView.findViewById(R.id.logo);
            // mLogoUrl is updated only when the logo view exists, so a later call retries if it
            // was missing. An empty URL clears the image by passing null.
            if (!TextUtils.equals(logoUrl, mLogoUrl)) {
                if (image != null) {
                    mLogoUrl = logoUrl;
                    image.setImageEntity(TextUtils.isEmpty(logoUrl)? null: new ImageLogo(logoUrl));
                    image.requestLayout();
                }
            }

            View lowSpeed = mView.findViewById(R.id.low_speed);
            if (lowSpeed != null) {
                // INVISIBLE rather than GONE keeps the marker's space, so the layout does not
                // shift when it toggles.
                lowSpeed.setVisibility(showLowSpeed ? View.VISIBLE : View.INVISIBLE);
            }

            mView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mView != null) {
            // Also turns a GONE view into INVISIBLE, since any state other than INVISIBLE is
            // overwritten.
            if (mView.getVisibility() != View.INVISIBLE) {
                mView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Every size and scale variant returns the same URL. The refresh rate is always 0, isEmpty is
     * always false, and only the URL is written to a Parcel.
     */
    static class ImageLogo implements IImage, Parcelable {
        private String mURL;

        public ImageLogo (String url) {
            mURL = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mURL);
        }

        @Override
        public String getImageUrl() {
            return mURL;
        }

        @Override
        public String getTemplateUrl() {
            return mURL;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public String getImageUrl(int width, int height) {
            return mURL;
        }

        @Override
        public String getImageUrl(int width, int height, ImageView.ScaleType scaleType) {
            return mURL;
        }

        @Override
        public int getRefreshRate() {
            return 0;
        }

        @Override
        public int getRefreshRate(TimeUnit timeUint) {
            return 0;
        }
    }

}
