package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A country: an id, a name and its two-letter code.
 */
public interface Country extends Parcelable {

	String getId();

	String getName();

	String getAlpha2();
}
