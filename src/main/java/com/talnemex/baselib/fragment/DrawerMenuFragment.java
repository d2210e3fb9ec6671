/*
 * Puts a navigation drawer inside a fragment. Layouts chosen through XML attributes in onInflate
 * are inflated into the drawer slot and the content slot, and an ActionBarDrawerToggle links the
 * drawer to the action bar home button. When a boolean resource turns the feature on, the action
 * bar container found in onAttach fades as the drawer slides, is hidden when the drawer opens and
 * comes back when it closes. Its visibility is saved and restored with instance state. Static
 * helpers find the fragment by FRAGMENT_ID in the activity's support fragment manager, so an
 * activity can close the drawer, route menu selections, lock the drawer or swap the drawer
 * indicator for an up arrow.
 */
package com.talnemex.baselib.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.baselib.R;
import com.talnemex.baselib.activity.ActivityUtils;
import com.talnemex.utils.Util;

public class DrawerMenuFragment extends BaseFragment {

    public static final int FRAGMENT_ID = R.id.main_activity_menu;
    private static final String ACTION_BAR_VISIBILITY_KEY = "action_bar_visibility";
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Zero means no layout, and onCreateView then leaves that slot empty; this stays zero when the
     * fragment is created in code, because onInflate never runs.
     */
    private int mLayoutMenu     = 0;
    private int mLayoutContent  = 0;
    /**
     * Default main layout, kept when onInflate does not run or the layout_main attribute is
     * absent.
     */
    private int mLayoutMain     = R.layout.activity_menu_content;
    private View mActionBarContextView;
    /**
     * Visibility of the action bar container, written to the saved state and read back in
     * onCreate.
     */
    private int mActionBarVisibility;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        final TypedArray customAttrs;
        customAttrs = activity.obtainStyledAttributes(attrs, R.styleable.DrawerMainMenu);

        try {
            mLayoutMenu     = customAttrs.getResourceId(R.styleable.DrawerMainMenu_layout_menu,0);
            mLayoutContent  = customAttrs.getResourceId(R.styleable.DrawerMainMenu_layout_content,0);
            mLayoutMain     = customAttrs.getResourceId(R.styleable.DrawerMainMenu_layout_main,R.layout.activity_menu_content);
        }
        finally {
            // Recycling in finally returns the TypedArray even if one of the lookups throws.
            customAttrs.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup root;
        // The container only supplies layout params; the fragment manager attaches the returned view.
        // The lookups below therefore search the inflated layout.
        root = (ViewGroup) inflater.inflate(mLayoutMain, container, false);
        if (root == null) {
            return null;
        }
        // If the layout has no drawer_layout view, initDrawer returns early and mDrawerToggle
        // stays null; every method that uses the toggle checks for null.
        mDrawerLayout = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        initDrawer(mDrawerLayout);
        if (mLayoutMenu != 0) {
            initMenu(inflater,root,mLayoutMenu);
        }
        if (mLayoutContent != 0) {
            initContent(inflater,root,mLayoutContent);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved unless onAttach found an action bar container.
        if (outState!=null && mActionBarContextView!=null) {
            mActionBarVisibility = mActionBarContextView.getVisibility();
            outState.putInt(ACTION_BAR_VISIBILITY_KEY, mActionBarVisibility);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so the container is already known here; a missing key
        // falls back to VISIBLE.
        if (savedInstanceState != null && mActionBarContextView != null) {
            mActionBarVisibility = savedInstanceState.getInt(ACTION_BAR_VISIBILITY_KEY, View.VISIBLE);
            mActionBarContextView.setVisibility(mActionBarVisibility);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle!=null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDrawerToggle!=null) {
            // syncState makes the indicator match whether the drawer is open, which matters after
            // a restore.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getResources().getBoolean(R.bool.action_bar_hides_on_drawer_opens)) {
            // The container is only tracked when the resource flag is true; when it stays null,
            // all drawer callbacks leave the action bar alone.
            mActionBarContextView = Util.getActionBarContainer(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the view here means the fragment no longer refers to a view of the activity it
        // has left.
        mActionBarContextView = null;
    }

    private void initMenu(LayoutInflater inflater, ViewGroup container, int layout_id) {
        final ViewGroup menu_holder;
        // The menu layout goes into main_activity_switcher, which is also the view that close()
        // and handleOptionitemSelected treat as the drawer.
        menu_holder = (ViewGroup) container.findViewById(R.id.main_activity_switcher);
        if (menu_holder != null) {
            inflater.inflate(layout_id, menu_holder, true);
        }
    }

    private void initContent(LayoutInflater inflater, ViewGroup container, int layout_id) {
        final ViewGroup content_holder;
        content_holder = (ViewGroup) container.findViewById(R.id.container);
        if (content_holder != null) {
            inflater.inflate(layout_id,content_holder, true);
        }
    }

    private void initDrawer(DrawerLayout drawer) {
        if (drawer==null) {
            return;
        }
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(),drawer,
                R.drawable.ic_drawer, R.string.open_link, R.string.close) {
            public void onDrawerClosed(View view) {
                if (mActionBarContextView != null) {
                    mActionBarContextView.setVisibility(View.VISIBLE);
                }
                // Invalidating the options menu makes the activity rebuild it for the closed
                // state.
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }

            public void onDrawerSlide(View view, float offset) {
                if (mActionBarContextView != null) {
                    if (mActionBarContextView.getVisibility() != View.VISIBLE) {
                        mActionBarContextView.setVisibility(View.VISIBLE);
                    }
                    // Alpha is the opposite of the slide offset: closed (0) gives 1.0, a quarter
                    // open (0.25) gives 0.75, fully open (1) gives 0. The container is first made
                    // visible again because onDrawerOpened made it INVISIBLE.
                    Util.setAlpha(mActionBarContextView, 1.0f - offset);
                }
            }

            public void onDrawerOpened(View drawerView) {
                ActivityCompat.invalidateOptionsMenu(getActivity());
                if (mActionBarContextView != null) {
                    mActionBarContextView.setVisibility(View.INVISIBLE);
                }
                // Focus moves into the opened drawer.
                drawerView.requestFocus();
            }
        };
        drawer.setDrawerListener(mDrawerToggle);
    }

    public void close() {
        if (mDrawerLayout != null) {
            final View drawerView;
            drawerView = mDrawerLayout.findViewById(R.id.main_activity_switcher);
            if (drawerView != null) {
                // Closing runs inside a Runnable given to runOnUiThread; drawerView is final so
                // the Runnable can capture it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(drawerView);
                    }
                });
            }
        }
    }

