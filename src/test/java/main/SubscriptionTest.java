/*
 * Tests the billing side from MainActivity: the subscriptions settings page, the
 * GoogleBillingFragment screen it leads to, a purchase flow through activity.billing, and the free
 * goods limit applied to imports. openSubscriptionScreen reuses SettingsTest's helpers to reach
 * the screen, and sku builds SkuDetails from JSON. One test wraps the real billing object in a
 * dynamic proxy that records each call's name and first argument before forwarding it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.SkuDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.Billing.BillingConst;
import main.Billing.BillingInterface;
import main.Billing.Google.GoogleBilling;
import main.Billing.Google.GoogleBillingAdapter;
import main.Billing.Google.GoogleBillingFragment;
import main.Docs.FillBasketFragment;

/** The subscriptions page, the subscription screen and the free limit, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** Settings, the subscriptions page; a tap there closes the settings, back in the main activity. */
    static void openSubscriptionScreen(ActivityController<MainActivity> main) {
        SettingsActivity settings = SettingsTest.openSettings(main.get(), R.id.nav_Settings);
        // Header 6 is the subscriptions page.
        PreferenceFragment page = SettingsTest.openPage(settings, 6);
        SettingsTest.tap(page, "subscription");
        // The tap finishes SettingsActivity. Pausing and resuming MainActivity then lets it show
        // the subscription screen.
        assertTrue(settings.isFinishing());
        main.pause().resume();
        SettingsTest.idle();
    }

    /**
     * Only these JSON fields are set. The adapter's title, price and period text come from them.
     */
    static SkuDetails sku(String id, String title, String price, String period) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", "subs").put("title", title)
                .put("price", price).put("subscriptionPeriod", period));
    }

    @Test
    public void subscriptionsPageShowsNotPurchased() {
        MainActivity activity = SettingsTest.start().get();
        PreferenceFragment page = SettingsTest.openPage(SettingsTest.openSettings(activity, R.id.nav_Settings), 6);
        assertEquals(activity.getString(R.string.Subscription_pay_state_Info) + ": " + activity.getString(R.string.Subscription_already_not_purchased),
                SettingsTest.summary(page, "subscription"));
    }

    @Test
    public void subscriptionScreenShowsItsEmptyStateAndBackReturns() {
        ActivityController<MainActivity> main = SettingsTest.start();
        MainActivity activity = main.get();
        openSubscriptionScreen(main);
        assertTrue(activity.CurrentFragment instanceof GoogleBillingFragment);
        assertEquals(activity.getString(R.string.Subscriptions), activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.list);
        // With no store connected, the list gets no adapter, and both the wait overlay and the
        // floating button are hidden.
        assertNull("no store: nothing listed", list.getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.screen_wait).getVisibility());
        assertEquals(View.GONE, activity.fab.getVisibility());

        // Back leaves the subscription screen and returns to the sale basket.
        activity.onBackPressed();
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
    }

    @Test
    public void aListedSubscriptionIsChosenAndThePurchaseResultLeavesItUnpaid() throws Exception {
        ActivityController<MainActivity> main = SettingsTest.start();
        MainActivity activity = main.get();
        BillingInterface store = activity.billing;
        List<String> calls = new ArrayList<>();
        // The proxy logs the method name plus its first argument, for example "setSubscribe
        // annual", or just the name when there are no arguments, then forwards to the real object.
        // It is installed before the screen opens, so calls made from that screen pass through it.
        activity.billing = (BillingInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{BillingInterface.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return method.invoke(store, args);
                });
        openSubscriptionScreen(main);

        RecyclerView list = activity.findViewById(R.id.list);
        // The test supplies the list itself: a layout manager, an adapter with two SKUs, and a
        // manual measure and layout at 720x1280 so that both rows exist as children.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new GoogleBillingAdapter(Arrays.asList(sku("monthly", "Месяц", "99,00 ₽", "P1M"),
                sku("annual", "Год", "990,00 ₽", "P1Y")), activity));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getChildCount());
        View year = list.getChildAt(1);
        assertEquals("Год", ((TextView) year.findViewById(R.id.billing_title)).getText().toString());
        assertEquals("990,00 ₽", ((TextView) year.findViewById(R.id.billing_price)).getText().toString());
        // Period P1Y is shown as billing_period_year formatted with 1.
        assertEquals(activity.getString(R.string.billing_period_year, 1), ((TextView) year.findViewById(R.id.billing_period)).getText().toString());

        // Clicking the second row asks billing to subscribe to its product id, annual.
        year.performClick();
        assertTrue(calls.contains("setSubscribe annual"));

        // The response code is 0 and the purchase data names annual, but the signature was not
        // made by the store. HandleActivityResult is reached, yet the app must still count as
        // unsubscribed.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"annual\",\"purchaseToken\":\"t\",\"orderId\":\"o\",\"purchaseTime\":1}")
                .putExtra("INAPP_DATA_SIGNATURE", "forged");
        activity.onActivityResult(BillingConst.OK_PURCHASE_RESULT, Activity.RESULT_OK, result);
        SettingsTest.idle();
        assertTrue(calls.contains("HandleActivityResult " + BillingConst.OK_PURCHASE_RESULT));
        assertFalse("a purchase the store did not sign pays for nothing", DataCentre.biIsSubscribe());
    }

    @Test
    public void whileUnpaidImportCapsGoodsAtTheFreeLimit() {
        MainActivity activity = SettingsTest.start().get();
        // Creates 25 goods, which the assertions below show is more than the free limit. They are
        // exported once, and the archive is then imported three times.
        for (int i = 0; i < 25; i++) SettingsTest.addGood("Товар " + i);
        SettingsTest.export(activity, "backup");
        String archive = new File(DataCentre.settingRead("ExportPath").toString()).getName();

        SettingsTest.importFile(activity, "backup", archive);
        // An unpaid import keeps only getLimitGoods() goods.
        assertEquals(BillingConst.getLimitGoods(), SettingsTest.goods());

        ((GoogleBilling) activity.billing).isSubscribe = true;
        SettingsTest.importFile(activity, "backup", archive);
        assertEquals(25, SettingsTest.goods());

        // The new MainActivity gets its own billing object, which is unsubscribed, so the cap
        // applies again.
        activity = SettingsTest.start().get();
        assertFalse("a new start is unpaid again", DataCentre.biIsSubscribe());
        SettingsTest.importFile(activity, "backup", archive);
        assertEquals(BillingConst.getLimitGoods(), SettingsTest.goods());
    }
}
