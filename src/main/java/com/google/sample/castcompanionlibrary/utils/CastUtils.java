/*
 * Picks one image from a list of cast WebImages by the img_type query parameter of its URL.
 * getLogo, getHorBanner and getVerBanner each call the shared lookup with a type prefix and a
 * fallback position: 0, 1 and 2 respectively.
 */
package com.google.sample.castcompanionlibrary.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.images.WebImage;

import java.util.List;

/**
 * Misc utils for CastCompanionLibrary
 */
 
public class CastUtils {
    public static final WebImage EMPTY_IMAGE = new WebImage(Uri.EMPTY);
    private static final String H_BANNER = "h_banner";
    private static final String V_BANNER = "v_banner";
    private static final String LOGO = "logo";
    private static final String IMAGE_TYPE = "img_type";
    
    public static WebImage getLogo(List<WebImage> images) {
        return getImageByType(images, LOGO, 0);

    }

    public static WebImage getHorBanner(List<WebImage> images) {
        return getImageByType(images, H_BANNER, 1);
    }
    public static WebImage getVerBanner(List<WebImage> images) {
        return getImageByType(images, V_BANNER, 2);
    }
    private static WebImage getImageByType(List<WebImage> images,
            String type, int defImageIndex) {
        // A null or empty list returns the shared EMPTY_IMAGE instead of failing.
        if ((images == null) || images.isEmpty()) {
            return EMPTY_IMAGE;
        }
        // scan to see if there is a type
        for (int i = images.size() - 1; i >= 0; i--) {
            WebImage image = images.get(i);
            String ty = image.getUrl().getQueryParameter(IMAGE_TYPE); //"img_type"
            if (!TextUtils.isEmpty(ty) && ty.startsWith(type)) {
                return image;
            }
        }
            
        // Without a match, the fallback position is used if the list is long enough, otherwise the
        // first image; for example, getVerBanner on a two-image list without types returns index
        // 0.
        if (defImageIndex >= 0 && defImageIndex < images.size()) {
            return images.get(defImageIndex);
        }
        return images.get(0);

    }
}
