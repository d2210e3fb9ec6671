/*
 * Relaunches the Intent carried in the "productIntent" extra as TvPurchaseActivity, keeping its
 * extras, so a broadcast can start the subscription purchase screen.
 */
package com.talnemex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartPurchase extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent productIntent = intent.getParcelableExtra("productIntent");

		Intent intPurchase = new Intent(productIntent);
		intPurchase.setClass(context, TvPurchaseActivity.class);
		// Uses this class's loader so that extras holding app-defined Parcelable types can be
		// unparcelled.
		intPurchase.setExtrasClassLoader(this.getClass().getClassLoader());
		context.startActivity(intPurchase);
	}
}
