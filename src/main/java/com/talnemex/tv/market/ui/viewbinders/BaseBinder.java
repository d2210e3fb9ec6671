/*
 * Inflates a binder's layout into the container found by mParentLayoutId inside a given parent,
 * then lets the subclass fill it through bindData.
 */
package com.talnemex.tv.market.ui.viewbinders;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.utils.LogTv;

public abstract class BaseBinder implements IViewBinder {

	private final int mParentLayoutId;
	private final int mLayoutId;
	private static final String TAG = "BaseViewBinder";
	
	public BaseBinder(int parentLayoutId, int layoutId) {
		mParentLayoutId = parentLayoutId;
		mLayoutId = layoutId;
	}

	@Override
	public void bindView(View parent, LayoutInflater inflater) {
		ViewGroup container = (ViewGroup) parent.findViewById(mParentLayoutId);
		if (container != null) {
			try{
				// With attachToRoot true, inflate returns the container itself. So bindData gets
				// the container and searches it, not only the new layout.
				View v = inflater.inflate(mLayoutId, container, true);
				bindData(v, inflater);
			} catch (InflateException e) {
				LogTv.d(TAG, e.getMessage());
			}
		}
	}
	
	public abstract void bindData(View v, LayoutInflater inflater);

}
