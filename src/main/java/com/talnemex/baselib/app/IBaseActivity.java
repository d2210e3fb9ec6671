package com.talnemex.baselib.app;

import android.support.v4.app.FragmentManager;

/**
 * What the baselib fragments need from the activity they sit in, whichever base it extends.
 */
public interface IBaseActivity {

    boolean isActivityStopped();

    FragmentManager getSupportFragmentManager();
}
