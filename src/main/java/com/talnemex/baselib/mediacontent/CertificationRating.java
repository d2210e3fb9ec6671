package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * An age rating in a rating system, with whether it is inappropriate for children.
 */
public interface CertificationRating extends Parcelable {

	String getId();

	String getSystem();

	String getTag();

	boolean isInappropriate();
}
