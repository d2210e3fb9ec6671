/*
 * Defines the common helper contract the activity calls, plus a factory that picks an
 * implementation by API level. Lifecycle, menu and selection hooks default to doing nothing or
 * passing through, so subclasses override only what their level needs; the remaining operations
 * are abstract.
 */
package com.talnemex.actionbarcompat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class ActionBarHelper {
    protected Activity mActivity;

    /**
     * Collapse MenuItemId action view with given id
     *
     * @param id - id of action view
     */
    public void collapseItem(int id) {
    }

    /**
     * Factory method, picks the helper matching the current API level
     */
    public static ActionBarHelper createInstance(Activity activity) {
        // Checked from newest down, e.g. SDK_INT 13 fails the 14 test and passes the 11 test,
        // giving the Honeycomb helper.
        return Build.VERSION.SDK_INT >= 14
                ? new ActionBarHelperICS(activity)
                : Build.VERSION.SDK_INT >= 11
                ? new ActionBarHelperHoneycomb(activity)
                : new ActionBarHelperBase(activity);
    }

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onPostCreate(Bundle savedInstanceState) {}

    public boolean onCreateOptionsMenu(Menu menu) {
        // True by default so the menu is shown unless a subclass says otherwise.
        return true;
    }

    protected void onTitleChanged(CharSequence title, int color) {}

    public abstract void setRefreshActionItemState(boolean refreshing);

    public abstract boolean isRefreshing();

    public abstract void show();

    public abstract void hide();

    public abstract void invalidateOptionsMenu();

    public abstract boolean isVisible();

    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract void setIcon(int resId);

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        // Returns the activity's own inflater unchanged; subclasses may wrap it.
        return superMenuInflater;
    }
}
