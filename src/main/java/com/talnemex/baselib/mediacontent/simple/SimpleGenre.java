/*
 * Plain genre holding an id and a name, with null-safe getters, no images and Parcel support.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnemex.baselib.mediacontent.Genre;
import com.talnemex.baselib.mediacontent.ImageMap;
import com.talnemex.baselib.parcelables.BaseParcelable;

import java.util.ArrayList;
import java.util.List;

public class SimpleGenre extends BaseParcelable implements Genre{
	public static final Parcelable.Creator<SimpleGenre> CREATOR = new SimpleGenreCreator();

	/**
	 * All fields are null here, and the getters return empty strings for them.
	 */
	public static final SimpleGenre EMPTY = new SimpleGenre();

	public String id;
	public String name;


	@NonNull
	public static List<Genre> fromStringList(List<String> strings) {
		List<Genre> genres = new ArrayList<>();
		for (String nameString : strings) {
			// Each string becomes one genre with that name and an empty id. A null list throws
			// NullPointerException from the loop.
			genres.add(new SimpleGenre(nameString));
		}
		return genres;
	}

	public SimpleGenre(String name){
		this.id = "";
		this.name = name;
	}

	protected SimpleGenre(Parcel in) {
		// Reads id, then name, matching the order writeToParcel uses.
		id = in.readString();
		name = in.readString();
	}

	private SimpleGenre(){}

	@NonNull
	@Override
	public String getId() {
		return id != null ? id : "";
	}

	@NonNull
	@Override
	public String getName() {
		return name != null ? name : "";
	}

	@Nullable
	@Override
	public ImageMap getImages() {
		// Always null, because a simple genre carries no images.
		return null;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(name);
	}
}
