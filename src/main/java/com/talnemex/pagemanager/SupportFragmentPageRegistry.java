package com.talnemex.pagemanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The registry of pages shown as fragments inside the main activity.
 */
public class SupportFragmentPageRegistry extends FragmentPageRegistryBase<Fragment> {

    private static final SupportFragmentPageRegistry sInstance = new SupportFragmentPageRegistry();

    public static SupportFragmentPageRegistry getInstance() {
        return sInstance;
    }

    @Override
    protected void setArguments(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
    }
}
