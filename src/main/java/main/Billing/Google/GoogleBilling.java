/*
 * Implements the billing contract on the anjlab BillingProcessor library for two subscription ids,
 * monthly and annual. Init creates and starts the processor, and its initialization, purchase and
 * history-restore callbacks each call CheckSubscribe. CheckSubscribe gathers capability flags,
 * loads subscription details on a background task, and then, on the main thread, sets isSubscribe
 * only when the user holds one of the ids and every flag is true. FramgentSelectSubscribe returns
 * the fragment that lists the details, and setSubscribe starts a purchase for the chosen id.
 */
package main.Billing.Google;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

import main.Billing.BillingConst;
import main.Billing.BillingInterface;
import main.Library.FragmentExt;

public class GoogleBilling
        implements BillingInterface {

    private BillingProcessor bp;
    private Activity activity;
    /**
     * Cached listing details for the subscription ids; null until CheckSubscribe's background task
     * or getListSkuDetails loads them.
     */
    public List<SkuDetails> SkuListDetails = null;
    public Boolean isBiInitialized = false;
    /**
     * Gains one line for each failed capability check on every CheckSubscribe call; nothing in
     * this class resets it.
     */
    private String biError = "";
    private Boolean isSubsUpdateSupported = false;
    private Boolean loadOwnedPurchasesFromGoogle = false;
    public Boolean isSubscribe = false;

    @Override
    public void Init(Activity activity) {
        this.activity = activity;
        // Both constructor strings pass through d_c_d with the same key before they reach the
        // library.
        bp =
                new BillingProcessor(activity, BillingConst.d_c_d("DyAlLiAEJgMjCQoWDRkrLlUbWSwmHCQoICYqMQM4VC0kJy4PIgkqJCQjBygEXiQkKQwmNDhUMihzKwY6BiJfGgUdMTc0Qy89XxYNJD8kKzwQUgQ5AR4iIRsnEjkINlASUD53UVteGhw9NAY/AxI8ECcEHTRYGyEvFworAVQLLhEHHCs5NQAEPhMhKSglIAYlEx1VeDVdAyIXIhRaCiUnLQsvV1wEPQgfKxEvC1siLnsLJzgFUjh7DBYdKgtSZlUEUB88Kzs9CSUQDx0EDgZOKyJEdVFVRyg/PigzAgxTVwgBXwg9XCRQLwcgUD4JBiUHR10bVz54ND0tLT9ZKhFYXwc8LRQ2WDFVKhYBXypUWxdMO1NBIkxVAjoRKiQfJyM1V19YNxxGDiAcKANbUCcDPFVUEUYlGQA5OQIrCA1XAywEBjgKDiUlKw8lUxcjXxQWBVAULQQWNRxYI1hUCEsOOzpfGQs+IAoKNC0OBSoiBhgCX1UsLjwDCw4HJRgLP1gMLxwoKiA2JDA=", "GoogleBillingManager"), BillingConst.d_c_d("c15cVVBaVnVXXlVXUEJ2WVtVWVs=", "GoogleBillingManager"),
                        new BillingProcessor.IBillingHandler() {
                            @Override
                            public void onProductPurchased(String productId, TransactionDetails details) {
                                CheckSubscribe();
                            }

                            @Override
                            public void onBillingError(int errorCode, Throwable error) {
                                // An error only refreshes the availability flag; isSubscribe keeps
                                // its last value.
                                isBiInitialized = BillingProcessor.isIabServiceAvailable(activity);
                            }

                            @Override
                            public void onBillingInitialized() {
                                CheckSubscribe();
                            }

                            @Override
                            public void onPurchaseHistoryRestored() {
                                CheckSubscribe();
                            }
                        }
                );
        // Starts the library's setup; onBillingInitialized fires when setup completes and runs the
        // first CheckSubscribe.
        bp.initialize();
    }

    public void CheckSubscribe() {

        try {
            isBiInitialized = BillingProcessor.isIabServiceAvailable(this.activity);
            if (!this.isBiInitialized) biError += "isBiInitialized:" + isBiInitialized + "\n";
            // Held in a final local so the anonymous task below can read it.
            final Boolean isOneTimePurchaseSupported = bp.isOneTimePurchaseSupported();
            if (!isOneTimePurchaseSupported)
                biError += "isOneTimePurchaseSupported:" + isOneTimePurchaseSupported + "\n";
            this.isSubsUpdateSupported = bp.isSubscriptionUpdateSupported();
            if (!this.isSubsUpdateSupported)
                biError += "isSubsUpdateSupported:" + isSubsUpdateSupported + "\n";
            // Refreshes owned purchases from the store before isSubscribed is queried in
            // onPostExecute.
            this.loadOwnedPurchasesFromGoogle = bp.loadOwnedPurchasesFromGoogle();
            if (!this.loadOwnedPurchasesFromGoogle)
                biError += "loadOwnedPurchasesFromGoogle:" + loadOwnedPurchasesFromGoogle + "\n";

            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    // Runs on the task's background thread and replaces the cached list with the
                    // fetched details.
                    SkuListDetails = bp.getSubscriptionListingDetails(getSubscriptionListIds());
                    return null;
                }

                @Override
                protected void onPostExecute(String transactionDetails) {
                    super.onPostExecute(transactionDetails);
                    // This local shadows the field; the loop sets it when the user holds either
                    // id, so holding only annual gives true.
                    Boolean isSubscribe = false;
                    for (String sku : getSubscriptionListIds()) {
                        if (bp.isSubscribed(sku)) {
                            isSubscribe = true;
                        }
                    }
                    // All five must hold, so a subscriber on a device where subscription update is
                    // unsupported is still reported as not subscribed.
                    GoogleBilling.this.isSubscribe =
                            isSubscribe &&
                                    isBiInitialized &&
                                    isOneTimePurchaseSupported &&
                                    isSubsUpdateSupported &&
                                    loadOwnedPurchasesFromGoogle;

                }
            }.execute();
        } catch (Exception e) {
        }
    }

    private static ArrayList<String> getSubscriptionListIds() {
        ArrayList<String> subs = new ArrayList<>();
        subs.add("monthly");
        subs.add("annual");
        return subs;
    }

    public Object getListSkuDetails() {
        // Loads on first call only; this fetch runs on the calling thread, unlike the one in
        // CheckSubscribe.
        if (this.SkuListDetails == null)
            this.SkuListDetails = this.bp.getSubscriptionListingDetails(getSubscriptionListIds());
        return this.SkuListDetails;
    }

    public FragmentExt FramgentSelectSubscribe() {
        return new GoogleBillingFragment();
    }

    public void setSubscribe(String productId) {
        // Starts the library's subscription flow; the result comes back through
        // HandleActivityResult and then onProductPurchased.
        this.bp.subscribe(this.activity, productId);
    }

    public boolean getIsSubscribe() {
        return this.isSubscribe;
    }

    public boolean getIsInitialized() {
        return this.isBiInitialized;
    }

    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before Init, when no processor exists, so the caller can handle the result
        // itself.
        return (this.bp != null && this.bp.handleActivityResult(requestCode, resultCode, data));
    }

    public int getSkuCount() {
        Object o = getListSkuDetails();
        if (o != null) {
            // The cast holds because getListSkuDetails only returns the cached list of library
            // SkuDetails.
            List<com.anjlab.android.iab.v3.SkuDetails> t = (List<com.anjlab.android.iab.v3.SkuDetails>) o;
            return t.size();
        }
        return 0;
    }

    public void Done() {
        // Skipped when Init was never called.
        if (this.bp != null)
            this.bp.release();
    }
}