    public boolean handleOptionitemSelected(MenuItem item) {
        boolean result = false;

        if (mDrawerLayout != null) {
            final View drawerView;
            drawerView = mDrawerLayout.findViewById(R.id.main_activity_switcher);

            // The toggle is only asked when the drawer is unlocked, so a drawer locked by
            // setDrawerTogleEnabled(false) ignores the home button and the call returns false for
            // the activity to handle.
            if (mDrawerToggle!=null && mDrawerLayout.getDrawerLockMode(drawerView)==DrawerLayout.LOCK_MODE_UNLOCKED) {
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * If the fragment and its toggle exist, home and up stay enabled, and isenable only chooses
     * the icon: true turns off the drawer indicator so the up arrow shows. If there is no such
     * fragment, isenable turns home and up on or off directly.
     */
    public static final void enableBackButtonInActionbar(ActionBarActivity activity, boolean isenable) {
        DrawerMenuFragment fr;

        fr = ActivityUtils.findFragmentById(activity.getSupportFragmentManager(), FRAGMENT_ID, DrawerMenuFragment.class);
        if (fr!=null && fr.mDrawerToggle!=null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            fr.mDrawerToggle.setDrawerIndicatorEnabled(!isenable);
            return;
        }

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(isenable);
        activity.getSupportActionBar().setHomeButtonEnabled(isenable);
    }

    /**
     * A null activity or a missing fragment does nothing.
     */
    public static final void hide(FragmentActivity activity) {
        DrawerMenuFragment fr;
        if (activity != null) {
            fr = ActivityUtils.findFragmentById(activity.getSupportFragmentManager(), FRAGMENT_ID, DrawerMenuFragment.class);
            if (fr != null) {
                fr.close();
            }
        }
    }

    /**
     * Returns false when no drawer fragment is attached, so the caller goes on handling the item.
     */
    public static final boolean handleOptionItemSelected(FragmentActivity activity, MenuItem item) {
        DrawerMenuFragment fr;
        boolean result = false;

        fr = ActivityUtils.findFragmentById(activity.getSupportFragmentManager(),FRAGMENT_ID, DrawerMenuFragment.class);
        if (fr != null) {
            result = fr.handleOptionitemSelected(item);
        }
        return result;
    }

    public static void setDrawerTogleEnabled(FragmentActivity activity, boolean isEnabled) {
        final DrawerMenuFragment fr;
        fr = ActivityUtils.findFragmentById(activity.getSupportFragmentManager(), FRAGMENT_ID, DrawerMenuFragment.class);
        if (fr != null && fr.mDrawerLayout != null) {
            if (isEnabled) {
                fr.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            else {
                // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and blocks opening it by
                // swiping.
                fr.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }
}
