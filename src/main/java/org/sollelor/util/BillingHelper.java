/*
 * Every command first needs a finished startSetup whose support check succeeded, because
 * checkReady demands both setupDone and a bound service. Each asynchronous command marks itself in
 * asyncOperation through flagStartAsync, copies the service, and does its store calls on a new
 * thread. It then posts back to the main handler, where the mark is cleared and the listener runs
 * unless dispose came first. A purchase is the exception: it stays marked until
 * handleActivityResult receives the screen's result, matched by purchaseRequestCode and
 * purchaseListener. Outcomes travel as BillingResult values carrying either store codes or the
 * negative codes below.
 */
package org.sollelor.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Carries the In-app Billing v3 flow against the Play Store's IInAppBillingService: binds and sets
 * up, queries purchases and product details, launches a purchase and handles its result, verifies
 * each purchase's signature with the public key, and consumes. One asynchronous operation runs at a
 * time; its service calls run off the main thread and its listener is called on the main thread.
 */
public class BillingHelper {

    /**
     * Every store call here passes this version together with the in-app item type.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    // The store's v3 response codes used here
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Apart from the store's own answers, the helper itself creates this code when the service
     * cannot be bound or its binder is null.
     */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes
    static final int REMOTE_EXCEPTION = -1001;
    /**
     * Given for a null store answer, a missing list, lists of unequal length, a non-numeric
     * RESPONSE_CODE, no buy intent, no data Intent, or JSON that does not parse.
     */
    static final int BAD_RESPONSE = -1002;
    /**
     * Given only by handleActivityResult. Owned purchases that fail verification in queryPurchases
     * are dropped with a warning instead.
     */
    static final int VERIFICATION_FAILED = -1003;
    static final int SEND_INTENT_FAILED = -1004;
    /**
     * Given whenever the purchase screen returns RESULT_CANCELED, even when it also sends data.
     */
    static final int USER_CANCELLED = -1005;
    static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Given by consume, before any store call, when the purchase's token is null or empty.
     */
    static final int MISSING_TOKEN = -1007;
    static final int UNKNOWN_ERROR = -1008;

    private static final String TAG = "BillingHelper";
    /**
     * The store's success code 0, which is the only value BillingResult.isSuccess accepts.
     */
    private static final int OK = BILLING_RESPONSE_RESULT_OK;
    // getSkuDetails takes at most this many skus in one call
    private static final int SKU_DETAILS_BATCH = 20;

    /** Thrown when an asynchronous operation is asked for while another one runs. */
    public static class AsyncInProgressException extends Exception {
        AsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Thrown when the helper was disposed of, or is not set up, for what was asked. */
    public static class HelperStateException extends Exception {
        HelperStateException(String message) {
            super(message);
        }
    }

    /**
     * A failing result leaves setupDone false, so every later command throws HelperStateException.
     */
    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * The inventory is empty whenever the result is a failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * The purchase is null unless the screen returned purchase data that parsed. With -1003 it is
     * set even though its signature did not verify.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * The two lists run in step: results.get(i) is the outcome for purchases.get(i).
     */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
    }

    /**
     * The application context, taken in the constructor; the binding, the unbinding and the
     * package name sent with each store call all come from it.
     */
    private final Context context;
    /**
     * Brings work from the worker threads back to the main thread: starting the purchase screen,
     * ending each operation, and calling listeners.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean setupStarted;
    private boolean setupDone;
    private volatile boolean disposed;
    /**
     * Null until a setup succeeds, and null again after a disconnection or dispose. Each operation
     * copies it into a local before leaving the main thread, so a later change does not affect a
     * running operation.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Read by verify on worker threads. While it is null or empty nothing verifies: owned
     * purchases are left out of every inventory and each finished purchase fails with -1003.
     */
    private volatile String publicKey;
    // The name of the asynchronous operation that runs, or null
    private String asyncOperation;
    /**
     * Together these mark a pending purchase screen. handleActivityResult accepts a result only
     * when the code matches and the listener is still set, and it clears the listener so the same
     * result is not taken twice.
     */
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The base64 X.509 RSA public key that every purchase signature must verify against. */
    public void setPublicKey(String base64Key) {
        publicKey = base64Key;
    }

    public void enableDebugLogging(boolean enable) throws HelperStateException {
        checkNotDisposed();
        debug = enable;
    }

