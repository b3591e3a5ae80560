package org.sollelor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON data (INAPP_PURCHASE_DATA) and that data's signature.
 */
public class Purchase {

    private final String json;
    private final String signature;
    private final String sku;
    private final String token;
    private final String payload;

    Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        JSONObject data = new JSONObject(json);
        // Only productId is required: getString throws JSONException without it, so no purchase is
        // built without a sku. The token and payload are optional and fall back instead of
        // throwing.
        sku = data.getString("productId");
        token = data.optString("purchaseToken");
        payload = data.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    /** The developer payload given when the purchase flow was launched. */
    public String getPayload() {
        return payload;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
