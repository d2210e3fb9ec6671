package com.talnemex.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;

/**
 * API 14 and up: as Honeycomb, inflating the progress view in the action bar's themed context.
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

    protected ActionBarHelperICS(Activity activity) {
        super(activity);
    }

    @Override
    protected Context getActionBarThemedContext() {
        final ActionBar ab = mActivity.getActionBar();
        return ab != null ? ab.getThemedContext() : mActivity;
    }
}
