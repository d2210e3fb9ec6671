package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A production company of a movie, as the content interfaces list it; nothing reads its members yet.
 */
public interface ProductionCompany extends Parcelable {
}
