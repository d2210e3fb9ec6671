package com.talnemex.v3.items;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.lib.R;
import com.talnemex.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AppInfoItem {
    public String getAppBuildLabel(@NonNull Context context) {
        return context.getString(R.string.only_build) + " " + Util.getVersionCode(context);
    }

    public String getAppName(@NonNull Context context) {
        return context.getString(R.string.app_name);
    }

    public String getAppVersionLabel(@NonNull Context context) {
        // The version_only resource must contain a format placeholder for the version name.
        return String.format(context.getString(R.string.version_only), Util.getVersionName(context));
    }

    public String getCopyrightLabel(@NonNull Context context) {
        Calendar calendar = new GregorianCalendar();
        // Read from the device clock and default time zone at call time, so the label follows the
        // current year.
        int year = calendar.get(Calendar.YEAR);
        return context.getString(R.string.copyright, Integer.toString(year), context.getString(R.string.copyright_vendor));
    }

}
