package org.sollelor.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the verified purchases owned, and the details of the products asked about.
 */
public class Inventory {

    /**
     * LinkedHashMap keeps insertion order, so purchases come back in the order they were added;
     * adding a second entry for the same sku replaces the first.
     */
    private final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    /** The details of that sku, or null when none were found. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    /** Every owned purchase, in the order the store listed them. */
    public List<Purchase> getAllPurchases() {
        // Returns a copy, so a caller can change the list without changing the inventory.
        return new ArrayList<Purchase>(purchases.values());
    }

    /** The owned skus. */
    List<String> getOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
