package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static main.KktTest.idle;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import main.Docs.CountEditSaleFragment;
import main.Library.AppConstants;
import main.Scales.ShtrihM.scalesShtrihM;
import main.Scales.ShtrihM.scalesShtrihMSettings;
import stubs.scales.ScalesStandIn;

/** Shtrih-M scales, run from MainActivity against the scales stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScalesTest {

    ScalesStandIn scales;
    ActivityController<MainActivity> main;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        scales = new ScalesStandIn(0);
        scales.start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        idle();
    }

    @After
    public void stop() {
        scales.stop();
    }

    /** The count screen of a document of the given type for the good, as picking it opens it. */
    android.view.View countScreen(int navId, Integer goodId) {
        activity.setFragmentByIdMenu(navId);
        idle();
        // The good map depends on the document: nav_Purchase looks the good up in mGoodData, and
        // any other id, such as nav_Sale, uses mGoodOstData.
        activity.onAddGoodToBasket((navId == R.id.nav_Purchase ? DataCentre.mGoodData : DataCentre.mGoodOstData).ITEM_MAP.get(goodId));
        idle();
        return activity.CurrentFragment.getView();
    }

    /**
     * Writes the selection and URL settings and sets the scales type directly, skipping the
     * settings page.
     */
    void useScales(String url) {
        DataCentre.settingWriteString("SelectScales", activity.getString(R.string.ScalesShtrihM));
        DataCentre.settingWriteString("ScalesSetting", url);
        DataCentre.setTypeScales(activity.getString(R.string.ScalesShtrihM));
    }

    @Test
    public void scalesAreChosenOnTheScalesPage() {
        Integer good = KktTest.newGood("Яблоки", 50.0, 80.0, 0);
        // With no scales chosen, the Scales button on the count screen starts disabled.
        assertFalse(countScreen(R.id.nav_Purchase, good).findViewById(R.id.Scales).isEnabled());
        DataCentre.settingWriteString("ScalesSetting", "127.0.0.1:" + scales.getPort());

        PreferenceFragment page = KktTest.openPage(main, SettingsActivity.ScalesPreferenceFragment.class);
        ListPreference list = (ListPreference) page.findPreference("SelectScales");
        Preference setup = page.findPreference("ScalesSetting");
        // Entry 0 is the "no scales" item and entry 1 is Shtrih-M; the setup item stays disabled
        // until Shtrih-M is picked.
        assertEquals(activity.getString(DataCentre.getScalesNo()), list.getEntries()[0].toString());
        assertEquals(activity.getString(R.string.ScalesShtrihM), list.getEntries()[1].toString());
        assertFalse(setup.isEnabled());
        KktTest.choose(list, activity.getString(R.string.ScalesShtrihM));
        assertTrue(setup.isEnabled());
        assertTrue(DataCentre.mScales instanceof scalesShtrihM);
        assertEquals("127.0.0.1:" + scales.getPort(), DataCentre.getSettingScales());
        // Choosing "no scales" disables setup again and clears DataCentre.mScales.
        KktTest.choose(list, activity.getString(DataCentre.getScalesNo()));
        assertFalse(setup.isEnabled());
        assertNull(DataCentre.mScales);
        // Shtrih-M is chosen again and the settings closed, so the resumed main activity enables
        // the Scales button.
        KktTest.choose(list, activity.getString(R.string.ScalesShtrihM));
        page.getActivity().finish();
        main.resume();
        assertTrue(countScreen(R.id.nav_Purchase, good).findViewById(R.id.Scales).isEnabled());
    }

    @Test
    public void scalesAreSetUp() {
        // This URL is only checked as the text the settings screen's URL field shows.
        DataCentre.settingWriteString("ScalesSetting", "127.0.0.1:1");
        PreferenceFragment page = KktTest.openPage(main, SettingsActivity.ScalesPreferenceFragment.class);
        KktTest.choose((ListPreference) page.findPreference("SelectScales"), activity.getString(R.string.ScalesShtrihM));
        // Clicking the setup item finishes the settings activity; after resume, the main activity
        // shows the scalesShtrihMSettings fragment.
        KktTest.click(page.findPreference("ScalesSetting"));
        assertTrue(page.getActivity().isFinishing());
        main.resume();
        idle();
        assertTrue(activity.CurrentFragment instanceof scalesShtrihMSettings);
        EditText url = activity.CurrentFragment.getView().findViewById(R.id.url);
        assertEquals("127.0.0.1:1", url.getText().toString());

        // An empty URL keeps the fragment open and shows a dialog built from NotFill plus the URL
        // field name.
        url.setText("");
        KktTest.ok(activity);
        assertTrue(activity.CurrentFragment instanceof scalesShtrihMSettings);
        assertEquals(activity.getString(R.string.NotFill) + " " + activity.getString(R.string.ScalesShtrihMUrl),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim());
        // A filled URL closes the fragment and is saved to both the stored setting and
        // DataCentre.getSettingScales.
        url.setText("127.0.0.1:" + scales.getPort());
        KktTest.ok(activity);
        assertFalse(activity.CurrentFragment instanceof scalesShtrihMSettings);
        assertEquals("127.0.0.1:" + scales.getPort(), DataCentre.settingRead("ScalesSetting"));
        assertEquals("127.0.0.1:" + scales.getPort(), DataCentre.getSettingScales());
    }

    @Test
    public void weightFillsTheCountOfTheSale() throws Exception {
        useScales("127.0.0.1:" + scales.getPort());
        Integer good = KktTest.newGood("Яблоки", 50.0, 80.0, 0);
        // A purchase is saved first because the sale screen looks the good up in mGoodOstData.
        KktTest.saveDoc(AppConstants.mcPurchase, good, 5, 250, AppConstants.tpCash);
        android.view.View screen = countScreen(R.id.nav_Sale, good);
        assertTrue(activity.CurrentFragment instanceof CountEditSaleFragment);
        TextView count = screen.findViewById(R.id.OstOut);

        scales.setWeight(1.25);
        screen.findViewById(R.id.Scales).performClick();
        // The reading arrives asynchronously, so the count text is polled until it becomes "1.25".
        KktTest.waitFor(() -> count.getText().toString().equals("1.25"), 10);
        KktTest.ok(activity);
        // Field 5 of the first basket item holds the confirmed count, here the weight 1.25.
        assertEquals(1.25, (Double) DataCentre.curBasket().ITEMS.get(0).fldData.get(5), 0);
    }

    @Test
    public void unreachableScalesAreReported() throws Exception {
        // Binding and then closing a socket gives a port with nothing listening on it.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        useScales("127.0.0.1:" + closed);
        Integer good = KktTest.newGood("Яблоки", 50.0, 80.0, 0);
        android.view.View screen = countScreen(R.id.nav_Purchase, good);
        screen.findViewById(R.id.Scales).performClick();
        KktTest.waitFor(() -> activity.getString(R.string.ScalesErrorConnection).equals(ShadowToast.getTextOfLatestToast()), 15);
        // The failed reading leaves the count at its initial "1.0".
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.OstOut)).getText().toString());
    }

    @Test
    public void readingKeepsItsWeightWhenTheNextOneFails() throws Exception {
        useScales("127.0.0.1:" + scales.getPort());
        Integer good = KktTest.newGood("Яблоки", 50.0, 80.0, 0);
        android.view.View screen = countScreen(R.id.nav_Purchase, good);
        scales.setWeight(1.25);
        screen.findViewById(R.id.Scales).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(20); // until the reading's answer waits for the main thread
        scales.stop();
        screen.findViewById(R.id.Scales).performClick();
        Thread.sleep(1000); // the second reading fails meanwhile
        KktTest.waitFor(() -> activity.getString(R.string.ScalesErrorConnection).equals(ShadowToast.getTextOfLatestToast()), 15);
        assertEquals("1.25", ((TextView) screen.findViewById(R.id.OstOut)).getText().toString());
    }
}
