/*
 * Shows a bare ProgressBar, created in code from the inflater's context instead of from a layout
 * resource; newInstance takes no arguments to carry.
 */
package com.talnemex.tv.market.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Shows a progress indicator while the account loads.
 */
public class LoadingFragment extends BaseFragment {

	public static LoadingFragment newInstance() {
		return new LoadingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ProgressBar(inflater.getContext());
	}
}
