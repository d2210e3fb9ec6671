/*
 * Plain certification rating built from a single tag string, with null-safe getters and Parcel
 * support.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talnemex.baselib.mediacontent.CertificationRating;
import com.talnemex.baselib.parcelables.BaseParcelable;

import java.util.Collections;
import java.util.List;

public class SimpleCertificationRating extends BaseParcelable implements CertificationRating {
	public static final Parcelable.Creator<SimpleCertificationRating> CREATOR = new SimpleCertificationRatingCreator();

	/**
	 * Built with the private constructor, so all its fields are null and the getters return empty
	 * strings.
	 */
	public static final SimpleCertificationRating EMPTY = new SimpleCertificationRating();

	public String tag;
	public boolean inappropriate;
	public String system;
	public String id;


	public static List<SimpleCertificationRating> fromTag(String tag) {
		// A null or empty tag gives an empty list; any other tag gives a one-item list.
		return TextUtils.isEmpty(tag) ? Collections.<SimpleCertificationRating>emptyList() : Collections.singletonList(new SimpleCertificationRating(tag));
	}

	public SimpleCertificationRating(String tag) {
		this.tag = tag;
		// Every rating built from a tag gets the fixed system "RARS" and an empty id.
		this.system = "RARS";
		this.id = "";
		// Exact, case-sensitive match: only the tag "18+" is flagged, so "18 +" or a null tag is
		// not.
		this.inappropriate = "18+".equals(tag);
	}

	protected SimpleCertificationRating(Parcel in) {
		// Reads id, system and tag, then a byte where any nonzero value means inappropriate. This
		// must keep the order writeToParcel uses.
		id = in.readString();
		system = in.readString();
		tag = in.readString();
		inappropriate = in.readByte() != 0 ;
	}

	private SimpleCertificationRating(){}

	@NonNull
	@Override
	public String getId() {
		return id != null ? id: "";
	}

	@NonNull
	@Override
	public String getSystem() {
		return system != null ? system : "";
	}

	@NonNull
	@Override
	public String getTag() {
		return tag != null ? tag : "";
	}

	@Override
	public boolean isInappropriate() {
		return inappropriate;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(system);
		parcel.writeString(tag);
		parcel.writeByte((byte) (inappropriate ? 1 : 0));
	}
}
