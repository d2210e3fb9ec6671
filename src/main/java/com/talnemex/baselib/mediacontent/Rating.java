package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A rating of a movie by a rating source, as the content interfaces list it; nothing reads its members yet.
 */
public interface Rating extends Parcelable {
}
