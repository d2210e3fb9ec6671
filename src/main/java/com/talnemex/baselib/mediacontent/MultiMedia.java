/*
 * Base contract for media items: identity, texts, images, certification ratings, genres, a media
 * rating, duration and year, plus Parcelable so items can travel in a Parcel.
 */
package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.media.RatingCompat;

import java.util.List;

public interface MultiMedia extends Parcelable {
	/**
	 * Kind codes from 0 to 2, numbered separately from the 101 to 109 type codes in IBase.
	 */
	public static final int CHANNEL = 0;
	public static final int MOVIE = 1;
	public static final int EVENT = 2;

	@Override
	int describeContents();
	@NonNull
	String getId();
	@NonNull
	String getTitle();
	@NonNull
	String getSubtitle();
	@NonNull
	String getDescription();
	@NonNull
	ImageMap getImageMap();
	@NonNull
	List<? extends CertificationRating> getCertificationRatings();
	@NonNull
	List<? extends Genre> getGenres();
	@NonNull
	RatingCompat getMediaRating();
	int getDuration();
	String getProductionYear();
}
