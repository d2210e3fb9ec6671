/*
 * Holds one market subscription offer (its identity, period type, links, texts, subscribed flag
 * and list of payment options) and can be passed between Android components through a Parcel. The
 * first entry of mPayments acts as the main payment: getMainPayment, getBuyUrl, getBuyText and
 * getTypeDescription each read index 0 only when the list is non-empty. The subscribed flag
 * switches the buy button from a price to an unsubscribe link and label. writeToParcel and the
 * Parcel constructor must keep the same field order, and mTypeDescription is a lazily filled cache
 * that equals and hashCode leave out.
 */
package com.talnemex.tv.market.items;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talnemex.R;

import java.util.ArrayList;
import java.util.List;

public class MarketSubscription implements Parcelable {

    public static final int TYPE = ItemsConsts.SUBSCRIPTION;
    /**
     * Period codes for mType; getTypeDescription also uses them as indexes into the
     * subscription_types_description string array, and TYPE_NONE is the one code it never looks up
     * there.
     */
    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_YEAR = 3;
    public static final int TYPE_FREE = 4;
    public static final int TYPE_NONE = 5;

    public final int mType;
    public final String mId;
    /**
     * Cached period text; it starts null unless restored from a Parcel and is filled by the first
     * call to getTypeDescription that finds it empty.
     */
    private String mTypeDescription;
    public final String mHref;
    public String mUnsubscribeHref;
    public String mName;
    public String mDescription;
    public String mConfirmation;
    public final boolean mSubscribed;
    /**
     * Payment options, created empty by the public constructor and filled by callers; index 0 is
     * treated as the main payment.
     */
    public final List<MarketPayment> mPayments;
    
    public MarketSubscription(String id, int type, String href, boolean subscribed) {
        mType = type;
        mId = id;
        mHref = href;
        mSubscribed = subscribed;
        mPayments = new ArrayList<MarketPayment>();
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    private MarketSubscription(Parcel parcel) {
        mType = parcel.readInt();
        mId = parcel.readString();
        mTypeDescription = parcel.readString();
        mHref = parcel.readString();
        mUnsubscribeHref = parcel.readString();
        mName = parcel.readString();
        mDescription = parcel.readString();
        mConfirmation = parcel.readString();
        // written as 0 when subscribed
        mSubscribed = parcel.readInt() == 0;
        mPayments = parcel.createTypedArrayList(MarketPayment.CREATOR);
    }

    public MarketPayment getMainPayment() {
        // Returns null rather than throwing when there are no payments.
        return mPayments.size() == 0 ? null : mPayments.get(0);
    }

    public String getBuyUrl() {
        // When subscribed, returns the unsubscribe link, which stays null if it was never set.
        // Otherwise returns the main payment's href, or a new empty string when the list is empty.
        return mSubscribed 
                ? mUnsubscribeHref
                : mPayments.size() > 0 ? mPayments.get(0).mHref : new String();
    }
    
    /**
     * When subscribed, returns the localized unsubscribe label. Otherwise returns the main
     * payment's formatted price, or an empty string when there are no payments or no price.
     */
    public String getBuyText(Resources res) {
        return mSubscribed 
                ? res.getString(R.string.unsubscribe)
                : mPayments.size() > 0 && mPayments.get(0).mPrice != null
                        ? mPayments.get(0).mPrice.mFormattedPrice : new String();
    }
    
    public String getTypeDescription(Resources res) {
        // A subscription the user already has gets no period text and returns null.
        if (mSubscribed) {
            return null;
        } else {
            // Computes only when the cache is null or empty, so a value restored from a Parcel or
            // filled earlier is reused.
            if (TextUtils.isEmpty(mTypeDescription)) {
                // The main payment's period is taken first, but for any type other than TYPE_NONE
                // the localized array entry below replaces it; e.g. TYPE_MONTH (2) yields element
                // 2 of the array.
                if (mPayments.size() > 0) {
                    mTypeDescription = mPayments.get(0).mPeriod;
                }
                if (mType != TYPE_NONE) {
                    mTypeDescription = res.getStringArray(R.array.subscription_types_description)[mType];
                }
            }    
            return mTypeDescription;
        }
    }

    // ================================ Parcelable Interface Methods ================================

    @Override
    public int describeContents() {
        return TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mId);
        dest.writeString(mTypeDescription);
        dest.writeString(mHref);
        dest.writeString(mUnsubscribeHref);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mConfirmation);
        // 0 means subscribed, matching the inverted read in the Parcel constructor.
        dest.writeInt(mSubscribed ? 0 : 1);
        // Written last, so the constructor reads it with createTypedArrayList after all scalar
        // fields.
        dest.writeTypedList(mPayments);
    }

    public static final Parcelable.Creator<MarketSubscription> CREATOR = new Parcelable.Creator<MarketSubscription>() {
        @Override
        public MarketSubscription[] newArray(int size) {
            return new MarketSubscription[size];
        }
 
        @Override
        public MarketSubscription createFromParcel(Parcel source) {
            return new MarketSubscription(source);
        }
    };
    
    // ================================ Common methods: hashCode, equals and toString ================================
    @Override
    public int hashCode() {
        // Combines the same set of fields that equals compares and leaves out mTypeDescription, so
        // two subscriptions that differ only in cached period text hash and compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mConfirmation == null) ? 0 : mConfirmation.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mHref == null) ? 0 : mHref.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result
                + ((mPayments == null) ? 0 : mPayments.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (mSubscribed ? 1231 : 1237);
        result = prime * result + mType;
        result = prime * result
                + ((mUnsubscribeHref != null ? mUnsubscribeHref.hashCode() : 0));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof MarketSubscription))
            return false;
        MarketSubscription other = (MarketSubscription) obj;
        if (mConfirmation == null) {
            if (other.mConfirmation != null)
                return false;
        } else if (!mConfirmation.equals(other.mConfirmation))
            return false;
        if (mDescription == null) {
            if (other.mDescription != null)
                return false;
        } else if (!mDescription.equals(other.mDescription))
            return false;
        if (mHref == null) {
            if (other.mHref != null)
                return false;
        } else if (!mHref.equals(other.mHref))
            return false;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        // List equality compares payments element by element in order, so the same payments in a
        // different order are not equal.
        if (mPayments == null) {
            if (other.mPayments != null)
                return false;
        } else if (!mPayments.equals(other.mPayments))
            return false;
        if (mSubscribed != other.mSubscribed)
            return false;
        if (mType != other.mType)
            return false;
        if (mUnsubscribeHref == null) {
            if (other.mUnsubscribeHref != null)
                return false;
        } else if (!mUnsubscribeHref.equals(other.mUnsubscribeHref))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MarketSubscription "
                + "[mType=" + mType + ", " 
                + "mTypeDescription=" + mTypeDescription + ", " 
                + "mId=" + mId + ", " 
                + "mHref=" + mHref + ", " 
                + "mUnsubscribeHref=" + mUnsubscribeHref + ", " 
                + "mName=" + mName + ", " 
                + "mDescription=" + mDescription + ", "
                + "mConfirmation=" + mConfirmation + ", " 
                + "mSubscribed=" + mSubscribed + ", " 
                + "mPayments=" + mPayments + "]";
    }

}
