package com.talnemex.advertisement.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talnemex.advertisement.google.AdIdInfo;
import com.talnemex.advertisement.google.AdvertisingIdClient;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libdeviceutils.DisplayUtils;
import com.talnemex.utils.LogTv;

/**
 * Ads related information.
 *
 */

public class AdUtil {

    private final static String TAG = AdUtil.class.getName();

    /**
     * Getting Advertisement ID (for adv).
     *
     * @return Returns Google Advertisement ID or NULL
     */
    @Nullable
    public static String getAdvertisingId() {
        return getAdvertisingId(ApplicationBase.getInstance());
    }
    /**
     * Getting display metrics of the default display
     *
     * @return Returns DisplayMetrics object of the default display or NULL
     */
    @Nullable
    public static DisplayMetrics getDisplayMetrics() {
        try {
            Context context = ApplicationBase.getInstance();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics;
        } catch (Exception e) {
            LogTv.e(TAG, e);
            return null;
        }

    }

    @Nullable
    public static Point getDisplaySize() {
        try {
            Context context = ApplicationBase.getInstance();
            return DisplayUtils.getDisplaySizeForPlayer(context);
        } catch (Exception e) {
            LogTv.e(TAG, e);
            return null;
        }

    }

    /**
     * Getting Advertisement ID (for adv).
     *
     * @param context Context used for receiving Advertisement ID
     * @return Returns Google Advertisement ID or NULL
     */
    @Nullable
    public static String getAdvertisingId(Context context) {
        String advertisingId = null;
        try {
            AdIdInfo adInfo = AdvertisingIdClient.getAdInfoSyncSafe(context);
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                advertisingId = adInfo.getAdvertisingId();
            }
        } catch (Throwable e) {
            LogTv.e(TAG, e);
        }
        return advertisingId;
    }

}
