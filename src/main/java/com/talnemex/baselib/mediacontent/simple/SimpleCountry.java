/*
 * Plain country with a name, an id and a two-letter code, null-safe getters and Parcel support.
 * The shorter constructors fill the missing fields with empty strings.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.talnemex.baselib.mediacontent.Country;
import com.talnemex.baselib.parcelables.BaseParcelable;

import java.util.ArrayList;
import java.util.List;

public class SimpleCountry extends BaseParcelable implements Country {
	public static final Parcelable.Creator<SimpleCountry> CREATOR = new SimpleCountryCreator();

	/**
	 * All fields are null here, and the getters turn null into empty strings.
	 */
	public static final SimpleCountry EMPTY = new SimpleCountry();


	public String name;
	public String id;
	public String alpha2;


	/**
	 * Returns a new mutable ArrayList typed as List<Country>.
	 */
	@NonNull
	public static List<Country> fromStringList(List<String> strings) {
		List<Country> countries = new ArrayList<>();
		// Makes one country per string, name only. A null list throws NullPointerException from
		// the loop.
		for (String nameString : strings) {
			countries.add(new SimpleCountry(nameString));
		}
		return countries;
	}

	public SimpleCountry(String name) {
		this(name,"");
	}

	public SimpleCountry(String name,String id){
		this(name,id,"");
	}

	public SimpleCountry(String name,String id,String alpha2){
		this.name = name;
		this.id = id;
		this.alpha2 = alpha2;
	}

	protected SimpleCountry(Parcel in) {
		// The field order name, id, alpha2 must match writeToParcel.
		name = in.readString();
		id = in.readString();
		alpha2 = in.readString();
	}

	private SimpleCountry(){}

	@NonNull
	@Override
	public String getName() {
		return name != null ? name : "";
	}

	@NonNull
	@Override
	public String getId() {
		return id != null ? id : "";
	}

	@NonNull
	@Override
	public String getAlpha2() {
		return alpha2 != null ? alpha2 : "";
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(name);
		parcel.writeString(id);
		parcel.writeString(alpha2);
	}
}
