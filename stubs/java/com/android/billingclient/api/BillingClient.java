// Stand-in for the Play billing service's BillingClient: connects at once, lists no prices,
// buys nothing; only a test's own markOwnedForTest call makes a sku owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static final Set<String> owned = new LinkedHashSet<>();
    private boolean ready = false;

    /** For tests only: makes the stand-in answer that this sku is owned. */
    public static void markOwnedForTest(String sku) {
        owned.add(sku);
    }

    /** For tests only: forgets every sku marked owned. */
    public static void clearOwnedForTest() {
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return owned.contains(params.getSku()) ? BillingResponse.ITEM_ALREADY_OWNED : BillingResponse.USER_CANCELED;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned) {
            purchases.add(new Purchase(sku));
        }
        listener.onPurchaseHistoryResponse(BillingResponse.OK, purchases);
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
