/*
 * Immutable set of three integer rating figures (vote count, value and the user's own rating) with
 * value-based equality and Parcel support.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

public class Rating implements Parcelable {

    public static final int TYPE = ItemsConsts.RATING;

    public final int mVotes;
    public final int mValue;
    public final int mMyRating;
    
    public Rating(int votes, int value, int myRating) {
        mVotes = votes;
        mValue = value;
        mMyRating = myRating;
    }
    
    /**
     * Reads the ints in the same order writeToParcel writes them; no version marker is written, so
     * that order is the whole format.
     */
    private Rating(Parcel parcel) {
        mVotes = parcel.readInt();
        mValue = parcel.readInt();
        mMyRating = parcel.readInt();
    }

    // ================================ Parcelable Interface Methods ================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVotes);
        dest.writeInt(mValue);
        dest.writeInt(mMyRating);
    }

    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
 
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }
    };

    // ================================ Common methods: hashCode, equals and toString ================================

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Rating) {
            Rating myType = (Rating) o;
            // Equal only when all three ints match.
            return mVotes == myType.mVotes
                    && mValue == myType.mValue
                    && mMyRating == myType.mMyRating;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: votes 2, value 3, my rating 0 gives 17*31+2 = 529, then 529*31+3 = 16402, then
        // 16402*31+0 = 508462; large counts simply wrap on int overflow.
        int hash = 17;
        hash = 31*hash + mVotes;
        hash = 31*hash + mValue;
        hash = 31*hash + mMyRating;
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append( this.getClass().getName() );
        result.append( "[mVotes=" ).append( mVotes );
        result.append("; mValue=").append(mValue);
        result.append("; mMyRating=").append(mMyRating);
        result.append("]");
        return result.toString();
    }
}