    /** Binds the billing service and checks that it supports v3 in-app items. */
    public void startSetup(final OnSetupFinishedListener listener) throws HelperStateException {
        checkNotDisposed();
        // setupStarted is never reset, not even by dispose. A helper runs setup at most once, and
        // a second call throws even after a failed setup.
        if (setupStarted) throw new HelperStateException("Setup was already started.");
        setupStarted = true;
        logDebug("Starting in-app billing setup.");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is converted before the disposal check; a disposed helper then
                // ignores the connection altogether.
                IInAppBillingService bound = IInAppBillingService.Stub.asInterface(binder);
                if (disposed) return;
                if (setupDone) {
                    // A reconnection after the service went away
                    service = bound;
                    return;
                }
                // asInterface yields null for a null binder, and that case ends setup as billing
                // unavailable.
                if (bound == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service was bound."));
                    return;
                }
                // Setup is no asynchronous operation: the support check runs as the service
                // connects, so that the commands after it find the helper set up.
                BillingResult result;
                try {
                    // For example, a response of 3 gives BillingResult(3, "Error checking for
                    // billing v3 support."), whose message ends in "(response: 3:Billing
                    // Unavailable)".
                    int response = bound.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = response == OK ? new BillingResult(OK, "Setup successful.")
                            : new BillingResult(response, "Error checking for billing v3 support.");
                } catch (RemoteException ex) {
                    result = new BillingResult(REMOTE_EXCEPTION, "Remote exception while setting up in-app billing.");
                }
                // Only a service that supports v3 in-app items is kept. On failure, service stays
                // null and setupDone stays false.
                if (result.isSuccess()) {
                    service = bound;
                    setupDone = true;
                }
                logDebug("Setup finished: " + result);
                // This runs on the thread that delivers the connection callback, with no posting
                // through the handler.
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Until onServiceConnected stores a new binder, checkReady rejects every command.
                // Operations already running keep their own copy of the service.
                service = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound;
        try {
            // A SecurityException from bindService is treated like a bind that returned false.
            bound = context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            bound = false;
        }
        if (!bound) {
            // The failure is posted rather than called at once, so the listener never runs inside
            // startSetup. It is skipped if dispose comes first.
            main.post(() -> {
                if (!disposed) listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            });
        }
    }

    /** Queries the owned purchases and, when asked, the details of the owned and the given skus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) throws AsyncInProgressException, HelperStateException {
        // checkReady runs before flagStartAsync, so a helper that is not set up throws without
        // marking an operation as in progress.
        checkReady("query inventory");
        flagStartAsync("refresh inventory");
        final IInAppBillingService store = service;
        background(() -> {
            Inventory found = new Inventory();
            final BillingResult result = queryInventory(store, found, querySkuDetails, moreItemSkus);
            // A failed query hands over an empty inventory
            final Inventory inventory = result.isSuccess() ? found : new Inventory();
            // deliver clears the in-progress mark before the listener runs, so the listener may
            // start the next operation.
            deliver(() -> listener.onQueryInventoryFinished(result, inventory));
        });
    }

    /** Queries the owned in-app purchases only. */
    public void queryPurchasesAsync(QueryInventoryFinishedListener listener) throws AsyncInProgressException, HelperStateException {
        // Only owned purchases are fetched; no sku details are asked for.
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Asks the store for a buy intent and starts its purchase screen for result. The outcome reaches
     * the listener through handleActivityResult, or at once when the screen cannot be started.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
            final OnPurchaseFinishedListener listener, final String payload) throws AsyncInProgressException, HelperStateException {
        checkReady("launch purchase flow");
        flagStartAsync("launchPurchaseFlow");
        final IInAppBillingService store = service;
        background(() -> {
            BillingResult failure = null;
            PendingIntent buy = null;
            try {
                logDebug("Constructing buy intent for " + sku);
                // The payload travels with the buy request. An answer code other than 0 fails the
                // flow before any screen is shown.
                Bundle answer = store.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
                int response = responseCode(answer);
                if (response != OK) {
                    failure = new BillingResult(response, "Unable to buy item " + sku);
                } else {
                    buy = answer.getParcelable("BUY_INTENT");
                    if (buy == null) failure = new BillingResult(BAD_RESPONSE, "No buy intent for " + sku);
                }
            } catch (RemoteException ex) {
                failure = new BillingResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
            }
            final BillingResult error = failure;
            final PendingIntent screen = buy;
            // Every outcome of the worker comes back through this one main-thread post, which
            // either starts the screen or ends the operation with the failure.
            main.post(() -> {
                BillingResult result = error;
                // With a failure, or after dispose, no screen is started. After dispose the
                // operation still ends, but the listener is not told.
                if (result == null && !disposed) {
                    try {
                        // The request code and listener are stored before the screen starts, so a
                        // result that arrives later finds them.
                        purchaseRequestCode = requestCode;
                        purchaseListener = listener;
                        // Until that result arrives, every other operation fails with
                        // AsyncInProgressException.
                        activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                        // The operation ends in handleActivityResult
                        return;
                    } catch (IntentSender.SendIntentException ex) {
                        // Clearing the listener keeps handleActivityResult from treating a later
                        // result with this code as a purchase.
                        purchaseListener = null;
                        result = new BillingResult(SEND_INTENT_FAILED, "Failed to send the buy intent.");
                    }
                }
                flagEndAsync();
                if (!disposed) listener.onPurchaseFinished(result, null);
            });
        });
    }

