/*
 * Parcelable ad action holding a type code, a target string, two flags and a list of beacon
 * strings. getIntent wraps the target and the default-browser flag in a ".handle_menu_action"
 * intent, and the static overload builds the same intent without an instance. The parcel form
 * packs both flags into one int, and Action.convertAction turns a switch-channel AdAction into an
 * Action.
 */
package com.talnemex.tv.market.items;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AdAction implements Parcelable {
	public static final int TYPE_LINK = 0;
	public static final int TYPE_EMAIL = 1;
	public static final int TYPE_CALL = 2;
	public static final int TYPE_SWITCH_CHANNEL = 3;
	public static final int TYPE = 10;
	public final int mType;
	/**
	 * Not final, unlike the other fields, so the target can be replaced after construction.
	 */
	public String mTarget;
	public final boolean mDefault;
	public final boolean mDefaultBrowser;
	public final List<String> mBeacons;

	public AdAction(int type, String target, boolean def, boolean defBrowser) {
		super();
		this.mType = type;
		this.mTarget = target;
		this.mDefault = def;
		this.mDefaultBrowser = defBrowser;
		mBeacons = new ArrayList<String>();
	}

	public AdAction(AdAction source) {
		this.mType = source.mType;
		this.mTarget = source.mTarget;
		this.mDefault = source.mDefault;
		this.mDefaultBrowser = source.mDefaultBrowser;
		// The beacons are copied into a new list, so adding beacons to the copy leaves the
		// source's list unchanged.
		this.mBeacons = new ArrayList<String>(source.mBeacons);
	}

	public AdAction(Parcel parcel) {
		mType = parcel.readInt();
		mTarget = parcel.readString();
		int flag = parcel.readInt();
		mDefault = ((flag & 1) != 0);
		// Decodes the bits set by writeToParcel: a flag of 3 sets both fields true, and 2 sets
		// only mDefaultBrowser.
		mDefaultBrowser = ((flag & 2) != 0);
		mBeacons = parcel.createStringArrayList();
	}

	public String getBeacon() {
		// Returns the first beacon, or null when the list is empty.
		return mBeacons.size() == 0 ? null : mBeacons.get(0);
	}

	public Intent getIntent() {
		return getIntent(mTarget, mDefaultBrowser);
	}

	public static Intent getIntent(String target, boolean defaultBrowser) {
		Intent intent = new Intent(".handle_menu_action");
		intent.putExtra("target", target);
		intent.putExtra("default_browser", defaultBrowser);
		return intent;
	}

	@Override
	public int describeContents() {
		// Returns TYPE (10) rather than a flags value.
		return TYPE;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mBeacons == null) ? 0 : mBeacons.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (mDefault ? 1231 : 1237);
		result = prime * result + (mDefaultBrowser ? 1231 : 1237);
		result = prime * result + ((mTarget == null) ? 0 : mTarget.hashCode());
		result = prime * result + mType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because getClass is compared, a subclass instance is never equal to an AdAction, even
		// with the same fields.
		if (getClass() != obj.getClass())
			return false;
		AdAction other = (AdAction) obj;
		if (mBeacons == null) {
			if (other.mBeacons != null)
				return false;
		} else if (!mBeacons.equals(other.mBeacons))
			return false;
		if (mDefault != other.mDefault)
			return false;
		if (mDefaultBrowser != other.mDefaultBrowser)
			return false;
		if (mTarget == null) {
			if (other.mTarget != null)
				return false;
		} else if (!mTarget.equals(other.mTarget))
			return false;
		if (mType != other.mType)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AdAction [mType=" + mType + ", mTarget=" + mTarget
				+ ", mDefault=" + mDefault + ", mDefaultBrowser="
				+ mDefaultBrowser + ", mBeacons=" + mBeacons + "]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mType);
		parcel.writeString(mTarget);
		// bit 0: mDefault, bit 1: mDefaultBrowser
		int flag = 0;
		if (mDefault) {
			flag += 1;
		}
		if (mDefaultBrowser) {
			flag += 2;
		}
		parcel.writeInt(flag);
		// Written last, matching the order in which the Parcel constructor reads.
		parcel.writeStringList(mBeacons);
	}

	public static final Parcelable.Creator<AdAction> CREATOR = new Parcelable.Creator<AdAction>() {

		@Override
		public AdAction[] newArray(int size) {
			return new AdAction[size];
		}

		@Override
		public AdAction createFromParcel(Parcel source) {
			return new AdAction(source);
		}
	};
}
