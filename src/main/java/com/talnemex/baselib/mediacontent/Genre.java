package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A genre: an id, a name and images, if any (null when none).
 */
public interface Genre extends Parcelable {

	String getId();

	String getName();

	ImageMap getImages();
}
