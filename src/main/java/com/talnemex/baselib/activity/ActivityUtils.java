package com.talnemex.baselib.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Typed fragment look-ups: null when there is no such fragment or it is of another class.
 */
public final class ActivityUtils {

    private ActivityUtils() {}

    public static <T> T findFragmentById(FragmentManager frManager, int id, Class<T> clazz) {
        return cast(frManager.findFragmentById(id), clazz);
    }

    public static <T> T findFragmentByTag(FragmentManager frManager, String tag, Class<T> clazz) {
        return cast(frManager.findFragmentByTag(tag), clazz);
    }

    private static <T> T cast(Fragment fragment, Class<T> clazz) {
        return clazz.isInstance(fragment) ? clazz.cast(fragment) : null;
    }
}
