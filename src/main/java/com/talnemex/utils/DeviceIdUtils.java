package com.talnemex.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talnemex.baselib.app.ApplicationBase;

/**
 * The device id of the running application, and the device name sent to the servers: the model
 * with its screen size in pixels, longer side first.
 */
public class DeviceIdUtils extends com.norvolin.tvlib.utils.DeviceIdUtils {

    public static String getDeviceId() {
        return getDeviceId(ApplicationBase.getInstance());
    }

    public static String getDevice(int width, int height) {
        return Build.MODEL + "_" + Math.max(width, height) + "x" + Math.min(width, height);
    }

    public static String getDevice(DisplayMetrics dm) {
        return getDevice(dm.widthPixels, dm.heightPixels);
    }

    public static String getDevice(Context context) {
        return getDevice(context.getResources().getDisplayMetrics());
    }
}
