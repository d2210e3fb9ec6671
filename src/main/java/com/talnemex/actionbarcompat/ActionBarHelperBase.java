package com.talnemex.actionbarcompat;

import android.app.Activity;

/**
 * Below API 11 there is no platform action bar; the activity goes without one.
 */
public class ActionBarHelperBase extends ActionbarHelperEmpty {

    protected ActionBarHelperBase(Activity activity) {
        super(activity);
    }
}
