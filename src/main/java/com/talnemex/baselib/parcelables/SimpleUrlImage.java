/*
 * Parcelable image that holds a single URL. Every getImageUrl variant ignores width, height and
 * scale type and returns that URL, or an empty string when it is null. Only the URL is written to
 * and read from the parcel, so a round trip keeps a null URL as null. EMPTY is built with the
 * private constructor, has a null URL and therefore yields empty strings.
 */
package com.talnemex.baselib.parcelables;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class SimpleUrlImage extends BaseParcelable implements IImage {
    private String url;

    public static final SimpleUrlImage EMPTY = new SimpleUrlImage();
    public static final Parcelable.Creator<SimpleUrlImage> CREATOR = new Parcelable.Creator<SimpleUrlImage>() {
        @Override
        public SimpleUrlImage createFromParcel(Parcel source) {
            return new SimpleUrlImage(source);
        }

        @Override
        public SimpleUrlImage[] newArray(int size) {
            return new SimpleUrlImage[size];
        }
    };

    private SimpleUrlImage() {
    }

    public SimpleUrlImage(String url) {
        this.url = url;
    }

    protected SimpleUrlImage(Parcel source) {
        url = source.readString();
    }

    public String getUrl() {
        // Turns a null URL into an empty string so callers never receive null.
        return url != null ? url : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public String getImageUrl() {
        return getUrl();
    }

    @Override
    public String getImageUrl(int width, int height) {
        return getUrl();
    }

    @Override
    public String getImageUrl(int width, int height, ImageView.ScaleType type) {
        return getUrl();
    }

    @Override
    public int getImageType() {
        return 0;
    }
}
