/*
 * Preference that confirms, then broadcasts a purchase request asking to restore subscriptions.
 * The host must call setIntent before confirmation. The stored intent is copied, tagged with the
 * product id "restore_subscriptions", and wrapped as an extra in an IF_START_PURCHASE broadcast.
 * The dialog is built once per instance and reused.
 */
package com.talnemex.baselib.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;

public class PreferenceRestoreSubcribtions extends DialogPreference {

	public PreferenceRestoreSubcribtions(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreferenceRestoreSubcribtions(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private Dialog mDialog;
	private Intent mIntent;

	private void init() {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext())
				.setTitle(R.string.app_name)
				.setMessage(R.string.restore_subscriptions)
				.setPositiveButton(R.string.yes, new OnConfirmClickListener())
				.setNegativeButton(R.string.no, null);

		mDialog = b.create();
	}

	@Override
	public void setIntent(Intent aIntent) {
		this.mIntent = aIntent;
	}
	
	@Override
	protected void showDialog(Bundle state) {
		mDialog.show();
	}

	private class OnConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestRestoreSubscriptions();
		}
	}
	
	/**
	 * Action and extra keys of the purchase broadcast; this class sets the id and intent extras
	 * but not INTENT_PURCHASE_URL.
	 */
	public static final String IF_START_PURCHASE = "com.talnemex.tv.intent_purchase";
	public static final String INTENT_PURCHASE_ID = "productId";
	public static final String INTENT_PURCHASE_INTENT = "productIntent";
	public static final String INTENT_PURCHASE_URL = "purchaseUrl";
	
	private void requestRestoreSubscriptions(){
		// Copied so the extra does not change the caller's intent, which here is the settings
		// activity's own intent.
		Intent intPurchase = new Intent(mIntent);
		intPurchase.putExtra(INTENT_PURCHASE_ID, "restore_subscriptions");
        Intent startPurchase = new Intent(IF_START_PURCHASE);
        startPurchase.putExtra(INTENT_PURCHASE_INTENT, intPurchase);
        // Sent through the application object's sendBroadcast rather than its local broadcast
        // manager.
        ApplicationBase.getInstance().sendBroadcast(startPurchase);
        
	}
	
}
