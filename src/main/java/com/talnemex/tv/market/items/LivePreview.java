/*
 * Models a preview image that carries an update time in milliseconds on top of the URL and width
 * kept by Image, and picks the best preview for a target width. getBestPreview scores candidates
 * with ComparatorScore and takes the minimum, falling back to getEmptyPreview when the list is
 * null or empty. COMPARATOR_WIDTH_TIME gives a plain ordering instead. Parcel writing and the
 * parcel constructor both put the update time after Image's own fields, so the two must keep the
 * same order.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LivePreview extends Image implements Parcelable {
    public static final int TYPE = ItemsConsts.LIVE_PREVIEW;
    /**
     * Orders by update time, then by width, both ascending.
     */
    public static final Comparator<LivePreview> COMPARATOR_WIDTH_TIME = new ComparatorWidthAndTime();

    public final int mUpdateTimeMs;

    public LivePreview(String url, int width, int updateTimeMs) {
        super(url, width);
        mUpdateTimeMs = updateTimeMs;
    }

    protected LivePreview(Parcel source) {
        super(source);
        mUpdateTimeMs = source.readInt();
    }

    /**
     * Placeholder with an empty URL, zero width and Integer.MAX_VALUE as its update time.
     */
    public static LivePreview getEmptyPreview() {
        return new LivePreview(new String(), 0, Integer.MAX_VALUE);
    }

    private static class ComparatorWidthAndTime implements Comparator<LivePreview> {

        @Override
        public int compare(LivePreview lhs, LivePreview rhs) {
            int updateTimedif = lhs.mUpdateTimeMs - rhs.mUpdateTimeMs;
            if (updateTimedif == 0) {
                updateTimedif = lhs.mWidth - rhs.mWidth;
            }
            return updateTimedif;
        }
    }

    private static class ComparatorScore implements Comparator<LivePreview> {
        private static final int NEGATIVE_KOEF = -3;
        private final int mTargetWidth;

        public ComparatorScore(int width) {
            mTargetWidth = width;
        }

        @Override
        public int compare(LivePreview lhs, LivePreview rhs) {
            // A smaller update time wins outright, and width only breaks ties.
            int updateTimedif = lhs.mUpdateTimeMs - rhs.mUpdateTimeMs;
            if (updateTimedif == 0) {
                int dif1 = lhs.mWidth - mTargetWidth;
                int dif2 = rhs.mWidth - mTargetWidth;
                // A width below the target is penalised three times as much as an equal excess.
                // For target 400, width 300 scores 300 and width 500 scores 100, so the wider
                // preview is preferred.
                if (dif1 < 0)
                    dif1 *= NEGATIVE_KOEF;
                if (dif2 < 0)
                    dif2 *= NEGATIVE_KOEF;
                updateTimedif = dif1 - dif2;
            }
            return updateTimedif;
        }
    }

    public static LivePreview getBestPreview(List<? extends LivePreview> previews, int width) {
        if (previews == null) {
            return getEmptyPreview();
        } else if (previews.size() == 0) {
            return getEmptyPreview();
        } else {
            // Collections.min returns the lowest score: the smallest update time and, among those,
            // the width closest to the target under the penalty above.
            return Collections.min(previews, new ComparatorScore(width));
        }
    }

    @Override
    public int describeContents() {
        return TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mUpdateTimeMs);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the update time into Image's hash, so objects that are equal under equals, which
        // also needs the same update time, hash alike.
        result = prime * result + mUpdateTimeMs;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = this == obj;
        if (!result) {
            // Image's equality must hold first, then the update times must match.
            result = super.equals(obj);
            if (!result)
                result = false;
            else {
                if (!(obj instanceof LivePreview))
                    result = false;
                else {
                    LivePreview other = (LivePreview) obj;
                    result = mUpdateTimeMs == other.mUpdateTimeMs;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "LivePreview [mUpdateTimeMs=" + mUpdateTimeMs + ", mUrl=" + mUrl + ", mWidth=" + mWidth + "]";
    }

    public static final Parcelable.Creator<LivePreview> CREATOR = new Parcelable.Creator<LivePreview>() {
        @Override
        public LivePreview[] newArray(int size) {
            return new LivePreview[size];
        }

        @Override
        public LivePreview createFromParcel(Parcel source) {
            return new LivePreview(source);
        }
    };
}
