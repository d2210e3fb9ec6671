/*
 * A minimal activity on the base activity class that sets the activity_test layout in onCreate and
 * adds no fragments through either fragment hook.
 */
package com.talnemex.baselib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.BaseActivity;

public class TestActivity extends BaseActivity implements OnShowMessageListener {
    private static final String TAG = "TestActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class setup runs first, before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void addNoUiFragments(FragmentManager manager) {

    }

    @Override
    protected void addUiFragments(FragmentManager manager) {

    }



}
