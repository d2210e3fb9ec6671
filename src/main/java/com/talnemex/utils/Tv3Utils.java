/*
 * Creates a fragment by name through TvApplication.getSupportFragment and adds it to the
 * transaction without a container, tagged with that name; it returns true only when a fragment was
 * added, and committing the transaction is left to the caller.
 */
package com.talnemex.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.talnemex.app.TvApplication;
import com.talnemex.baselib.fragment.BaseFragment;

public class Tv3Utils {
	public static boolean addFragment(final FragmentTransaction tr, final Context context, final String fragName, final Bundle args) {
		boolean result = false;

		if (tr != null && !TextUtils.isEmpty(fragName)){
			BaseFragment fr = TvApplication.getSupportFragment(fragName, context, args);
			
			if (fr != null){
				tr.add(fr, fragName);
				result = true;
			}
		}
		return result;
	}
}
