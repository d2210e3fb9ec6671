// Stands in for the Cast Companion Library's Utils (not served): only fromMediaInfo, which packs a MediaInfo into a
// Bundle so it can travel in an Intent.
package com.google.sample.castcompanionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

/**
 * Copies a MediaInfo's id, content type, stream type, duration, title, subtitle, image URLs and
 * custom data as text into a Bundle; a null MediaInfo gives null.
 */
public class Utils {

    public static Bundle fromMediaInfo(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content-id", info.getContentId());
        bundle.putString("content-type", info.getContentType());
        bundle.putInt("stream-type", info.getStreamType());
        bundle.putLong("stream-duration", info.getStreamDuration());
        MediaMetadata md = info.getMetadata();
        if (md != null) {
            bundle.putString(MediaMetadata.KEY_TITLE, md.getString(MediaMetadata.KEY_TITLE));
            bundle.putString(MediaMetadata.KEY_SUBTITLE, md.getString(MediaMetadata.KEY_SUBTITLE));
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : md.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putStringArrayList("images", images);
        }
        if (info.getCustomData() != null) {
            bundle.putString("custom-data", info.getCustomData().toString());
        }
        return bundle;
    }
}
