/*
 * Immutable payment option holding a name, type, price, link, id, phone and period, which can be
 * written to and read from a Parcel. writeToParcel and the private parcel constructor handle the
 * fields in the same order, with the price going through the base item helpers and Price.CREATOR.
 * equals and hashCode cover every field except the period.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MarketPayment extends BaseItem implements Parcelable {

    private static final int FLAG_NULL = -1;
	public static final int TYPE = ItemsConsts.PAYMENT;

    public final String mName;
    public final String mType;
    public final Price mPrice;
    public final String mHref;
    public final String mId;
    public final String mPhone;
    public final String mPeriod;

    /**
     * Stores the arguments as given with no checks, so any of them may be null.
     */
    public MarketPayment(String name, String type, Price price, String href, String id, String phone, String period) {
        mName = name;
        mType = type;
        mPrice = price;
        mHref = href;
        mId = id;
       	mPhone = phone;
        mPeriod = period;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mType);
        // Price sits third, between type and href, and the parcel constructor reads it in the same
        // slot.
        writeParcelableItem(mPrice, flags, dest);
        dest.writeString(mHref);
        dest.writeString(mId);
        dest.writeString(mPhone);
		dest.writeString(mPeriod);
    }

    public static final Creator<MarketPayment> CREATOR = new Creator<MarketPayment>() {

        @Override
        public MarketPayment[] newArray(int size) {
            return new MarketPayment[size];
        }

        @Override
        public MarketPayment createFromParcel(Parcel source) {
            return new MarketPayment(source);
        }
    };

    private MarketPayment(Parcel parcel) {
        mName = parcel.readString();
        mType = parcel.readString();
        mPrice = readParcelableItem(parcel, Price.CREATOR);
        mHref = parcel.readString();
        mId = parcel.readString();
        mPhone= parcel.readString();
		mPeriod = parcel.readString();
    }

	@Override
	public boolean equals(Object o) {
		boolean result = true;

		if (o == this) {
			result = true;
		} else if  (!(o instanceof MarketPayment)) {
			result = false;
		} else {
			MarketPayment myType = (MarketPayment) o;

			// TextUtils.equals treats two nulls as equal, and the chain stops at the first field
			// that differs. mPeriod is never compared, so payments that differ only in period are
			// equal.
			if (!TextUtils.equals(mName, myType.mName)) {
				result = false;
			} else if (!TextUtils.equals(mType, myType.mType)) {
				result = false;
			} else if (!TextUtils.equals(mHref, myType.mHref)) {
				result = false;
			} else if (!TextUtils.equals(mId, myType.mId)) {
				result = false;
			} else if (!TextUtils.equals(mPhone, myType.mPhone)) {
				result = false;
			} else if (mPrice == null) {
				if (myType.mPrice != null) {
					result = false;
				} else {
					result = true;
				}
			} else if (!mPrice.equals(myType.mPrice)) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Seed 17 and multiplier 31 over each field compared in equals, with a null field contributing 0.
		int hash = 17;

		hash = 31 * hash + (mName == null ? 0 : mName.hashCode());
		hash = 31 * hash + (mType == null ? 0 : mType.hashCode());
		hash = 31 * hash + (mHref == null ? 0 : mHref.hashCode());
		hash = 31 * hash + (mId == null ? 0 : mId.hashCode());
		hash = 31 * hash + (mPhone == null ? 0 : mPhone.hashCode());
		hash = 31 * hash + (mPrice == null ? 0 : mPrice.hashCode());

		return hash;
	}

	@Override
	public String toString() {
		// Starts with the runtime class name, so a subclass shows its own name.
		return getClass().getName()
				+ "[mName=" + mName
				+ "; mType=" + mType
				+ "; mHref=" + mHref
				+ "; mId=" + mId
				+ "; mPhone=" + mPhone
				+ "; mPrice=" + mPrice
                + "mPeriod=" + mPeriod + "]";
	}
}
