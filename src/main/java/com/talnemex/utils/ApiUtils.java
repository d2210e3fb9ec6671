/*
 * Selects between newer and older Android APIs at run time, using ApiHelper flags, for reading a
 * Bundle string with a default and for setting a view background.
 */
package com.talnemex.utils;

import com.talnemex.actionbarcompat.utils.ApiHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

public class ApiUtils {

    public static String getString(Bundle bundle, String key, String theDefault) {
        if (bundle == null) {
            return theDefault;
        } else if (ApiHelper.HAS_BUNDLE_GET_STRING) {
            return bundle.getString(key, theDefault);
        } else {
            String res = bundle.getString(key);
            // On older APIs a key stored with a null value is treated the same as a missing key.
            return res == null? theDefault : res;
        }
    }

    public static void setBackground(View target, Drawable drawable) {
        if (ApiHelper.HAS_SET_BACKGROUND) {
            target.setBackground(drawable);
        } else {
            target.setBackgroundDrawable(drawable);
        }
    }

}
