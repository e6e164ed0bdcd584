/*
 * Stand-in for the app store's billing service, which is not part of this build. It charges
 * nothing and answers every purchase unpaid.
 */
package com.store.billing;

import android.app.Activity;

public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid, String message);
    }

    private StoreBilling() {
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, false, "not paid: the store's billing is not available");
    }
}
