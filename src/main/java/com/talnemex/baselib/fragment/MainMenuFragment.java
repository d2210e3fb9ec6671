/*
 * Builds a navigation-drawer screen. Layout ids for the menu and the content are read from the
 * fragment's XML attributes in onInflate, then onCreateView inflates the drawer layout and fills
 * its menu and content containers with them. An ActionBarDrawerToggle ties the drawer to the
 * action bar and invalidates the options menu whenever the drawer settles open or closed. onStart
 * and onConfigurationChanged keep the toggle in step. The host activity calls close to shut the
 * drawer and handleOptionitemSelected to pass menu taps on to the toggle.
 */
package com.talnemex.baselib.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.baselib.R;

public class MainMenuFragment extends BaseFragment {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Zero means no layout was given, and onCreateView then leaves that container empty.
     */
    private int mLayoutMenu = 0;
    private int mLayoutContent = 0;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Attributes are read by index into the DrawerMainMenu array: 0 is the menu layout and 1
        // the content layout. A missing attribute yields 0.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.DrawerMainMenu);
        try {
            mLayoutMenu = a.getResourceId(0, 0);
            mLayoutContent = a.getResourceId(1, 0);
        } finally {
            // recycle sits in finally so the TypedArray is released even if reading fails.
            a.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, inflate attaches the layout to it and returns the container
        // itself, so root is the container. With a null container, root is the inflated layout's
        // own root.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_menu_content, container);
        mDrawerLayout = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        // initDrawer accepts a null drawer_layout. The toggle then stays null, and every later use
        // of it is guarded by a null check.
        initDrawer(mDrawerLayout);
        if (mLayoutMenu != 0) {
            initMenu(inflater, root, mLayoutMenu);
        }
        if (mLayoutContent != 0) {
            initContent(inflater, root, mLayoutContent);
        }
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDrawerToggle != null) {
            // syncState matches the drawer indicator to the drawer's open or closed state once the
            // view exists.
            mDrawerToggle.syncState();
        }
    }

    private void initMenu(LayoutInflater inflater, ViewGroup root, int layout) {
        final ViewGroup menu = (ViewGroup) root.findViewById(R.id.main_activity_switcher);
        inflater.inflate(layout, menu, true);
    }

    private void initContent(LayoutInflater inflater, ViewGroup root, int layout) {
        final ViewGroup content = (ViewGroup) root.findViewById(R.id.container);
        inflater.inflate(layout, content, true);
    }

    private void initDrawer(DrawerLayout layout) {
        if (layout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    getActivity(),                    /* host Activity */
                    layout,                    /* DrawerLayout object */
                    R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
                    R.string.open_link,  /* "open drawer" description */
                    R.string.close  /* "close drawer" description */
            ) {

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    // Invalidating makes the activity prepare its options menu again for the new
                    // drawer state.
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                }
            };

            // Set the drawer toggle as the DrawerListener
            layout.setDrawerListener(mDrawerToggle);
        }
    }

    public void close() {
        // The drawer to close is found by the same main_activity_switcher id that initMenu fills.
        View dv = mDrawerLayout != null ? mDrawerLayout.findViewById(R.id.main_activity_switcher) : null;
        if (mDrawerLayout != null && dv != null) {
            mDrawerLayout.closeDrawer(dv);
        }
    }

    public boolean handleOptionitemSelected(MenuItem item) {
        // Returns false when there is no toggle; otherwise true only if the toggle consumed the
        // item.
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
    }
}
