/*
 * Computes feature flags once, when the class loads, either by comparing Build.VERSION.SDK_INT
 * with a level or by probing classes through reflection, so callers branch on a constant instead
 * of repeating checks. The reflection probes only see members a class declares itself, not
 * inherited ones. The helper methods may also be called directly for other probes.
 */
package com.talnemex.actionbarcompat.utils;

import android.app.Activity;
import android.os.Build;
import android.view.MenuItem;

/**
 * Class used to know during in runtime, which functionality is supported by current API level
 */
public class ApiHelper {
    @SuppressWarnings("unused")
    public interface VERSION_CODES {
        public static final int GINGERBREAD_MR1 = 10;
        public static final int HONEYCOMB = 11;
        public static final int HONEYCOMB_MR1 = 12;
        public static final int HONEYCOMB_MR2 = 13;
        public static final int ICE_CREAM_SANDWICH = 14;
        public static final int ICE_CREAM_SANDWICH_MR1 = 15;
        public static final int JELLY_BEAN = 16;
        public static final int JELLY_BEAN_MR1 = 17;
    }

    /**
     * True only when MenuItem itself declares collapseActionView on the running platform.
     */
    public static final boolean HAS_COLLAPSE_ACTION_VIEW = hasMethod(MenuItem.class, "collapseActionView");
    public static final boolean HAS_INVALIDATE_OPTIONS_MENU = hasMethod(Activity.class, "invalidateOptionsMenu");
    /**
     * Same threshold as HONEYCOMB, written as a literal.
     */
    public static final boolean HAS_SEARCH_VIEW = Build.VERSION.SDK_INT >= 11;
    public static final boolean EXPAND_LISTENER_SUPPORTED = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_ACTION_BAR = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_ACTION_BAR_SET_ICON = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_ACTIVITY_LIFECYCLE_CALLBACKS = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_PREFERENCE_FRAGMENT = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_SEARCHABLE_INFO = Build.VERSION.SDK_INT >= 8;
    public static final boolean HAS_GET_ACTION_MASKED = Build.VERSION.SDK_INT >= 8;
    public static final boolean HAS_SET_FITS_SYSTEM_WINDOW = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_GET_CALLBACK = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_GET_DEFAULT_USER_AGENT = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean HAS_BUNDLE_GET_STRING = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean HAS_SET_BACKGROUND = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;
    public static final boolean HAS_SCREEN_ORIENTATION_SENSOR_LANDSCAPE = Build.VERSION.SDK_INT >= 9;
    public static final boolean HAS_SET_SYSTEM_UI_VISIBILITY = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;
    /** The device has hardware back and home keys, so the screen shows no navigation bar. */
    public static final boolean HAS_HARDWARE_NAVIGATION_BAR = hasHardwareNavigationKeys();
    /** The Cast Companion Library's VideoCastManager runs from Gingerbread (API 9) on. */
    public static final boolean HAS_CAST_MANAGER = Build.VERSION.SDK_INT >= 9;
    public static final boolean HLS_SUPPORTED = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Uses getDeclaredField, so a field inherited from a superclass reports false; only
     * NoSuchFieldException is absorbed.
     */
    public static boolean hasField(Class<?> klass, String fieldName) {
        boolean result = false;
        try {
            klass.getDeclaredField(fieldName);
            result = true;
        } catch (NoSuchFieldException ignored) {
        }
        return result;
    }

    /**
     * Catches every Throwable, so a missing class, a linkage error or a missing method all yield
     * false instead of failing class loading.
     */
    public static boolean hasMethod(String className, String methodName,
                                    Class<?>... parameterTypes) {
        boolean result = false;
        try {
            Class<?> klass = Class.forName(className);
            klass.getDeclaredMethod(methodName, parameterTypes);
            result = true;
        } catch (Throwable th) {
        }
        return result;
    }

    /**
     * Unlike the string form, only NoSuchMethodException is caught, and only methods declared on
     * klass itself count.
     */
    public static boolean hasMethod(Class<?> klass, String methodName,
                                    Class<?>... paramTypes) {
        boolean result = false;
        try {
            klass.getDeclaredMethod(methodName, paramTypes);
            result = true;
        } catch (NoSuchMethodException ignored) {
        }
        return result;
    }

    /** Whether the device has back and home keys; false when the input service can't tell. */
    private static boolean hasHardwareNavigationKeys() {
        try {
            // Both keys must be reported; a device with back but no home key yields false.
            return android.view.KeyCharacterMap.deviceHasKey(android.view.KeyEvent.KEYCODE_BACK)
                    && android.view.KeyCharacterMap.deviceHasKey(android.view.KeyEvent.KEYCODE_HOME);
        } catch (Throwable th) {
            return false;
        }
    }

    /** True when the device runs API [level] or newer. */
    public static boolean api(int level) {
        // Live check for levels without a named flag, e.g. api(14) on a level 13 device returns
        // false.
        return Build.VERSION.SDK_INT >= level;
    }
}
