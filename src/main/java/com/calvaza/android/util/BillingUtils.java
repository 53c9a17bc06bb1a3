/*
 * Keeps one static BillingClient, built and connected by connect only when none is ready, and a
 * static purchase list that hasPurchase reads. queryPurchasesList chains an in-app query and, for
 * the wider kind, a subscription query, replacing the list with what they found. purchase looks up
 * the product's details, launches the store flow and parks the caller's callback until
 * purchasesUpdatedListener receives the outcome. Both paths acknowledge completed purchases and
 * answer their callback with an empty list on a failed connection, lookup or launch.
 */
package com.calvaza.android.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play Billing for the full-version upgrade. It connects on demand with the application context.
 * hasPurchase answers from the purchases found by the last query or purchase flow; only a
 * completed (not pending) purchase counts.
 */
public class BillingUtils {

    /**
     * Callback of every public entry point; it receives the purchases found or made, empty on
     * failure.
     */
    public interface inAppListResult {
        void onResult(List<Purchase> purchaseList);
    }

    // queryPurchasesList kinds
    public static final int QUERY_INAPP = 1;
    public static final int QUERY_INAPP_AND_SUBS = 2;

    /**
     * Shared by all calls; replaced by connect and cleared by close.
     */
    private static BillingClient billingClient;
    /**
     * Each update assigns a new list instead of modifying this one.
     */
    private static List<Purchase> purchases = new ArrayList<>();
    // The caller of the purchase flow that is open
    private static inAppListResult purchaseFlowResult;

    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Stays empty on a cancelled or failed flow, so the caller still gets an answer.
            List<Purchase> bought = new ArrayList<>();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                bought.addAll(list);
                // Flow results are appended to the known purchases; a later query replaces the
                // whole list.
                List<Purchase> all = new ArrayList<>(purchases);
                all.addAll(list);
                purchases = all;
                acknowledge(list);
            }
            // The pending callback is taken and cleared before it runs, so it is answered once
            // even if the store reports again.
            inAppListResult result = purchaseFlowResult;
            purchaseFlowResult = null;
            if (result != null) {
                result.onResult(bought);
            }
        }
    };

    /**
     * Runs onReady once connected; a failed connection answers result with an empty list.
     */
    private static void connect(final Runnable onReady, final inAppListResult result) {
        // A connected client is reused without reconnecting.
        if (isReady()) {
            onReady.run();
            return;
        }
        // Any client that is no longer ready is ended before a new one is built.
        close();
        // Built on the application context, with this class's listener receiving every purchase
        // flow result.
        billingClient = BillingClient.newBuilder(Utils.getAppContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other response code answers result with an empty list and leaves the client
                // unready, so the next call rebuilds it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    result.onResult(new ArrayList<Purchase>());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks the store for the user's purchases: in-app products for QUERY_INAPP, in-app products
     * and subscriptions for QUERY_INAPP_AND_SUBS. The list found replaces the one hasPurchase
     * reads, then goes to result.
     */
    public static void queryPurchasesList(final inAppListResult result, final int kind) {
        connect(new Runnable() {
            @Override
            public void run() {
                // Starts with in-app products; for QUERY_INAPP nextType is null and the chain
                // stops there, any other kind queries subscriptions next.
                query(BillingClient.ProductType.INAPP, new ArrayList<Purchase>(),
                        kind == QUERY_INAPP ? null : BillingClient.ProductType.SUBS, result);
            }
        }, result);
    }

    private static void query(String productType, final List<Purchase> found, final String nextType,
                              final inAppListResult result) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A failed query of one type is skipped; the other type's results
                            // still count.
                            found.addAll(list);
                        }
                        if (nextType != null) {
                            // Passing null as the next type makes the chain end after this query.
                            query(nextType, found, null, result);
                        } else {
                            // The combined list replaces the one hasPurchase reads, including
                            // purchases appended by a flow.
                            purchases = found;
                            acknowledge(found);
                            result.onResult(found);
                        }
                    }
                });
    }

    /**
     * Opens the store's purchase flow for productId (BillingClient.ProductType.INAPP or SUBS).
     * result gets the purchases made, an empty list when nothing was bought.
     */
    public static void purchase(final Activity activity, final String productId, final String productType,
                                final inAppListResult result) {
        connect(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(productType).build();
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                                .setProductList(Collections.singletonList(product)).build(),
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                // A failed lookup or an unknown product id answers with an empty
                                // list without opening the flow.
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                        || list.isEmpty()) {
                                    result.onResult(new ArrayList<Purchase>());
                                    return;
                                }
                                // One product was asked for, so the first details entry is the one
                                // used.
                                launch(activity, list.get(0), result);
                            }
                        });
            }
        }, result);
    }

    private static void launch(Activity activity, ProductDetails details, inAppListResult result) {
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // Subscription products carry offers and the first one's token is taken; in-app products
        // have none and skip this.
        if (offers != null && !offers.isEmpty()) {
            params.setOfferToken(offers.get(0).getOfferToken());
        }
        // Stored before the launch because the listener can fire once the flow is open.
        purchaseFlowResult = result;
        BillingResult launched = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // If the flow did not open and the callback is still pending, it is cleared and answered
        // empty here; the identity check keeps it from being answered twice.
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK && purchaseFlowResult == result) {
            purchaseFlowResult = null;
            result.onResult(new ArrayList<Purchase>());
        }
    }

    /**
     * The store refunds purchases that stay unacknowledged, so each completed one is acknowledged.
     */
    private static void acknowledge(List<Purchase> list) {
        for (Purchase purchase : list) {
            // Only completed purchases not yet acknowledged; pending ones are acknowledged if a
            // later query or update shows them completed.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // The outcome is only logged; a purchase still unacknowledged is
                                // acknowledged again the next time it is seen.
                                Utils.printMsg("acknowledgePurchase: " + billingResult.getResponseCode());
                            }
                        });
            }
        }
    }

    public static boolean hasPurchase(String productId) {
        for (Purchase purchase : purchases) {
            // Pending purchases do not count; a product counts when any known purchase lists it.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isReady() {
        // True only for a client that exists and reports a live connection.
        return billingClient != null && billingClient.isReady();
    }

    public static void close() {
        if (billingClient != null) {
            // Cleared after ending, so the next connect builds a fresh client.
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