    /**
     * Ends a purchase flow with the purchase screen's result. Answers false when the result is not
     * the purchase flow's. A purchase whose signature does not verify fails with -1003.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws HelperStateException {
        // Other request codes, and a second result for the same code, return false without
        // touching any state, so callers may pass every activity result here. After dispose,
        // purchaseListener is null, so this returns false rather than throwing.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        checkNotDisposed();
        OnPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared and the operation ended before the listener runs, so the
        // listener can start a new operation.
        purchaseListener = null;
        flagEndAsync();

        BillingResult result;
        Purchase purchase = null;
        // The checks run in order. RESULT_CANCELED always gives -1005. A null Intent then gives
        // -1002. Any other code besides RESULT_OK gives -1006; for example, resultCode 5 with data
        // gives -1006.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new BillingResult(BAD_RESPONSE, "Null data in purchase result.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result code " + resultCode);
        } else {
            // A missing RESPONSE_CODE extra counts as 0, while an Intent with no extras at all
            // gives a null Bundle and so -1002.
            int response = responseCode(data.getExtras());
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (json == null || signature == null) {
                result = new BillingResult(UNKNOWN_ERROR, "The store returned no purchase data or signature.");
            } else {
                try {
                    purchase = new Purchase(json, signature);
                    result = verify(publicKey, json, signature) ? new BillingResult(OK, "Success")
                            : new BillingResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException ex) {
                    result = new BillingResult(BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase flow finished: " + result);
        // The listener runs on whatever thread called handleActivityResult; nothing here is
        // posted.
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws AsyncInProgressException, HelperStateException {
        checkReady("consume");
        flagStartAsync("consume");
        final IInAppBillingService store = service;
        background(() -> {
            final BillingResult result = consume(store, purchase);
            deliver(() -> listener.onConsumeFinished(purchase, result));
        });
    }

    public void consumeMultipleAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws AsyncInProgressException, HelperStateException {
        checkReady("consume");
        flagStartAsync("consume");
        final IInAppBillingService store = service;
        // The caller's list is copied before the worker starts, so later changes to it do not
        // alter which purchases are consumed or the list handed to the listener.
        final List<Purchase> consumed = new ArrayList<Purchase>(purchases);
        background(() -> {
            final List<BillingResult> results = new ArrayList<BillingResult>();
            // Each purchase is tried even after an earlier one fails. For example, three purchases
            // where the second has no token, with the store answering 0, give results 0, -1007 and
            // 0.
            for (Purchase purchase : consumed) {
                results.add(consume(store, purchase));
            }
            deliver(() -> listener.onConsumeMultiFinished(consumed, results));
        });
    }

    /** Unbinds the service. Nothing is delivered afterwards, and every command throws HelperStateException. */
    public void dispose() {
        logDebug("Disposing.");
        // Set first: the connection callback and every posted delivery check it and drop their
        // listener calls.
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; that case is logged and ignored.
                context.unbindService(connection);
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "The billing service was not bound: " + ex.getMessage());
            }
            connection = null;
        }
        service = null;
    }

    private BillingResult queryInventory(IInAppBillingService store, Inventory inventory, boolean querySkuDetails,
            List<String> moreItemSkus) {
        try {
            int response = queryPurchases(store, inventory);
            // Details are fetched only after the purchase query returns 0, and they also cover the
            // skus that query found owned.
            if (response == OK && querySkuDetails) response = querySkuDetails(store, inventory, moreItemSkus);
            return response == OK ? new BillingResult(OK, "Inventory refresh successful.")
                    : new BillingResult(response, "Error refreshing inventory (querying owned items or details).");
        } catch (RemoteException ex) {
            return new BillingResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException ex) {
            return new BillingResult(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /** Adds the owned in-app purchases whose signatures verify, following continuation tokens. */
    private int queryPurchases(IInAppBillingService store, Inventory inventory) throws RemoteException, JSONException {
        // Starts with no token. Each page's INAPP_CONTINUATION_TOKEN asks for the next page, and a
        // null or empty token ends the loop.
        String continuation = null;
        do {
            logDebug("Querying owned items, continuation " + continuation);
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
            int response = responseCode(owned);
            if (response != OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // There must be one signature per purchase data string. Otherwise the whole query
            // fails with -1002, and the caller receives an empty inventory.
            if (data == null || signatures == null || data.size() != signatures.size()) return BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                if (verify(publicKey, data.get(i), signatures.get(i))) {
                    // A purchase that verifies but does not parse throws JSONException, which
                    // fails the whole query with -1002.
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification failed; left out: " + data.get(i));
                }
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return OK;
    }

    /** Adds the details of the owned skus and of the given ones. */
    private int querySkuDetails(IInAppBillingService store, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned skus come first, then each given sku not already present. For example, owned [a]
        // and given [a, b] ask for [a, b].
        ArrayList<String> skus = new ArrayList<String>(inventory.getOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // Batches of SKU_DETAILS_BATCH: 45 skus make three calls, for indexes 0 to 19, 20 to 39
        // and 40 to 44. An empty list makes no call and returns 0.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            // subList is only a view, so it is copied into its own ArrayList for the Bundle.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
            Bundle answer = store.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = responseCode(answer);
            // A failing batch stops the query. Details from earlier batches are lost, since the
            // caller then receives an empty inventory.
            if (response != OK) return response;
            ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            if (details == null) return BAD_RESPONSE;
            for (String json : details) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return OK;
    }

    private BillingResult consume(IInAppBillingService store, Purchase purchase) {
        String sku = purchase.getSku();
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new BillingResult(MISSING_TOKEN, "The purchase of " + sku + " has no token.");
        }
        try {
            logDebug("Consuming " + sku + ", token " + purchase.getToken());
            int response = store.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            return response == OK ? new BillingResult(OK, "Consumed " + sku) : new BillingResult(response, "Error consuming " + sku);
        } catch (RemoteException ex) {
            return new BillingResult(REMOTE_EXCEPTION, "Remote exception while consuming " + sku);
        }
    }

    /**
     * Whether the signature is a SHA1withRSA signature of the data by the key's owner. The key is a
     * base64 X.509 public key; with no key, or one that cannot be read, nothing verifies.
     */
    private static boolean verify(String base64Key, String data, String signature) {
        if (TextUtils.isEmpty(base64Key) || data == null || TextUtils.isEmpty(signature)) return false;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input. It is caught below
            // together with the security exceptions, so a bad key or signature simply counts as
            // not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The signature covers the UTF-8 bytes of the data, so the data must be the exact
            // string the store sent.
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            Log.e(TAG, "Signature not verified: " + ex);
            return false;
        }
    }

    /** The RESPONSE_CODE of a store answer; a missing code is taken as OK. */
    private static int responseCode(Bundle answer) {
        // A null answer counts as -1002.
        if (answer == null) return BAD_RESPONSE;
        Object code = answer.get("RESPONSE_CODE");
        if (code == null) return OK;
        // Any numeric type is accepted: a Long 0 gives 0. A String "0" is not a Number and gives
        // -1002.
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    private void checkNotDisposed() throws HelperStateException {
        if (disposed) throw new HelperStateException("The billing helper was disposed of.");
    }

    private void checkReady(String operation) throws HelperStateException {
        checkNotDisposed();
        if (!setupDone || service == null) throw new HelperStateException("Billing is not set up; can't " + operation + ".");
    }

    /**
     * Synchronized with flagEndAsync, so two callers cannot both pass the null check and start at
     * once.
     */
    private synchronized void flagStartAsync(String operation) throws AsyncInProgressException {
        if (asyncOperation != null) {
            throw new AsyncInProgressException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears the mark whichever operation holds it. It is called from deliver, from the failure
     * path of the purchase flow, and from handleActivityResult.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void background(Runnable work) {
        // Each operation gets a fresh thread named TAG; no thread is reused or joined.
        new Thread(work, TAG).start();
    }

    /** Ends the operation on the main thread and, unless the helper was disposed of, delivers. */
    private void deliver(final Runnable delivery) {
        // The mark is cleared even after dispose; only the listener call is skipped.
        main.post(() -> {
            flagEndAsync();
            if (!disposed) delivery.run();
        });
    }

    private void logDebug(String message) {
        if (debug) Log.d(TAG, message);
    }
}
