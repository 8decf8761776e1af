// Stand-in for Google Play's in-app billing service, which is not rebuilt here. It answers
// unpaid: nothing is owned and no buy ends bought, until a test's own call says otherwise.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> owned = new ArrayList<String>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the user owns this product from now on. */
    public void own(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (owned.contains(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        // The purchase screen; its result comes only from whoever hosts the app.
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // Only the item list comes back here, and the version, package and type are ignored.
        // Google Play also returns purchase data and signature lists.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return answer;
    }
}
