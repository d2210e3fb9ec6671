package com.talnemex.tv.market.items;

import android.os.Parcel;

import com.talnemex.tv.market.items.interfaces.ItemUi;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields shared by channels and VOD videos. Subclasses write these first in writeToParcel and read
 * them first through the Parcel constructor.
 */
public abstract class BaseVideoItem extends BaseItemChild implements ItemUi {

	public String mId;
	public String mName;
	public String mDescription;
	public String mStreamsHref;
	public final List<Image> mLogos;

	protected BaseVideoItem() {
		mLogos = new ArrayList<Image>();
	}

	protected BaseVideoItem(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mDescription = source.readString();
		mStreamsHref = source.readString();
		mLogos = source.createTypedArrayList(Image.CREATOR);
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeString(mStreamsHref);
		dest.writeTypedList(mLogos);
	}
}
