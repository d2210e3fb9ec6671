/*
 * Drives the platform ActionBar for API 11 and up and manages a refresh spinner on the menu's
 * refresh item. The spinner state lives in mIsRefreshing, so a request made before the menu exists
 * is stored and replayed when onCreateOptionsMenu receives the menu. Each new menu clears the
 * cached progress view so it is inflated again for that menu. Every ActionBar call checks for a
 * missing bar and does nothing then.
 */
package com.talnemex.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.actionbarcompat.utils.ApiHelper;

public class ActionBarHelperHoneycomb extends ActionBarHelper {
    private boolean mIsRefreshing = false;
    private Menu mOptionsMenu;
    private View mRefreshIndeterminateProgressView = null;

    protected ActionBarHelperHoneycomb(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        boolean res = super.onCreateOptionsMenu(menu);
        // Cleared because any cached view belonged to the previous menu; leaving it would skip
        // inflation and setVisible on the new refresh item.
        mRefreshIndeterminateProgressView = null;
        if (mIsRefreshing) {
            setRefreshActionItemState(true);
        }
        return res;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Shows or hides the indeterminate progress view on the "refresh" item
     *
     * @param refreshing true to show the progress spinner as the item's action view
     */
    @Override
    public void setRefreshActionItemState(boolean refreshing) {
        // Stored before the menu check so the state survives until a menu exists, e.g. true set in
        // onCreate shows the spinner once the menu is created.
        mIsRefreshing = refreshing;
        if (mOptionsMenu == null) {
            return;
        }
        MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (refreshing) {
                // Inflated once per menu and reused; the item is made visible only on that first
                // inflation.
                if (mRefreshIndeterminateProgressView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mRefreshIndeterminateProgressView = inflater.inflate(
                            R.layout.actionbar_indeterminate_progress, null);
                    refreshItem.setVisible(true);
                }
                refreshItem.setActionView(mRefreshIndeterminateProgressView);
            } else {
                // Removing the action view restores the item's normal icon; the item's visibility
                // is left as it was.
                refreshItem.setActionView(null);
            }
        }
    }

    @Override
    public void collapseItem(int id) {
        if (ApiHelper.HAS_COLLAPSE_ACTION_VIEW) {
            // the options menu may not have been created yet
            if (mOptionsMenu != null) {
                MenuItem item = mOptionsMenu.findItem(id);
                if (item != null) {
                    item.collapseActionView();
                }
            }
        } else {
            // Without the platform method this falls back to the base no-op.
            super.collapseItem(id);
        }
    }

    protected Context getActionBarThemedContext() {
        // Overridable hook for the context used to inflate the spinner; here it is the activity
        // itself.
        return mActivity;
    }

    @Override
    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public void show() {
        ActionBar ab = mActivity.getActionBar();
        if (ab != null) {
            ab.show();
        }
    }

    @Override
    public void hide() {
        ActionBar ab = mActivity.getActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    @Override
    public void invalidateOptionsMenu() {
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public boolean isVisible() {
        ActionBar ab = mActivity.getActionBar();
        return ab != null ? ab.isShowing() : false;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        ActionBar ab = mActivity.getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    @Override
    public void setIcon(int resId) {
        ActionBar ab = mActivity.getActionBar();
        // A zero resource id or a level below 14 leaves the icon as it is.
        if (ab != null && resId != 0 && ApiHelper.HAS_ACTION_BAR_SET_ICON) {
            ab.setIcon(resId);
        }
    }
}
