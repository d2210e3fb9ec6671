/*
 * Looks up one image of a media item by a type key.
 */
package com.talnemex.baselib.mediacontent;

import com.talnemex.baselib.parcelables.IImage;

public interface ImageMap {

    IImage getImage(String type);
}
