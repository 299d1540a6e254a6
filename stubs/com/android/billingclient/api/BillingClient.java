// Stand-in for Google Play Billing's BillingClient and, behind it, Play's billing service: one
// small in-memory store shared by every client. It sells whatever product is asked and knows no
// prices. A purchase flow answers unpaid (USER_CANCELED) unless a test has called payNextFlow();
// nothing else can make a flow pay. Every answer arrives on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    // the store: purchases owned and not yet consumed
    private static final List<Purchase> owned = new ArrayList<>();
    private static int purchaseCount = 0;
    private static boolean nextFlowPays = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it to bind to Play's billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** For tests only: the next purchase flow pays. */
    public static void payNextFlow() {
        nextFlowPays = true;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * This declares throws Exception because of the JSON and digest calls; the real
     * launchBillingFlow declares no checked exception.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws Exception {
        if (!nextFlowPays) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        nextFlowPays = false;
        purchaseCount++;
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + System.currentTimeMillis() + "-" + purchaseCount)
                .put("productId", params.skuDetails.getSku())
                .put("purchaseToken", "token-" + System.currentTimeMillis() + "-" + purchaseCount)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("obfuscatedAccountId", params.obfuscatedAccountId);
        String originalJson = json.toString();
        // The signature is a Base64 SHA-256 hash of the JSON, not the RSA signature Google Play
        // makes with the app's key, so it would fail a check against the app's public key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8"));
        final Purchase purchase = new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        owned.add(purchase);
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                responseCode = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult consumeResult = result(responseCode);
        mainHandler.post(() -> consumeListener.onConsumeResponse(consumeResult, params.purchaseToken));
    }
}
