/*
 * Action-bar activity that sets up the options menu. It lets a weakly held handler see the menu
 * first, connects the search item to the system search service, and restores the refresh spinner
 * each time the menu is rebuilt. The refreshing flag survives menu rebuilds: the one-argument
 * setter only records a change and invalidates the menu, and onCreateOptionsMenu then applies it.
 * The action bar icon switches between two theme attributes depending on whether a title is shown.
 * This happens both from setTitle and when the search view expands or collapses.
 */
package com.talnemex.baselibsupport.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.appcompat.R;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.actionbarcompat.OnOptionsItemsHandler;
import com.talnemex.actionbarcompat.utils.ApiHelper;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public abstract class ActionBarFragmentSupportActivity extends ActionBarActivity {
    protected Menu mOptionsMenu;
    private View mRefreshIndeterminateProgressView = null;
    private boolean mIsRefreshing = false;

    /**
     * Empty until a handler is set, then held weakly, so the handler must be kept alive elsewhere.
     */
    private Reference<OnOptionsItemsHandler> mOptionsItemsHandler = new SoftReference<OnOptionsItemsHandler>(null);

    public ActionBarFragmentSupportActivity setOnOptionsItemsHandler(OnOptionsItemsHandler onOptionsItemsHandler) {
        mOptionsItemsHandler = new WeakReference<OnOptionsItemsHandler>(onOptionsItemsHandler);
        return this;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        dispatchOnOptionItemHandler(menu);
        mOptionsMenu = menu;
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            handleSearchView(item);
        }
        // A rebuilt menu needs its own progress view, so the cached one is dropped before the
        // refresh state is reapplied.
        mRefreshIndeterminateProgressView = null;

        if (mIsRefreshing) {
            setRefreshActionItemState(menu, true);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        boolean hasTitle = title!=null && title.length()>0;
        updateActionbarIcon(hasTitle);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void invalidateOptionsMenu() {
        if (ApiHelper.HAS_INVALIDATE_OPTIONS_MENU) {
            super.invalidateOptionsMenu();
        } else {
            supportInvalidateOptionsMenu();
        }
    }

    public void setRefreshActionItemState(boolean refreshing) {
        // Invalidating only on a real change avoids rebuilding the menu when the same state is set
        // repeatedly.
        if (mIsRefreshing != refreshing) {
            mIsRefreshing = refreshing;
            supportInvalidateOptionsMenu();
        }
    }

    public void setRefreshActionItemState(Menu optionsMenu, boolean refreshing) {
        mIsRefreshing = refreshing;

        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.menu_refresh);

            if (refreshItem != null) {
                if (refreshing) {
                    // The spinner view is inflated once per menu and reused on later calls. The
                    // item is made visible only at that first inflation.
                    if (mRefreshIndeterminateProgressView == null) {
                        mRefreshIndeterminateProgressView = getLayoutInflater().inflate(R.layout.actionbar_indeterminate_progress, null);
                        refreshItem.setVisible(true);
                    }
                    MenuItemCompat.setActionView(refreshItem, mRefreshIndeterminateProgressView);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }
    

    
    private void updateActionbarIcon(boolean hasTitle) {        
        // Index 0 holds the with-title icon and index 1 the no-title icon. A missing attribute
        // gives 0, which leaves the current icon unchanged. For example, an empty title reads
        // index 1.
        TypedArray a = getTheme().
                obtainStyledAttributes(R.style.ActionBarBackground, 
                        new int[] {R.attr.actionbarCompatTitleIcon, R.attr.actionbarCompatNoTitleIcon});
        int resId=0;
        if (hasTitle) {
            resId = a.getResourceId(0, 0);
        } else {
            resId = a.getResourceId(1, 0);
        }
        a.recycle();

        if (resId != 0) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setIcon(resId);
            }
        }
    }
    
    @SuppressLint("NewApi")
    private void handleSearchView(MenuItem item) {
        // The search item's action view must be a support SearchView, or this cast fails.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                updateActionbarIcon(true);
                // Returning true lets the expand go ahead. The collapse handler below also returns
                // true and restores the icon for the current title.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                CharSequence title = getTitle();
                updateActionbarIcon(title!=null && title.length()>0);
                return true;
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null){
            if(ApiHelper.HAS_SEARCHABLE_INFO){
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
        }
    }

    private void dispatchOnOptionItemHandler(Menu menu){
        OnOptionsItemsHandler l = mOptionsItemsHandler.get();
        if(l!=null){
            l.onCreateOptionsMenu(menu);
        }
    }




}
