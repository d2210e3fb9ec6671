/*
 * Pairs a type string with a list of nested Parcelable extensions and writes both to a Parcel.
 * Only the list reference is final, so the list is filled after construction. It goes through
 * BaseItem's list helpers, which write the element count first and tag each element with its
 * describeContents value. equals and hashCode both depend on the list contents in order, so their
 * results change as elements are added.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AdVastExtension extends BaseItem implements Parcelable {
	public static final int TYPE = ItemsConsts.AD_EXTENSION;
	
	public final String          mType;
	public final List<Parcelable> mExtensions;
	
	public AdVastExtension (String type) {
		mType = type;
		mExtensions = new ArrayList<Parcelable>();
	}
	
	/**
	 * Reads the string first and then the counted list, the order writeToParcel uses; each element
	 * is rebuilt by the tag switch in BaseItem.readParcelableItem(Parcel), so an element type
	 * needs a case there to come back as an object.
	 */
	public AdVastExtension (Parcel source) {
		mType = source.readString();
		mExtensions = new ArrayList<Parcelable>();
		readParcelableList(source, mExtensions);
	}

	@Override
	public int describeContents () {
		return TYPE;
	}
	
	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeString(mType);
		writeParcelableList(dest, mExtensions, flags);
	}

	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		result = ( (prime * result)
		         + ( mExtensions == null
		                  ? 0
		                  : mExtensions.hashCode() ) );
		result = ( (prime * result)
		         + ( mType != null
		                  ? mType.hashCode()
		                  : 0 ) );
		return result;
	}

	@Override
	public boolean equals (Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AdVastExtension other = (AdVastExtension)obj;
		
		if (mExtensions == null) {
			if ( other.mExtensions != null) {
				return false;
			}
		} else if ( !mExtensions.equals(other.mExtensions) ) {
			return false;
		}
		if (mType == null) {
			if ( other.mType != null ) {
				return false;
			}
		} else if ( !mType.equals(other.mType) ) {
			return false;
		}
		return true;
	}

	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder();
		builder.append("AdVastExtension [");
		builder.append("mType=");
		builder.append(mType);
		builder.append(", ");
		builder.append("mExtensions=");
		builder.append(mExtensions);
		builder.append("]");
		return builder.toString();
	}
	
	public static final Creator<AdVastExtension> CREATOR =
			                        new Parcelable.Creator<AdVastExtension>() {
		@Override
		public AdVastExtension[] newArray (int size) {
			return new AdVastExtension[size];
		}
		@Override
		public AdVastExtension createFromParcel (Parcel source) {
			return new AdVastExtension(source);
		}
	};

}
