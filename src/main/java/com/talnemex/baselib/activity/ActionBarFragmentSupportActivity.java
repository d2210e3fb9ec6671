/*
 * Base activity that wires up the support action bar's options menu. Each menu creation first goes
 * to an optionally registered handler, then sets up the search item's view with this activity's
 * searchable info, then puts the refresh progress view back if refreshing. The refresh state is
 * kept in a field. setRefreshActionItemState(boolean) only rebuilds the menu, and
 * onCreateOptionsMenu applies the state to the new menu. Title changes and search expand/collapse
 * both pick the action bar icon through updateActionbarIcon.
 */
package com.talnemex.baselib.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.baselib.R;
import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.actionbarcompat.OnOptionsItemsHandler;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public abstract class ActionBarFragmentSupportActivity extends ActionBarActivity {

    /**
     * Progress view shown in place of the refresh item while refreshing; it is reused within one
     * menu and cleared whenever a new menu is created.
     */
    private View mRefreshIndeterminateProgressView = null;
    /**
     * Wanted refresh state, kept here so it can be applied again after each menu rebuild.
     */
    private boolean mIsRefreshing = false;

    protected Menu mOptionsMenu;
    /**
     * Starts by holding null, so dispatch does nothing until a handler is set; the setter then
     * stores only a weak reference, which does not keep the handler alive.
     */
    private Reference<OnOptionsItemsHandler> mOptionsItemsHandler = new SoftReference<OnOptionsItemsHandler>(null);

    public ActionBarFragmentSupportActivity setOnOptionsItemsHandler(final OnOptionsItemsHandler optionsItemsHandler) {
        mOptionsItemsHandler = new WeakReference<OnOptionsItemsHandler>(optionsItemsHandler);
        return this;
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        // The registered handler sees the menu before search and refresh are set up on it.
        dispatchOnOptionItemHandler(menu);
        mOptionsMenu = menu;
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (searchMenuItem != null) {
            handleSearchView(searchMenuItem);
        }
        // Cleared so the refresh branch inflates a new view for this menu rather than attaching
        // the one made for the previous menu.
        mRefreshIndeterminateProgressView = null;
        if (mIsRefreshing) {
            setRefreshActionItemState(menu, true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void setTitle(final CharSequence title) {
        // A title of only whitespace counts as no title, e.g. "  " selects the no-title icon.
        updateActionbarIcon(!isEmptyString(title));
        final android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    public CharSequence getBarTitle () {
        final android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            return ab.getTitle();
        } else {
            return super.getTitle();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void invalidateOptionsMenu() {
        // Uses the framework call where the flag says it exists, otherwise the support-library
        // equivalent.
        if (ApiHelper.HAS_INVALIDATE_OPTIONS_MENU) {
            super.invalidateOptionsMenu();
        } else {
            supportInvalidateOptionsMenu();
        }
    }

    private boolean isEmptyString(final CharSequence title) {
        // Trimming catches whitespace-only text: " " gives length 0, so true.
        return TextUtils.isEmpty(title) || title.toString().trim().length() == 0;
    }

    public void setRefreshActionItemState(boolean refreshing) {
        // Rebuilds only on a real change; onCreateOptionsMenu then applies the stored state to the
        // new menu.
        if (mIsRefreshing != refreshing) {
            mIsRefreshing = refreshing;
            supportInvalidateOptionsMenu();
        }
    }

    public void setRefreshActionItemState(final Menu menu, final boolean refreshing) {
        // The state is stored even when the menu or refresh item is missing, so the next menu
        // creation still applies it.
        mIsRefreshing = refreshing;
        if (menu == null) {
            return;
        }

        final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem == null) {
            return;
        }

        if (refreshing) {
            // Inflated once per menu; the item is made visible only on that first inflation.
            if (mRefreshIndeterminateProgressView == null) {
                mRefreshIndeterminateProgressView = getLayoutInflater().inflate(
                        R.layout.actionbar_indeterminate_progress, null);
                refreshItem.setVisible(true);
            }
            MenuItemCompat.setActionView(refreshItem, mRefreshIndeterminateProgressView);
        } else {
            MenuItemCompat.setActionView(refreshItem, null);
        }
    }

    private void updateActionbarIcon(final boolean hasTitle) {
        // Index 0 is the with-title icon and index 1 the no-title icon; a result of 0 means unset
        // and leaves the current icon as it is.
        final TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.ActionBarBackground,
                new int[] { R.attr.actionbarCompatTitleIcon, R.attr.actionbarCompatNoTitleIcon });
        final int resourceId = hasTitle ? typedArray.getResourceId(0, 0) : typedArray.getResourceId(1, 0);
        typedArray.recycle();
        if (resourceId != 0) {
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(resourceId);
            }
        }
    }

    @SuppressLint("NewApi")
    private void handleSearchView(final MenuItem searchMenuItem) {
        final android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView != null) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(final MenuItem item) {
                    // While search is expanded, the with-title icon is always used.
                    updateActionbarIcon(true);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(final MenuItem item) {
                    final android.support.v7.app.ActionBar ab = getSupportActionBar();
                    // On collapse the icon is chosen again from whatever title is current.
                    final CharSequence title = ab != null ? ab.getTitle() : getTitle();
                    updateActionbarIcon(!isEmptyString(title));
                    return true;
                }
            });


            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Searchable info is applied only when the API flag allows it and the system has info
            // for this component.
            if (searchManager != null && ApiHelper.HAS_SEARCHABLE_INFO) {
                final SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
                if (info != null) {
                    searchView.setSearchableInfo(info);
                }
            }
        }
    }


    private void dispatchOnOptionItemHandler(final Menu menu) {
        // get() is null when no handler was set or the weakly held one was collected.
        OnOptionsItemsHandler handler = mOptionsItemsHandler.get();
        if (handler != null) {
            handler.onCreateOptionsMenu(menu);
        }
    }

}
