// Stand-in for the Play Store's In-app Billing v3 service interface (com.android.vending.billing.IInAppBillingService):
// only the calls that org.sollelor.util.BillingHelper makes, and an in-process Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    /** Answers a v3 response code: 0 when billing of that item type is supported. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Answers RESPONSE_CODE and DETAILS_LIST for the skus in the bundle's ITEM_ID_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Answers RESPONSE_CODE and BUY_INTENT, the PendingIntent of the purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Answers RESPONSE_CODE, the owned items with their data and signatures, and a continuation token. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** Answers a v3 response code. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** A service that lives in this process: its binder is the service itself. */
    abstract class Stub extends Binder implements IInAppBillingService {

        /** The service behind a binder when it is a local one, else null. */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A remote binder gives null here, unlike the AIDL stub, which wraps it in a proxy.
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : null;
        }
    }
}
