package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A person of the cast: an id, a full name and images, if any (null when none).
 */
public interface Person extends Parcelable {

	String getId();

	String getFullName();

	ImageMap getImages();
}
