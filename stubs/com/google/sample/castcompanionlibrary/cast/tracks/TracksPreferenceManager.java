// Stands in for the Cast Companion Library's TracksPreferenceManager (not served): the caption style for text
// tracks, taken from the system's caption settings.
package com.google.sample.castcompanionlibrary.cast.tracks;

import android.content.Context;

import com.google.android.gms.cast.TextTrackStyle;

public class TracksPreferenceManager {
    private final Context mContext;

    public TracksPreferenceManager(Context context) {
        mContext = context;
    }

    public TextTrackStyle getTextTrackStyle() {
        return TextTrackStyle.fromSystemSettings(mContext);
    }
}
