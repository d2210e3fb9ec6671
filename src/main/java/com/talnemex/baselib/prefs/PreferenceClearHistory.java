/*
 * Preference that asks for confirmation and, on yes, sends an in-process broadcast requesting that
 * search history be cleared, then shows a toast. The AlertDialog is built once per instance and
 * reused for every click. Whether it is showing survives activity recreation through a one-key
 * Bundle written by onSaveInstanceState and read by onRestoreInstanceState.
 */
package com.talnemex.baselib.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;

public class PreferenceClearHistory extends DialogPreference {
	/**
	 * Boolean extra, set to true on the ACTION_SEARCH broadcast sent after confirmation.
	 */
	public final static String KEY_CLEAR_SEARCH_HISTORY = "clearHist";
	private static final String DIALOG_SHOWN = "DIALOG_SHOWN";
	/**
	 * Built in the constructor, so showDialog only shows it; the "No" button has no listener and
	 * just closes it.
	 */
	private Dialog dialog;

	public PreferenceClearHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PreferenceClearHistory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext())
				.setTitle(R.string.app_name)
				.setMessage(R.string.clear_history_confirm)
				.setPositiveButton(R.string.yes, new OnConfirmClickListener())
				.setNegativeButton(R.string.no, null);

		dialog = b.create();
	}

	@Override
	protected void showDialog(Bundle state) {
		dialog.show();
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only the Bundle produced by onSaveInstanceState is read; any other state leaves the
		// dialog hidden.
		if(state instanceof Bundle){
			boolean isShowing = ((Bundle)state).getBoolean(DIALOG_SHOWN, false);
			if(isShowing){
				dialog.show();
			}
		}
		// The superclass gets null rather than this class's Bundle, whose format it does not use.
		super.onRestoreInstanceState(null);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// Superclass state is discarded. A showing dialog is dismissed here when the activity is
		// being recreated and shown again by onRestoreInstanceState.
		super.onSaveInstanceState();
		Bundle bundle = new Bundle(1);
		boolean isShowing = dialog.isShowing();
		// The flag is recorded before the dismiss below, so a dialog dismissed for recreation is
		// still restored as shown.
		bundle.putBoolean(DIALOG_SHOWN, isShowing);
		if(isShowing && getContext() instanceof Activity
				&& ((Activity)getContext()).isChangingConfigurations()){
			dialog.dismiss();
		}
		return bundle;
	}

	private class OnConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sent as a broadcast carrying the search action, not used to start an activity.
			Intent intent = new Intent(Intent.ACTION_SEARCH);
			intent.putExtra(KEY_CLEAR_SEARCH_HISTORY, true);
			sendLocalBroadcast(intent);
			Toast.makeText(getContext(), R.string.history_cleared, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * LocalBroadcastManager delivers only to receivers registered within this app process.
	 */
	protected void sendLocalBroadcast(Intent intent) {
        ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
	}
}
