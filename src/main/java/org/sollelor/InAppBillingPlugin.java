package org.sollelor;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.sollelor.util.BillingHelper;
import org.sollelor.util.BillingResult;
import org.sollelor.util.Inventory;
import org.sollelor.util.Purchase;
import org.sollelor.util.PurchasesUpdatedReceiver;
import org.sollelor.util.SkuDetails;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.ralnevo;
import org.ralnevo.lib.ralnevo_plugin;

public class InAppBillingPlugin implements PurchasesUpdatedReceiver.Listener, BillingHelper.OnConsumeFinishedListener, BillingHelper.OnPurchaseFinishedListener, BillingHelper.OnSetupFinishedListener, ralnevo_plugin {

    public static String pluginId = "iap";

    public static String eventError = "onError";
    public static String eventSuccess = "onSuccess";
    public static String eventFailure = "onFailure";
    public static String eventCanceled = "onCanceled";
    public static String eventRestored = "onRestored";
    public static String eventProductRequestSuccess = "onProductRequestSuccess";
    public static String eventProductRequestFailure = "onProductRequestFailure";

    public static String typeConsumable = "consumable";
    public static String typeNonConsumable = "non_consumable";

    BillingHelper helper;
    private String base64Key;
    PurchasesUpdatedReceiver purchaseReceiver;

