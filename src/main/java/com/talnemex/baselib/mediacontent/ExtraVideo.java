package com.talnemex.baselib.mediacontent;

import android.os.Parcelable;

/**
 * An extra video (trailer or teaser) of a movie, as the content interfaces list it; nothing reads its members yet.
 */
public interface ExtraVideo extends Parcelable {
}
