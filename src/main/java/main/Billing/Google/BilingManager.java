/*
 * Wraps a Play Billing Library client bound to one activity. The constructor builds the client
 * with the given purchase listener and with pending purchases enabled, and ConnectedGP starts its
 * connection. getSKUDatails and PurchaseSubscription go through the same client, which the library
 * expects to be connected first.
 */
package main.Billing.Google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BilingManager {

    private Activity context;

    private BillingClient billingClient;

    BilingManager(Activity context, PurchasesUpdatedListener purchaseUpdateListener) {
        this.context = context;
        this.billingClient = BillingClient.newBuilder(this.context).setListener(purchaseUpdateListener).enablePendingPurchases().build();
    }

    public void ConnectedGP() {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void getSKUDatails(SkuDetailsResponseListener listener) {
        List<String> skuList = new ArrayList<>();
        skuList.add("premium_upgrade");
        skuList.add("gas");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries the two fixed product ids as one-time in-app items, not subscriptions; results
        // arrive asynchronously on the listener.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    public void PurchaseSubscription(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Opens the purchase screen over the stored activity; the outcome reaches the purchase
        // listener given to the constructor, not this method.
        billingClient.launchBillingFlow(this.context, flowParams);
    }
}