    // Listener that's called when a consumption of several purchases has ended
    BillingHelper.OnConsumeMultiFinishedListener consumeListener = new BillingHelper.OnConsumeMultiFinishedListener() {
        /*
         * This method is the end point for a multiple product consumption request.
         * It is called when consume is invoked with a list of multiple purchases.
         */
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results) {
            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Consume multi request ended.");

        }
    };

    /**
     * Builds a single onRestored event listing recognised restored products, and consumes the
     * consumable ones together.
     */
    BillingHelper.QueryInventoryFinishedListener restoreListener = new BillingHelper.QueryInventoryFinishedListener() {

        /*
         * This method is the end point for the query restore operation. After the operation,
         * the attached listener is notified of the end of the query operation.
         * The restored products that are known to the configuration are reported in one event,
         * and the consumable ones are consumed together.
         */
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Query restore finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null || inventory == null) return;

            //Get restored products and response to them.
            List<Purchase> purchases = inventory.getAllPurchases();
            List<Purchase> consumables = new ArrayList<Purchase>();
            List<JSONObject> products = new ArrayList<JSONObject>();
            JSONObject data = new JSONObject();
            try {

                for (Purchase purchase : purchases) {
                    // If the sku exists then we recognize the purchase, if not, we ignore it
                    if (idToName.containsKey(purchase.getSku())) {

                        // If this is also a consumable product, could be multiple of them
                        if (consumableById.containsKey(purchase.getSku())) {
                            // A present but false entry marks a non-consumable, which is reported
                            // but never consumed.
                            if (consumableById.get(purchase.getSku())) {
                                // add it to consumables list for consuming all of them together
                                consumables.add(purchase);
                            }
                        }
                        String name = idToName.get(purchase.getSku());

                        // Get the JSON object from the product information
                        if (productsByName.containsKey(name)) {
                            JSONObject info = new JSONObject();
                            SkuDetails details = productsByName.get(name);
                            if (putProductDetails(details, info)) {
                                JSONObject item = new JSONObject();
                                item.put("name", name);
                                item.put("info", info);
                                products.add(item);
                            }
                        }
                    }
                }

                // If a JSONException happens above, "data" may be missing, but the restored event
                // is still raised below with whatever was built.
                data.put("data", new JSONArray(products));

            } catch (JSONException ex) {
                ex.printStackTrace();
                Log.d("cocos2d-x", ex.getMessage());
            }

            // We consume all the consumable products in one shot
            if (consumables.size() > 0) {
                try {
                    helper.consumeMultipleAsync(consumables, consumeListener);
                }
                catch (BillingHelper.AsyncInProgressException ex) {
                    ex.printStackTrace();
                }
                catch (BillingHelper.HelperStateException ex) {
                    ex.printStackTrace();
                }
            }

            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Restore event_data: " + data.toString());
            ralnevo.raiseRalneVoEvent(pluginId, eventRestored, data);
        }
    };

    /**
     * Handles refreshProducts results. It stores first-seen SkuDetails by name and raises a
     * product request success or failure event.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        /**
         * This method is the end point for the query operation. After the operation,
         * the attached listener is notified of the end of the query operation
         * This method uses the listener to notify the object that the query finished,
         * in the success case with retrieved products information and in the failure case with
         * the corresponding failure information
         */
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null || inventory == null) return;

            JSONObject data = new JSONObject();
            String eventName;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e("cocos2d-x", "[ralnevo_InAppBilling] Failed to query inventory: " + result);
                eventName = eventProductRequestFailure;
                try {
                    data.put("error", result.getMessage());
                    data.put("error_code", result.getResponse());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                Log.d("cocos2d-x", "[ralnevo_InAppBilling] Query inventory was successful.");

                eventName = eventProductRequestSuccess;
                // The loop walks configured names, not store results, so a sku the store returns
                // that is not in the config is ignored.
                for (String name : nameToId.keySet()) {
                    // Get current product by its name (key)
                    String productId = nameToId.get(name);
                    // Get new product information
                    if (inventory.hasDetails(productId)) {
                        SkuDetails details = inventory.getSkuDetails(productId);
                        JSONObject info = new JSONObject();
                        // Remember the product details by name
                        if (!productsByName.containsKey(name)) {
                            productsByName.put(name, details);
                        }
                        // Attach product info to data
                        if (putProductDetails(details, info)) {
                            try {
                                data.put(name, info);
                            }
                            catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            ralnevo.raiseRalneVoEvent(pluginId, eventName, data);

            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Initial inventory query finished");
        }
    };

    ////////////////////////////
    ////// CONFIGURATIONS //////
    ////////////////////////////

    private HashMap<String, String> idToName = new HashMap<String, String>();
    private HashMap<String, String> nameToId = new HashMap<String, String>();
    private HashMap<String, Boolean> consumableById = new HashMap<String, Boolean>();
    private HashMap<String, SkuDetails> productsByName = new HashMap<String, SkuDetails>();
    
    /////////////////////
    ////// Purchase /////
    /////////////////////

    /**
     * Checks that the payload of a purchase matches the payload sent with the purchase flow.
     */
    boolean verifyPurchase(Purchase purchase) {
        // A null purchase never passes, so a success event is never raised without a purchase
        // object.
        if (purchase == null) return false;
        // The payload comparison must stay in step with the payload passed to launchPurchaseFlow
        // in startPurchase. A purchase made with any other payload is reported as a failure with
        // the authenticity error.
        return "".equals(purchase.getPayload());
    }

    /**
     * Start a purchase flow
     * @param name   The product name (key) to be purchase
     */
    private boolean startPurchase(String name) {
        if (helper == null) return false;

        if (!nameToId.containsKey(name)) {
            return false;
        }

        String productId = nameToId.get(name);

        try {
            Log.d("cocos2d-x", "Start purchasing: " + productId);
            // The request code is handed back through onActivityResult to
            // helper.handleActivityResult. The developer payload given here must match the one
            // verifyPurchase checks, so change both together.
            helper.launchPurchaseFlow(ralnevo.getActivity(), productId, 10001, this, "");
            return true;
        } catch (Exception ex) {
            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Error launching purchase flow. Another async operation in progress.");
            return false;
        }
    }

    /**
     * Get product information
     * @param name        The product name (key)
     * @param product     The product information object reference
     */
    private boolean putProductInfo(String name, JSONObject product) {
        if (helper != null && productsByName.containsKey(name)) {
            SkuDetails skuDetail = productsByName.get(name);
            return putProductDetails(skuDetail, product);
        }
        return false;
    }

    /**
     * Get product information
     * @param details     The product details object
     * @param product     The product information object reference
     */
    private boolean putProductDetails(SkuDetails details, JSONObject product) {
        try {
            product.put("title", details.getTitle());
            product.put("price_locale", details.getPrice());
            // The price amount is given in micro units, so it is divided by one million
            product.put("price", details.getPriceAmountMicros() / 1000000.0f);
            product.put("description", details.getDescription());
            product.put("currency", details.getCurrencyCode());
            return true;
        } catch (JSONException ex) {
            Log.d("cocos2d-x", "Failed get JSON object from product");
        }
        return false;
    }

    private boolean loadConfig(JSONObject config)
    {
        try
        {
            // Get the product items information
            JSONObject items = config.getJSONObject("items");
            // Get the base 64 encoded public key
            base64Key = config.getString("base64_key");

            // For each product information
            Iterator<String> names = items.keys();
            while(names.hasNext()) {
                // Names are the keys of "items". When two names share one id, idToName keeps
                // whichever was written last, while nameToId keeps both.
                String name = names.next();
                JSONObject item = items.getJSONObject(name);
                String productId = item.getString("id");
                String type = item.getString("type");

                // Store the information within the plugin
                idToName.put(productId, name);
                nameToId.put(name, productId);
                // Any type other than the consumable string, including an unknown one, is stored
                // as non-consumable.
                consumableById.put(productId, type.equals(typeConsumable));
            }
        }
        catch (JSONException ex)
        {
            // Entries stored before the failing item stay in the maps, so a failed init can leave
            // a partial configuration.
            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Configuration error. Error: " + ex.toString());
            return false;
        }

        // Set the public key to helper
        if (helper != null) {
            helper.setPublicKey(base64Key);
        }

        return true;
    }

    // Turns the helper's debug mode on or off
    private boolean setDebug(boolean enabled) {
        if (helper == null) return false;
        try {
            helper.enableDebugLogging(enabled);
        } catch (BillingHelper.HelperStateException ex) {
            return false;
        }
        return true;
    }

    /**
     * The purchase is launched on the UI thread, so the result only says it was scheduled. The
     * real outcome comes back as an onSuccess, onFailure or onCanceled event.
     */
    private boolean purchaseProduct(final String name) {
        final InAppBillingPlugin plugin = this;

        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plugin.startPurchase(name);
            }
        });

        return true; // We suppose it will not fail
    }


    //////////////////////
    ////// QUERY /////////
    //////////////////////

    /**
     * We prepare an inventory query by adding the names of the products we want to load information on.
     */
    private boolean queryInventory() {
        // A null helper means init was never run or onDestroy disposed it. No event is raised in that
        // case.
        if (helper == null) return false;
        try {
            // The list holds every configured product id. Its order follows the HashMap and is not
            // fixed.
            helper.queryInventoryAsync(true, new ArrayList<String>(nameToId.values()), null, inventoryListener);
        } catch (BillingHelper.AsyncInProgressException ex) {
            Log.e("cocos2d-x", "[ralnevo_InAppBilling] Error querying inventory. Another async operation in progress.");
            return false;
        } catch (BillingHelper.HelperStateException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * We prepare a restore query
     */
    private boolean queryRestored() {
        if (helper == null) return false;
        try {
            // A helper state error is only logged and still returns true, while a busy helper
            // returns false.
            try {
                helper.queryPurchasesAsync(restoreListener);
            }
            catch (BillingHelper.HelperStateException ex) {
                ex.printStackTrace();
            }
        } catch (BillingHelper.AsyncInProgressException ex) {
            Log.e("cocos2d-x", "[ralnevo_InAppBilling] Error querying inventory. Another async operation in progress.");
            return false;
        }

        return true;
    }

    private String getVersion()
    {
        // Major version only
        return "3";
    }


    /**
     * Scheduled on the UI thread, so true means only "queued". Results arrive as product request
     * events.
     */
    private boolean refreshProducts()
    {
        final InAppBillingPlugin plugin = this;

        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plugin.queryInventory();
            }
        });

        // We suppose query will not fail
        return true;
    }

    private boolean restoreProducts()
    {
        final InAppBillingPlugin plugin = this;

        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plugin.queryRestored();
            }
        });

        // We suppose query will not fail
        return true;
    }


    ////////////////////
    ////// ROOT ////////
    ////////////////////

    @Override
    public String getName()
    {
        return pluginId;
    }

    @Override
    public void init(Activity activity) {
        Log.d("cocos2d-x", "[ralnevo_InAppBilling] Starting setup.");

        helper = new BillingHelper(activity);
        try {
            // A state error here leaves the helper created but not set up. Setup results arrive in
            // onSetupFinished.
            helper.startSetup(this);
        } catch (BillingHelper.HelperStateException ex) {
            ex.printStackTrace();
        }
    }

    /*
     * This function is called when the initialization is finished
     */
    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d("cocos2d-x", "[ralnevo_InAppBilling] Setup finished.");

        // The purchases-updated receiver is registered only after a successful setup with a live
        // helper, so purchaseReceiver stays null otherwise.
        if (!result.isSuccess()) {
            // There was a problem.
            Log.e("cocos2d-x", "[ralnevo_InAppBilling] Problem setting up in-app billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (helper == null) return;

        purchaseReceiver = new PurchasesUpdatedReceiver(this);
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        ralnevo.getActivity().registerReceiver(purchaseReceiver, filter);

        Log.d("cocos2d-x", "[ralnevo_InAppBilling] Register broadcast finished.");
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d("cocos2d-x", "[ralnevo_InAppBilling] Purchase finished: " + result + ", purchase: " + purchase);
        if (helper == null) return;

        JSONObject data = new JSONObject();
        // The name is attached only for known skus, so failure and cancel events may lack "name".
        if (purchase != null && idToName.containsKey(purchase.getSku())) {
            String name = idToName.get(purchase.getSku());
            try {
                data.put("name", name);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        String eventName;

        // Checks run in order: store failure first, then payload verification, then success. Only
        // a success can trigger consumption.
        if (result.isFailure()) {
            // User canceled the purchasing operation
            if (result.getResponse() == -1005) {
                eventName = eventCanceled;
            }
            else {
                eventName = eventFailure;
                JSONObject error = new JSONObject();
                try {
                    error.put("code", result.getResponse());
                    error.put("message", result.getMessage());
                    data.put("error", error);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            Log.e("cocos2d-x", "[ralnevo_InAppBilling] Error purchasing: " + result);
        }
        else if (!verifyPurchase(purchase)) {
            Log.e("cocos2d-x", "[ralnevo_InAppBilling] Error purchasing. Authenticity verification failed.");
            eventName = eventFailure;
            JSONObject error = new JSONObject();
            try {
                // This code is set locally and does not come from the store result.
                error.put("code", -1003);
                error.put("message", "Authenticity verification failed.");
                data.put("error", error);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else {
            eventName = eventSuccess;
            try {
                JSONObject receipt = new JSONObject();
                if (purchase != null) {
                    receipt.put("payload", purchase.getPayload());
                    receipt.put("signature", purchase.getSignature());
                    receipt.put("token", purchase.getToken());
                }
                data.put("transaction", receipt);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Consumption starts after the success data is built. The success event is raised
            // whatever the consumption later returns, and that outcome only reaches
            // onConsumeFinished.
            if (purchase != null && consumableById.containsKey(purchase.getSku()) && consumableById.get(purchase.getSku())) {
                try {
                    Log.e("cocos2d-x", "[ralnevo_InAppBilling] Consuming product " + purchase.getSku());
                    // Consume purchase immediately
                    helper.consumeAsync(purchase, this);
                }
                catch (BillingHelper.AsyncInProgressException ex) {
                    // If another async operation is running, this consumable stays unconsumed, and
                    // a later restore will consume it.
                    Log.e("cocos2d-x", "[ralnevo_InAppBilling] Error consuming gas. Another async operation in progress.");
                }
                catch (BillingHelper.HelperStateException ex) {
                    ex.printStackTrace();
                }
            }

            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Purchase successful.");
        }

        ralnevo.raiseRalneVoEvent(pluginId, eventName, data);
    }

    @Override
    public void onPurchasesUpdated() {
        // Purchases changed outside the game, so the inventory is queried again.
        Log.d("cocos2d-x", "[ralnevo_InAppBilling] Received broadcast notification. Querying inventory.");
        queryInventory();
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        Log.d("cocos2d-x", "[ralnevo_InAppBilling] Consumption finished. Purchase: " + purchase + ", result: " + result);

        // If we were disposed of in the meantime, quit.
        if (helper == null) return;

        if (result.isSuccess()) {
            Log.d("cocos2d-x", "[ralnevo_InAppBilling] Consumption successful. Provisioning.");
        }
        else {
            Log.e("cocos2d-x", "[ralnevo_InAppBilling] Error while consuming: " + result);
        }

        Log.d("cocos2d-x", "[ralnevo_InAppBilling] End consumption flow.");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null) return false;

        // Pass on the activity result to the helper for handling
        try {
            // The helper decides from the request code whether the result belongs to its purchase
            // flow. False tells the caller to let other plugins handle it.
            return helper.handleActivityResult(requestCode, resultCode, data);
        }
        catch (BillingHelper.HelperStateException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean execute(String name, JSONObject params, JSONObject result) {
        // An unknown command name falls through and still returns true. A missing or mistyped
        // parameter returns false.
        boolean success = true;
        try {
            if (name.equals("init")) {
                // Expected after init(Activity) so that the public key reaches the helper.
                success = loadConfig(params.getJSONObject("config"));
            }
            else if (name.equals("setDebug")) {
                success = setDebug(params.getBoolean("debug"));
            }
            else if (name.equals("purchase")) {
                success = purchaseProduct(params.getString("name"));
            }
            else if (name.equals("refreshProducts")) {
                success = refreshProducts();
            }
            else if (name.equals("restoreProducts")) {
                success = restoreProducts();
            }
            else if (name.equals("getProduct")) {
                // Succeeds only once details for this key were stored by a successful
                // refreshProducts.
                success = putProductInfo(params.getString("key"), result);
            }
            else if (name.equals("getVersion")) {
                result.put("version", getVersion());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // purchaseReceiver is not cleared, so a second onDestroy tries to unregister again. That
        // exception is swallowed.
        if (purchaseReceiver != null) {
            try {
                ralnevo.getActivity().unregisterReceiver(purchaseReceiver);
            } catch (Exception ex) {
            }
        }

        if (helper != null) {
            try {
                helper.dispose();
            } catch (Exception ex) {
            }
            // Clearing helper makes every pending callback and command return early. Only a new
            // init(Activity) creates a working helper again.
            helper = null;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
