package com.talnemex.actionbarcompat;

import android.view.Menu;

/**
 *  Provides the ability to edit the menu in a support activity/fragment
 */
public interface OnOptionsItemsHandler {
    /**
     * Called at the start of the activity's onCreateOptionsMenu, before the search view and helper
     * see the menu.
     */
    public void onCreateOptionsMenu(Menu menu);
}
