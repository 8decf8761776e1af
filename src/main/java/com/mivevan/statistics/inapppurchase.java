/*
 * Checks and buys one in-app product through the bound billing service, and records ownership as a
 * true boolean in private shared preferences, keyed by the product id read from resources. The
 * constructor starts the bind, and onServiceConnected runs checkOwned. onBuyButtonClicked opens
 * the purchase screen with request code RC_REQUEST. The hosting activity must pass its own
 * onActivityResult calls to onActivityResult here, or a completed purchase is never saved.
 */
package com.mivevan.statistics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The remove-ads purchase, through Google Play's in-app billing service, version 3. On creation
 * it binds the service and restores the purchase if the product is owned; proceed is set once
 * that check has ended, however it ended.
 */
public class inapppurchase {
	static final int BILLING_API_VERSION = 3;
	/**
	 * Request code for the purchase screen: onActivityResult ignores any result that carries
	 * another code.
	 */
	static final int RC_REQUEST = 10001;
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Set true directly by the constructor when the bind cannot start, and otherwise only by
	 * checkOwned. A disconnect never sets it back to false.
	 */
	public boolean proceed = false;
	Activity mActivity;
	String mSku;
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = IInAppBillingService.Stub.asInterface(binder);
			checkOwned();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Until the service connects again, buy clicks return at once. A new connection runs
			// checkOwned again.
			mService = null;
		}
	};

	public inapppurchase(Activity activity) {
		mActivity = activity;
		mSku = activity.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		// With no billing app to bind, no check will ever run, so the wait ends here.
		if (!activity.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
			proceed = true;
		}
	}

	void checkOwned() {
		try {
			if (mService != null) {
				Bundle owned = mService.getPurchases(BILLING_API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, null);
				ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				// Ownership counts only when the response code is 0 (OK) and the item list names
				// this product. Any other answer or an exception leaves the saved flag as it was,
				// never clearing it.
				if (owned.getInt("RESPONSE_CODE") == 0 && items != null && items.contains(mSku)) {
					saveRemoveAds();
				}
			}
		} catch (Exception e) {
		}
		// Reached after an exception too, because the catch block is empty.
		proceed = true;
	}

	public void onBuyButtonClicked(int buttonId) {
		if (mService == null) {
			return;
		}
		try {
			Bundle buy = mService.getBuyIntent(BILLING_API_VERSION, mActivity.getPackageName(), mSku, ITEM_TYPE_INAPP, "");
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			if (buy.getInt("RESPONSE_CODE") == 0 && buyIntent != null) {
				// The result comes back to the activity with RC_REQUEST (10001) and is matched in
				// onActivityResult below.
				mActivity.startIntentSenderForResult(buyIntent.getIntentSender(), RC_REQUEST, new Intent(), 0, 0, 0);
			}
		} catch (Exception e) {
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing RESPONSE_CODE counts as 0 here. Any other code, such as 7, returns without
		// saving.
		if (requestCode != RC_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			return;
		}
		try {
			// A missing or malformed INAPP_PURCHASE_DATA throws, and the empty catch drops it, so
			// nothing is saved.
			if (mSku.equals(new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).optString("productId"))) {
				saveRemoveAds();
			}
		} catch (Exception e) {
		}
	}

	void saveRemoveAds() {
		// commit writes synchronously, so the flag is stored before this returns.
		mActivity.getSharedPreferences(mActivity.getResources().getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE)
				.edit().putBoolean(mSku, true).commit();
	}
}
