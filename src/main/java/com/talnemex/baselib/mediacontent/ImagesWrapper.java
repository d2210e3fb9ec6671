/*
 * Presents a list of images as a single IImage that always reports itself non-empty. Plain getters
 * delegate to a current image, which the constructor picks at random. Sized URL requests first
 * move the current index to the image whose aspect ratio best fits the request, so they change
 * what later plain getters return. Both the list and the index go into the Parcel.
 */
package com.talnemex.baselib.mediacontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.talnemex.baselib.parcelables.IImage;
import com.talnemex.utils.StdRandom;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImagesWrapper implements IImage {
    public static final Parcelable.Creator<ImagesWrapper> CREATOR = new ImagesWrapperCreator();
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list do not reach
     * the wrapper.
     */
    ArrayList<IImage> images;
    int currentIndex;

    public ImagesWrapper(List<? extends IImage> images) {
        this.images = new ArrayList<>();
        this.images.addAll(images);
        // The index comes from StdRandom.uniform over the list size. The list needs at least one
        // image for getCurrentImage to return anything.
        this.currentIndex = StdRandom.uniform(images.size());
    }

    public ImagesWrapper(Parcel in) {
        images = new ArrayList<>();
        in.readList(images, getClass().getClassLoader());
        // Reads in the order writeToParcel writes: the list first, then the index.
        currentIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(images);
        dest.writeInt(currentIndex);
    }

    @Override
    public String getImageUrl() {
        return getCurrentImage().getImageUrl();
    }

    @Override
    public String getTemplateUrl() {
        return getCurrentImage().getTemplateUrl();
    }

    @Override
    public String getImageUrl(int width, int height) {
        return findImageBySize(width, height).getImageUrl(width, height);
    }

    @Override
    public String getImageUrl(int width, int height, ImageView.ScaleType scale) {
        return findImageBySize(width, height).getImageUrl(width, height, scale);
    }

    @Override
    public int getOriginalWidth() {
        return getCurrentImage().getOriginalWidth();
    }

    @Override
    public int getOriginalHeight() {
        return getCurrentImage().getOriginalHeight();
    }

    @Override
    public int getRefreshRate() {
        return getCurrentImage().getRefreshRate();
    }

    @Override
    public int getRefreshRate(TimeUnit unit) {
        return getCurrentImage().getRefreshRate(unit);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private IImage getCurrentImage() {
        return images.get(currentIndex);
    }

    private float aspectDiff(int i, float aspect) {
        IImage image = images.get(i);
        // A height of 0 gives Float.MAX_VALUE, so such an image is never chosen over one with a
        // known ratio.
        return image.getOriginalHeight() == 0 ? Float.MAX_VALUE : Math.abs(aspect - 1f * image.getOriginalWidth() / image.getOriginalHeight());
    }

    // Picks the image whose aspect ratio is closest to w/h and makes it current
    private IImage findImageBySize(float w, float h) {
        // A height of 0 gives no usable ratio, so the current image is kept. The int arguments
        // widen to float, so 400 and 300 give 1.333 and not 1.
        if (h == 0) {
            return getCurrentImage();
        } else {
            int iBestImage = currentIndex;
            float aspect = w / h;
            float minDiff = aspectDiff(currentIndex, aspect);
            // The strict comparison keeps the current image on a tie. Example: images of 1920x1080
            // (1.778) and 800x600 (1.333), with a request of 400x300 (1.333), give diffs of 0.444
            // and 0, so the 800x600 image becomes current.
            for (int i = 0; i < images.size(); i++) {
                float diff = aspectDiff(i, aspect);
                if (diff < minDiff) {
                    minDiff = diff;
                    iBestImage = i;
                }
            }
            currentIndex = iBestImage;
            return getCurrentImage();
        }
    }

}
