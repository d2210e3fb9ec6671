/*
 * An invisible retained fragment that sends a local broadcast with the host activity's extras
 * whenever a cast application connects. It also sends one when its view is created while a cast or
 * remote display connection already exists.
 */
package com.talnemex.libmediaremote.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentCastPlayerBehave extends FragmentCastBase {

    /**
     * Guards only the view-creation check. Because the instance is retained, the flag survives a
     * rotation and a recreated view does not broadcast again.
     */
    private boolean mCastConnectionCalled;

	@Override
	protected void onCastApplicationConnected() {
		super.onCastApplicationConnected();
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent("CastLauncherRecieverAction");
			Bundle args = activity.getIntent().getExtras();
			if (args != null) {
				intent.putExtras(args);
			}
			sendLocalBroadcast(intent);
		}

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mCastConnectionCalled = false;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty view is returned only so that onViewCreated runs the connection check.
		return new View(inflater.getContext());
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback();
    }

    private void callback(){
        if (!mCastConnectionCalled && ((mCastManager != null && mCastManager.isConnected()) || RemoteDisplayManager.getInstance().isConnected())) {
            onCastApplicationConnected();
            mCastConnectionCalled = true;
        }
    }
}
