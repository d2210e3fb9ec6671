/*
 * Shows the cast mini controller and ties it to the cast manager for as long as its view exists.
 */
package com.talnemex.libmediaremote.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.talnemex.libmediaroute.R;

public class FragmentCastMiniController extends FragmentCastBase {
	private MiniController mController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mini_controller, container, false);
		mController = (MiniController) view.findViewById(R.id.mini_controller);
		if (mCastManager != null) {
			// The controller is added to the manager, and the manager becomes its listener;
			// onDestroyView undoes both before the view goes away.
			mCastManager.addMiniController(mController);
			mController.setOnMiniControllerChangedListener(mCastManager);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		if (mCastManager != null) {
			mController.removeOnMiniControllerChangedListener(mCastManager);
			mCastManager.removeMiniController(mController);
		}
		super.onDestroyView();
	}

	public MiniController getMiniController() {
		return mController;
	}
}
