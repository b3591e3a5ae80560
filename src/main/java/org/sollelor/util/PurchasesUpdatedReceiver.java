package org.sollelor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's com.android.vending.billing.PURCHASES_UPDATED broadcast, sent when purchases
 * change outside the game, and tells its listener.
 */
public class PurchasesUpdatedReceiver extends BroadcastReceiver {

    public interface Listener {
        void onPurchasesUpdated();
    }

    private final Listener listener;

    public PurchasesUpdatedReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver made with a null listener still takes the broadcast and does nothing.
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
