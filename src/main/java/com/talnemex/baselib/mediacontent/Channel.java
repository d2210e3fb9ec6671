/*
 * Media item that also exposes a language and a live preview image.
 */
package com.talnemex.baselib.mediacontent;

import android.support.annotation.NonNull;

import com.talnemex.baselib.parcelables.IImage;

public interface Channel extends MultiMedia {
	@NonNull
	Language getLanguage();
	@NonNull
	IImage getLivePreview();
}
