/*
 * Parcelable value that pairs a required event name, fixed at construction, with an optional data
 * string set later. writeToParcel writes both strings, and the private constructor reads them back
 * in the same order when the CREATOR rebuilds an instance. equals and hashCode both compare mData
 * and mEvent with null-safe checks, so equal objects always hash alike.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

public class AdTracking extends BaseItem implements Parcelable {
    public static final int TYPE = ItemsConsts.AD_TRACKING;

    public final String mEvent;
    /**
     * Left mutable and null after the public constructor, unlike mEvent; callers fill it in later.
     */
    public String mData;

    public AdTracking(String event) {
        mEvent = event;
    }

    /**
     * Reads event then data, matching the write order in writeToParcel; changing one order without
     * the other would swap the fields.
     */
    private AdTracking(Parcel source) {
        mEvent = source.readString();
        mData = source.readString();
    }

    @Override
    public int describeContents() {
        // Reports the item type constant as the contents descriptor.
        return TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEvent);
        dest.writeString(mData);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes mData first, then mEvent; with both null the result is 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = prime * result + ((mData == null) ? 0 : mData.hashCode());
        result = prime * result + ((mEvent != null) ? mEvent.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AdTracking other = (AdTracking) obj;
        if (mData == null) {
            if (other.mData != null) {
                return false;
            }
        } else if (!mData.equals(other.mData)) {
            return false;
        }
        if (mEvent == null) {
            if (other.mEvent != null) {
                return false;
            }
        } else if (!mEvent.equals(other.mEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AdTracking [mEvent=" + mEvent + ", mData=" + mData + "]";
    }

    public static final Parcelable.Creator<AdTracking> CREATOR = new Creator<AdTracking>() {

        @Override
        public AdTracking[] newArray(int size) {
            return new AdTracking[size];
        }

        @Override
        public AdTracking createFromParcel(Parcel source) {
            return new AdTracking(source);
        }
    };

}
