/*
 * Runs one subscription purchase or restore through the in-app billing service. onCreate binds the
 * service, and the work continues in onServConnected once the binding arrives. Depending on the
 * "productId" extra, it either restores all owned subscriptions or buys one product. A purchase
 * first checks whether the product is already owned; otherwise it launches the buy flow, whose
 * result comes back in onActivityResult. There the purchase is saved through the purchase helper
 * and reported to analytics. Service responses are bundles whose codes are normalized by
 * getPurchaseResponseCode, and lists are paged with a continuation token.
 */
package com.talnemex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.talnemex.app.Analytics;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.TvPurshaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provides facility to make in-app purchase according to Google open
 * api
 */
public class TvPurchaseActivity extends Activity {
	static final String TAG = "TvPurchaseActivity";
	/**
	 * Set when the service connects and cleared on disconnect or in onStop; every billing call in
	 * this class goes through it.
	 */
	IInAppBillingService mService;

	/**
	 * BILLING_RESPONSE_RESULT_OK Success BILLING_RESPONSE_RESULT_USER_CANCELED
	 * User pressed back or canceled a dialog
	 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE Billing API version is not
	 * supported for the type requested BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
	 * Requested product is not available for purchase
	 * BILLING_RESPONSE_RESULT_DEVELOPER_ERROR Invalid arguments provided to the
	 * API. This error can also indicate that the application was not correctly
	 * signed or properly set up for in-app billing in Google Play, or does not
	 * have the necessary permissions in its manifest
	 * BILLING_RESPONSE_RESULT_ERROR Fatal error during the API action
	 * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED Failure to purchase since item
	 * is already owned BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED Failure to consume
	 * since item is not owned
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0, BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
			BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
			BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5, BILLING_RESPONSE_RESULT_ERROR = 6,
			BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7, BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * Maps a billing response code to a user-facing string. Codes 3 to 6 share one template with
	 * "%s" replaced by the number, so code 4 yields that text with "4" in place. OK, 2 and 8 fall
	 * to the default "no subscriptions" text.
	 */
	private String getErrorMessage(int code) {
		String result = null;
		switch (code) {
		case BILLING_RESPONSE_RESULT_USER_CANCELED:
			result = getString(R.string.subscription_canceled);
			break;
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
		case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
		case BILLING_RESPONSE_RESULT_ERROR:
			result = getString(R.string.subscriptions_service_error).replace("%s", String.valueOf(code));
			break;
		case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
			result = getString(R.string.subscription_already_baught);
			break;
		default:
			result = getString(R.string.no_subscriptions_found);
			break;
		}
		return result;
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			// The purchase logic runs only here, because mService is not usable before the binding
			// completes.
			onServConnected();
		}
	};

	public static final int BILLING_VERSION = 3;
	public static final String PURCHASE_TYPE = "subs";

	private void onServConnected() {
		try {
			String purchaseId = getIntent().getStringExtra("productId");
			String ulr = getIntent().getStringExtra("purchaseUrl");
			LogTv.d(this, "Purchase ID: " + purchaseId + " ulr - " + ulr);

			// The id "restore_subscriptions" is a special value that restores purchases instead of
			// buying a product.
			if (TextUtils.equals(purchaseId, "restore_subscriptions")) {
				restoreSubcriptions();
			} else {
				// When the product is already owned and the helper saves it, no buy flow is
				// started.
				if (checkPurchasedList(purchaseId, ulr)) {
					mPurchaseHelper.launchMarket();
					return;
				}

				Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), purchaseId, PURCHASE_TYPE, ulr);
				// A missing response code counts as OK here, because getPurchaseResponseCode maps
				// null to OK.
				int response = getPurchaseResponseCode(buyIntentBundle.get(RESPONSE_CODE));

				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					int nRes1 = 0;
					Intent threadIntent = new Intent();
					int nRes2 = 0, nRes3 = 0;
					// Uses request code 0; the outcome is handled in onActivityResult.
					startIntentSenderForResult(pendingIntent.getIntentSender(), nRes1, threadIntent, nRes2, nRes2, nRes3);
				} else {
					showMessage(getErrorMessage(response));
					mPurchaseHelper.launchMarket();
				}

			}
		} catch (Exception ex) {
			// On an exception the activity is not finished here; the exception is only logged.
			LogTv.d(TAG, "Exception while launching purchase flow");
		}
	}

	/**
	 * Querying for purchased items, iteratively requesting owned items each
	 * time.
	 */
	private boolean checkPurchasedList(String purchaseId, String ulr) {
		// Returns the result of saving the first owned purchase whose product id equals
		// purchaseId. It returns false if none matches or a call throws. Pages without an OK code
		// are skipped, and the loop keeps going while the service returns a non-empty token.
		String continueToken = null;

		try {
			do {
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), PURCHASE_TYPE, continueToken);

				int response = getPurchaseResponseCode(ownedItems.get(RESPONSE_CODE));

				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);

				if (response == BILLING_RESPONSE_RESULT_OK) {
					ArrayList<String> purchaseList = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);

					for (int i = 0; i < purchaseList.size(); ++i) {

						if (TextUtils.equals(purchaseList.get(i), purchaseId)) {
							// The item list and the purchase-data list are parallel, so index i
							// gives the purchase JSON for the matching product.
							String purchase = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST).get(i);

							return mPurchaseHelper.savePurchase(purchase, ulr);
						}
					}
				}

			} while (!TextUtils.isEmpty(continueToken));

		}

		catch (Exception ex) {
			LogTv.d(TAG, "Exception while querying for purchased items: " + ex.getMessage());
			return false;
		}

		return false;
	}

	/**
	 * Querying for purchased items, iteratively requesting owned items each
	 * time.
	 */
	private void restoreSubcriptions() {
		LogTv.d(TAG, ">>restoreSubcriptions");
		String continueToken = null;

		try {
			JSONArray purchases = new JSONArray();
			do {
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), PURCHASE_TYPE, continueToken);
				int response = getPurchaseResponseCode(ownedItems.get(RESPONSE_CODE));

				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);

				if (response == BILLING_RESPONSE_RESULT_OK) {
					ArrayList<String> purchaseList = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);

					for (int i = 0; i < purchaseList.size(); ++i) {
						String purchase = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST).get(i);
						JSONObject jo = new JSONObject(purchase);
						JSONObject new_jo = new JSONObject();
						new_jo.put("package_name", jo.getString("packageName"));
						new_jo.put("subscription_id", jo.getString("productId"));
						new_jo.put("token", jo.getString("purchaseToken"));
						purchases.put(new_jo);
						LogTv.d(TAG, "purch - " + jo.getString("productId"));
					}

				}

			} while (!TextUtils.isEmpty(continueToken));

			if (purchases.length() == 0) {
				showMessage(getResources().getString(R.string.no_subscriptions_found));
				finish();
				return;
			} else
				mPurchaseHelper.restorePurchase(purchases.toString());

		}

		catch (Exception ex) {
			LogTv.d(TAG, "Exception while querying for purchased items: " + ex.getMessage());
		}

		finish();

		LogTv.d(TAG, "<<restoreSubcribtions");
	}

	/**
	 * Keys used to read the billing service's response bundles.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE",
			RESPONSE_BUY_INTENT = "BUY_INTENT",
			RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST",
			RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST",
			RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST",
			INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Response codes can come back as Integer or Long. A Long 7 becomes 7 (already owned), a
	 * missing value becomes OK, and any other type becomes DEVELOPER_ERROR.
	 */
	private static int getPurchaseResponseCode(Object obj) {
		if (obj == null)
			return BILLING_RESPONSE_RESULT_OK;

		if (obj instanceof Integer)
			return (Integer) obj;
		else if (obj instanceof Long)
			return ((Long) obj).intValue();
		else
			return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int responseCode = getPurchaseResponseCode(data.getExtras().get(RESPONSE_CODE));
		LogTv.d(TAG, "onActivityResult " + resultCode + " responseCode " + responseCode);

		// Success needs both the activity result and the billing response code to be OK.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			LogTv.d(this, "Purchase data: \"" + purchaseData + "\"");
			mPurchaseHelper.savePurchase(purchaseData);
			logPurchase(purchaseData);
		} else if (responseCode != BILLING_RESPONSE_RESULT_USER_CANCELED
				&& responseCode != BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			showMessage(getErrorMessage(responseCode));
		}

		// Runs after success and failure alike.
		mPurchaseHelper.launchMarket();
	}

	TvPurshaseHelper mPurchaseHelper;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPurchaseHelper = ApplicationBase.getInstance().getPurchaseHelper(this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		int nFlags = Context.BIND_AUTO_CREATE;
		// On bind failure or when the helper gives no purchase support, the activity finishes.
		// Otherwise it waits for onServiceConnected.
		if (!bindService(serviceIntent, mServiceConn, nFlags)) {
			showMessage(getResources().getString(R.string.no_subscriptions_found) + " : can`t bind service");
			finish();
		} else if (mPurchaseHelper == null) {
			showMessage(getResources().getString(R.string.no_subscriptions_found) + " : purchase not supported");
			finish();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Nulling the connection makes unbinding happen at most once, even if onStop runs again.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
			mService = null;
			mServiceConn = null;
		}
		super.onStop();
	}

	/**
	 * Looks up the SKU details of the purchased product and sends its order id, product id, title
	 * and price to analytics. Only the first entry of the details list is used. Any parse or
	 * service error is caught and logged, so analytics failures never affect the purchase.
	 */
	private void logPurchase(String purchaseData) {
		if (!TextUtils.isEmpty(purchaseData)) {
			try {
				JSONObject jo = new JSONObject(purchaseData);
				String orderId = jo.getString("orderId");
				String productId = jo.getString("productId");

				if (!TextUtils.isEmpty(productId)) {
					ArrayList<String> list = new ArrayList<String>(1);
					list.add(productId);
					Bundle bundle = new Bundle(1);
					bundle.putStringArrayList("ITEM_ID_LIST", list);

					bundle = mService.getSkuDetails(BILLING_VERSION, getPackageName(), PURCHASE_TYPE, bundle);

					int response = getPurchaseResponseCode(bundle.get(TvPurchaseActivity.RESPONSE_CODE));
					if (response == TvPurchaseActivity.BILLING_RESPONSE_RESULT_OK) {
						list = bundle.getStringArrayList("DETAILS_LIST");
						if (list != null && list.size() >= 1) {
							for (String p : list) {
								JSONObject jo1 = new JSONObject(p);
								String title = jo1.getString("title");
								String price = jo1.getString("price");
								Analytics.sendEcommerce(orderId, productId, title, price);
								break;
							}
						}
					}
				}
			} catch (Throwable e) {
				LogTv.e(this, e);
			}
		}
	}

	private void showMessage(String message) {
		// Messages are dropped when there is no purchase helper.
		if (mPurchaseHelper != null) {
			mPurchaseHelper.showMessage(message);
		}
	}
}
