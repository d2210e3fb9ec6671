package com.talnemex.baselibsupport.utils;

import com.talnemex.baselib.activity.ActivityUtils;
import com.talnemex.baselib.fragment.DrawerMenuFragment;
import com.talnemex.baselib.app.BaseSupportActivity;

/**
 * Helper class for Drawer menu
 */
public class DrawerMenuHelper
{
    /**
     * If navigation drawer is on screen, switch its indicator off while the back button
     * is enabled; otherwise enable or disable back button in actionbar
     */
    public final static void enableBackButtonInActionbar(BaseSupportActivity activity,
            boolean enableBackButton) {
        // let's check if we have navigation drawer here
        DrawerMenuFragment drawer = ActivityUtils.findFragmentById(activity.getSupportFragmentManager(),
                DrawerMenuFragment.FRAGMENT_ID, DrawerMenuFragment.class);
        // With a drawer, home-as-up stays on and the toggle's indicator decides between drawer
        // icon and back arrow.
        if ( drawer != null ) {
            // The activity must have a support action bar.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            drawer.mDrawerToggle.setDrawerIndicatorEnabled(!enableBackButton);
        } else {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(enableBackButton);
        }
    }
}
