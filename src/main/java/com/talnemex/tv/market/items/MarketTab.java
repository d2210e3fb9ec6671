/*
 * Immutable tab entry with a name, a link and a string type, parcelable so it can be passed
 * between Android components. Equality and hashing use all three strings and tolerate nulls.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MarketTab implements Parcelable {

    public static final int TYPE = ItemsConsts.TAB;

    public final String mName;
    public final String mHref;
    public final String mType;

    public MarketTab(String name, String href, String type) {
        mName = name;
        mHref = href;
        mType = type;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    private MarketTab(Parcel parcel) {
        mName = parcel.readString();
        mHref = parcel.readString();
        mType = parcel.readString();
    }

    // ================================ Parcelable Interface Methods ================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mHref);
        dest.writeString(mType);
    }

    public static final Parcelable.Creator<MarketTab> CREATOR = new Parcelable.Creator<MarketTab>() {
        @Override
        public MarketTab[] newArray(int size) {
            return new MarketTab[size];
        }

        @Override
        public MarketTab createFromParcel(Parcel source) {
            return new MarketTab(source);
        }
    };

    // ================================ Common methods: hashCode, equals and toString ================================

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof MarketTab) {
            MarketTab myType = (MarketTab) o;
            // TextUtils.equals treats two nulls as equal, which matches hashCode mapping a null
            // field to 0.
            return TextUtils.equals(mName, myType.mName)
                    && TextUtils.equals(mHref, myType.mHref)
                    && TextUtils.equals(mType, myType.mType);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Seed 17 with multiplier 31 mixes the fields in order, so swapping the name and href
        // values changes the hash.
        int hash = 17;
        hash = 31*hash + (mName == null ? 0 : mName.hashCode());
        hash = 31*hash + (mHref == null ? 0 : mHref.hashCode());
        hash = 31*hash + (mType == null ? 0 : mType.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Uses the runtime class name, so a subclass prints its own name.
        result.append( this.getClass().getName() );
        result.append( "[mName=" ).append( mName );
        result.append("; mHref=").append(mHref);
        result.append("; mType=").append(mType);
        result.append("]");
        return result.toString();
    }
}
