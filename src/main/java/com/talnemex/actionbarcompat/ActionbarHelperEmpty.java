/*
 * Stands in when the activity opts out of the action bar: every operation does nothing, and
 * isRefreshing and isVisible always report false, so callers need no null checks.
 */
package com.talnemex.actionbarcompat;

import android.app.Activity;

/**
 * No-op helper used when the activity has no action bar
 */
public class ActionbarHelperEmpty extends ActionBarHelper {
    protected ActionbarHelperEmpty(Activity activity) {
        super(activity);
    }

    @Override
    public void setRefreshActionItemState(boolean refreshing) {

    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {
    }

    @Override
    public void invalidateOptionsMenu() {
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {

    }

    @Override
    public void setIcon(int resId) {

    }
}
