/*
 * Parcelable description of a market action, made of a type code, one or two string values and a
 * status that setExecuted moves from new to executed. getIntent turns the action into a local
 * intent, and convertAction builds one from an ad action or a colon-separated target. The parcel
 * form carries every field in a fixed order. equals and hashCode compare type, values and status
 * but not the delay.
 */
package com.talnemex.tv.market.items;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Action extends BaseItem {
	public static final int ACTION_TYPE_PLAY_CHANNEL = 0;
	public static final int ACTION_TYPE_CHANGE_CHANNEL = 1;
	public static final int ACTION_TYPE_PLAY_VIDEO = 2;
	public static final int ACTION_TYPE_CHANGE_VIDEO = 3;
	public static final int ACTION_TYPE_CHANGE_ITEM = 4;
	public static final int ACTION_TYPE_PLAY_ITEM = 5;
	public static final int ACTION_TYPE_LINK = 6;
	public static final int ACTION_TYPE_OK = 7;
	public static final int ACTION_TYPE_CANCEL = 8;
	public static final int ACTION_NONE = -1;
	public static final int STATUS_NEW = 0;
	public static final int STATUS_EXECUTED = 1;
	public static final int TYPE = ItemsConsts.ACTION;
	/**
	 * One of the ACTION_TYPE_ codes; getIntent handles only codes 0 to 6, so OK, CANCEL and
	 * ACTION_NONE give a null intent.
	 */
	public final int mType;
	public final String mValue;
	public final String mValue2;
	/**
	 * Either STATUS_NEW or STATUS_EXECUTED, and it can still change after construction, unlike the
	 * type and values.
	 */
	public int mStatus;
	/** Seconds to wait before the action's intent is sent; 0 sends it at once. */
	public int mDelayInSeconds;

	public Action(int type, String value, String value2, int status) {
		// mDelayInSeconds keeps its default of 0 here.
		super();
		this.mType = type;
		this.mValue = value;
		this.mValue2 = value2;
		this.mStatus = status;
	}

	/**
	 * The read order must match writeToParcel: type, value, value2, status, delay.
	 */
	private Action(Parcel parcel) {
		mType = parcel.readInt();
		mValue = parcel.readString();
		mValue2 = parcel.readString();
		mStatus = parcel.readInt();
		mDelayInSeconds = parcel.readInt();
	}

	public int getType() {
		return mType;
	}

	public void setExecuted() {
		mStatus = STATUS_EXECUTED;
	}

	public Intent getIntent() {
		Intent linkIntent = null;
		switch (mType) {
		case ACTION_TYPE_PLAY_CHANNEL:
		case ACTION_TYPE_CHANGE_CHANNEL:
		case ACTION_TYPE_PLAY_VIDEO:
		case ACTION_TYPE_CHANGE_VIDEO:
		case ACTION_TYPE_CHANGE_ITEM:
		case ACTION_TYPE_PLAY_ITEM:
			// The six play and change types share one intent that carries the whole action, so the
			// receiver reads the type and values from it.
			linkIntent = new Intent(".page_account_action");
			linkIntent.putExtra("action", this);
			break;
		case ACTION_TYPE_LINK:
			linkIntent = new Intent(".page_send_url");
			// A link sends only mValue2 as the URL; mValue is not included.
			linkIntent.putExtra("url", mValue2);
			break;
		}

		return linkIntent;
	}

	@Override
	public int describeContents() {
		// Returns the item type constant rather than a flags value.
		return TYPE;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mType);
		parcel.writeString(mValue);
		parcel.writeString(mValue2);
		parcel.writeInt(mStatus);
		parcel.writeInt(mDelayInSeconds);
	}

	public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {

		@Override
		public Action[] newArray(int size) {
			return new Action[size];
		}

		@Override
		public Action createFromParcel(Parcel source) {
			return new Action(source);
		}
	};

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mStatus;
		result = prime * result + mType;
		result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
		result = prime * result + ((mValue2 == null) ? 0 : mValue2.hashCode());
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
		if (!(obj instanceof Action)) {
			return false;
		}
		Action other = (Action) obj;
		if (mStatus != other.mStatus) {
			return false;
		}
		if (mType != other.mType) {
			return false;
		}
		if (mValue == null) {
			if (other.mValue != null) {
				return false;
			}
		} else if (!mValue.equals(other.mValue)) {
			return false;
		}
		if (mValue2 == null) {
			if (other.mValue2 != null) {
				return false;
			}
		} else if (!mValue2.equals(other.mValue2)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Action [mType=" + mType + ", mValue=" + mValue + ", mValue2="
				+ mValue2 + ", mStatus=" + mStatus + "]";
	}

	public static Action convertAction(AdAction act) {
		// Only a channel-switch ad action is converted, through its target string; any other type,
		// or null, gives null.
		if (act != null)
			switch (act.mType) {
			case AdAction.TYPE_SWITCH_CHANNEL:
				return convertAction(act.mTarget);
			default:
				return null;
			}
		return null;
	}

	public static Action convertAction(String target) {
		Action action = null;
		if (!TextUtils.isEmpty(target)) {
			// "42" gives a PLAY_CHANNEL action with value 42, and "42:7" gives a PLAY_VIDEO action
			// with values 42 and 7; three or more parts give null. split drops trailing empty
			// parts, so "42:" counts as one part.
			String[] values = target.split(":");
			switch (values.length) {
			case 1:
				action = new Action(ACTION_TYPE_PLAY_CHANNEL, values[0], null,
						STATUS_NEW);
				break;
			case 2:
				action = new Action(ACTION_TYPE_PLAY_VIDEO, values[0],
						values[1], STATUS_NEW);
				break;
			default:
				break;
			}
		}
		return action;
	}

}
