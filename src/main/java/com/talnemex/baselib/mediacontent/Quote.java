package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * A quote of a movie or an episode, as the content interfaces list it; nothing reads its members yet.
 */
public interface Quote extends Parcelable {
}
