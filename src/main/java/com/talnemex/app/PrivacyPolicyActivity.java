/*
 * Both fragment hooks of BaseActivity are left empty, so this activity adds no UI or non-UI
 * fragments through them.
 */
package com.talnemex.app;

import android.support.v4.app.FragmentManager;

import com.talnemex.baselib.app.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void addUiFragments(FragmentManager aFm) {

    }

    @Override
    protected void addNoUiFragments(FragmentManager aFm) {

    }
}
