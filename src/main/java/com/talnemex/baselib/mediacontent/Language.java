package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A language: a name and its two-letter code.
 */
public interface Language extends Parcelable {

	String getName();

	String getIso2();
}
