/*
 * Supplies the shared Parcel helpers for the item classes. A single nested item is written as an
 * int tag, either its describeContents value or FLAG_NULL for null, followed by its own fields. A
 * list is written as a count followed by tagged items.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class BaseItem implements Parcelable {
	protected static final int FLAG_NULL = -1;
	protected static final String EMPTY_STRING = "";
	
	protected static void writeParcelableItem (Parcelable item, int flags, Parcel dest) {
		if (item != null) {
			dest.writeInt(item.describeContents());
			item.writeToParcel(dest, flags);
		} else {
			dest.writeInt(FLAG_NULL);
		}
	}
	
	/**
	 * Tests the tag only against FLAG_NULL; the given creator reads the body whatever the tag was.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Parcelable> T readParcelableItem (
			Parcel source, Parcelable.Creator<T> creator) {
		int flag = source.readInt();
		return flag != FLAG_NULL
				? creator.createFromParcel(source)
				: null;
	}
	
	/**
	 * Picks the creator from the tag; only AD_TRACKING has a case, and any other tag, FLAG_NULL
	 * included, returns null.
	 */
	protected static Parcelable readParcelableItem (Parcel source) {
		int flag = source.readInt();
		Parcelable out = null;
		switch (flag) {
		case ItemsConsts.AD_TRACKING:
			out = AdTracking.CREATOR.createFromParcel(source);
			break;
		}
		return out;
	}
	
	protected static void readParcelableList (Parcel source, List<Parcelable> dest) {
		int count = source.readInt();
		for (int i = 0; i < count; i++) {
			dest.add(readParcelableItem(source));
		}
	}
	
	protected static void writeParcelableList (Parcel dest, List<Parcelable> source, int flags) {
		dest.writeInt(source.size());
		for (Parcelable item : source) {
			writeParcelableItem(item, flags, dest);
		}
	}
}
