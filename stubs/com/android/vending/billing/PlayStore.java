// Stand-in for the Google Play Store's billing service: an in-process In-app Billing v3 store that sells the
// products it was given (v3 SKU details JSON) and answers unpaid, so it owns no purchases and has nothing to consume.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {

    private static final String TAG = "PlayStore";
    // v3 response codes
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final JSONArray products;

    public PlayStore(Context context, JSONArray products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.d(TAG, "isBillingSupported v" + apiVersion + " " + packageName + " " + type);
        boolean known = "inapp".equals(type) || "subs".equals(type);
        return apiVersion >= 3 && known ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        Log.d(TAG, "getSkuDetails v" + apiVersion + " " + packageName + " " + type + " " + skus);
        Bundle answer = new Bundle();
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            JSONObject product = find(sku, type);
            if (product != null) details.add(product.toString());
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.d(TAG, "getBuyIntent v" + apiVersion + " " + packageName + " " + sku + " " + type + " payload=" + developerPayload);
        Bundle answer = new Bundle();
        if (find(sku, type) == null) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        // The purchase screen, where the person would pay; this store takes no payment.
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.d(TAG, "getPurchases v" + apiVersion + " " + packageName + " " + type + " continue=" + continuationToken);
        Bundle answer = new Bundle();
        // Nothing was paid, so nothing is owned and no continuation token was ever handed out.
        if (continuationToken != null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.d(TAG, "consumePurchase v" + apiVersion + " " + packageName + " token=" + purchaseToken);
        // No purchase is owned, so no token names one.
        return ITEM_NOT_OWNED;
    }

    /** The product of that sku and item type, or null when the store does not sell it. */
    private JSONObject find(String sku, String type) {
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product != null && product.optString("productId").equals(sku) && product.optString("type", "inapp").equals(type)) {
                return product;
            }
        }
        return null;
    }
}
