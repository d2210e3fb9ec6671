/*
 * Message dialog that forwards button clicks to its host activity rather than a parent fragment,
 * so its arguments need no parent id.
 */
package com.talnemex.tv.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Message dialog that passes button clicks to its Activity.
 */
public class DialogMessageActivity extends DialogMessage {

	/**
	 * Create dialog with passed arguments.
	 * @param args
	 * @return new dialog instance
	 */
	public static final DialogMessageActivity newInstance(Bundle args) {
		DialogMessageActivity dma = new DialogMessageActivity();
		dma.setArguments(args);
		return dma;
	}
	
	public static final void show(Bundle b, FragmentManager fManager) {
		// Any dialog under the shared tag, including a base-class one, is dismissed first so the
		// new one replaces it.
		DialogFragment dlgMsg = (DialogFragment) fManager.findFragmentByTag(TAG);
		if (dlgMsg != null) {
			dlgMsg.dismiss();
		}
		DialogMessageActivity dma = new DialogMessageActivity();
		dma.setArguments(b);
		dma.show(fManager, TAG);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If the activity is not a listener, the click is only logged; the dialog still closes.
		if (getActivity() instanceof DialogInterface.OnClickListener) {
			((DialogInterface.OnClickListener) getActivity()).onClick(dialog, which);
		} else {
			Log.d(TAG, "Activty does not accept OnClick Interface");
		}
		dismiss();
	}
}
