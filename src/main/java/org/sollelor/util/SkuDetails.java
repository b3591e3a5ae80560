package org.sollelor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them (one v3 DETAILS_LIST entry).
 */
public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String currencyCode;
    private final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        // Only productId is required: getString throws without it. The other fields are optional
        // and fall back to empty text or zero.
        sku = data.getString("productId");
        title = data.optString("title");
        price = data.optString("price");
        // Millionths of the currency unit: 990000 means 0.99.
        priceAmountMicros = data.optLong("price_amount_micros");
        currencyCode = data.optString("price_currency_code");
        description = data.optString("description");
    }

    String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /** The price as the store formats it for the person, with its currency sign. */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }
}
