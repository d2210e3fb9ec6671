/*
 * Gives a support-library activity an action bar on every API level by routing menu, title,
 * lifecycle and item-selection calls to one ActionBarHelper. The helper is chosen once in the
 * constructor and never replaced. When the options menu is built, the optional handler edits it
 * first, then a search item gets its expand listener and searchable info, then the helper and the
 * superclass each see it. Title changes also swap the action bar icon between the title and
 * no-title theme attributes, and an expanding search view does the same.
 */
package com.talnemex.actionbarcompat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.talnemex.actionbarcompat.utils.ApiHelper;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Support package Activity that contains new Action Bar
 *
 */
public abstract class ActionBarFragmentActivity extends FragmentActivity {
    final ActionBarHelper mActionBarHelper;
    /**
     * Starts as an empty reference so get() yields null and no null check on the field is needed
     * before a handler is set.
     */
    private Reference<OnOptionsItemsHandler> mOptionsItemsHandler = new SoftReference<OnOptionsItemsHandler>(null);

    /**
     * noActionBar() runs here, before any subclass field initializer, so an override must not read
     * subclass fields; its answer fixes the helper for the activity's life.
     */
    public ActionBarFragmentActivity() {
        if (noActionBar()) {
            mActionBarHelper = new ActionbarHelperEmpty(this);
        } else {
            mActionBarHelper = ActionBarHelper.createInstance(this);
        }
    }

    public ActionBarFragmentActivity setOnOptionsItemsHandler(OnOptionsItemsHandler handler) {
        // Held weakly, so the caller must keep its own strong reference or the handler may be
        // collected and silently stop receiving menu callbacks.
        mOptionsItemsHandler = new WeakReference<OnOptionsItemsHandler>(handler);
        return this;
    }

    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return mActionBarHelper.getMenuInflater(super.getMenuInflater());
    }

    @SuppressLint("NewApi")
    @Override
    public void invalidateOptionsMenu() {
        // The flag comes from reflection on Activity; without the platform method the helper
        // rebuilds the menu itself.
        if (ApiHelper.HAS_INVALIDATE_OPTIONS_MENU) {
            super.invalidateOptionsMenu();
        } else {
            getActionBarHelper().invalidateOptionsMenu();
        }
    }

    protected boolean noActionBar() {
        return false;
    }

    /**
     * Calls collapseActionView method for MenuItem in API 14+ and Nothing on low API levels
     *
     * @param id id of the menu item to collapse
     */
    protected void collapseMenuItem(int id) {
        mActionBarHelper.collapseItem(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper gets first chance at the item; the superclass sees it only when the helper
        // returns false.
        return mActionBarHelper.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBarHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        dispatchOnOptionItemHandler(menu);

        MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null && ApiHelper.HAS_SEARCH_VIEW) {
            handleSearchView(search);
        }

        boolean retValue = false;
        retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
        // Bitwise | instead of || so the superclass is always called even when the helper already
        // returned true.
        return retValue | super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        mActionBarHelper.onTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title selects the no-title icon, e.g. setTitle("") uses attribute index
        // 1.
        updateActionbarIcon(title != null && title.length() > 0);
        super.setTitle(title);
    }

    private void updateActionbarIcon(boolean hasTitle) {
        int resourceId;
        // Index 0 holds the title icon and index 1 the no-title icon; a missing attribute reads as
        // 0, and the icon is then left unchanged.
        TypedArray a = getTheme().obtainStyledAttributes(R.style.ActionBarBackground,
                new int[]{R.attr.actionbarCompatTitleIcon, R.attr.actionbarCompatNoTitleIcon});
        if (hasTitle) {
            resourceId = a.getResourceId(0, 0);
        } else {
            resourceId = a.getResourceId(1, 0);
        }
        // Recycled after both reads and before setIcon, since the array must not be used once
        // recycled.
        a.recycle();
        if (resourceId != 0) {
            getActionBarHelper().setIcon(resourceId);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    private void handleSearchView(MenuItem item) {
        // Assumes the search item's action view is a SearchView; any other view type makes this
        // cast throw.
        SearchView searchView = (SearchView) item.getActionView();
        try {
            if (ApiHelper.EXPAND_LISTENER_SUPPORTED) {
                // On expand the title icon is forced; on collapse the icon is chosen again from
                // the current title, undoing the expand.
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        updateActionbarIcon(true);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        CharSequence title = ActionBarFragmentActivity.this.getTitle();
                        updateActionbarIcon(title != null && title.length() > 0);
                        return true;
                    }
                });
            }
        } catch (NoClassDefFoundError ignored) {}
        if (ApiHelper.HAS_SEARCH_VIEW) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
        }
    }

    private void dispatchOnOptionItemHandler(Menu menu) {
        OnOptionsItemsHandler handler = mOptionsItemsHandler.get();
        if (handler != null) {
            handler.onCreateOptionsMenu(menu);
        }
    }
}
