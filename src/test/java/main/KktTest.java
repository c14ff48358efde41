/*
 * Runs the iKKM fiscal register end to end under Robolectric. Each test starts an IkkmStandIn
 * server on a port it picks at start, builds a fresh MainActivity, stores the register choice and
 * its webapi setting string, and then saves documents through DataCentre's basket. The test then
 * polls the main looper until the register's answer is written into the document row or shown as a
 * toast. The helpers reach the settings pages and the database the same way the app's screens do,
 * and several of them delegate to LoginUsersTest. The server is started before the activity is
 * built and stopped after every test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import main.KKT.iKKM.Constants;
import main.KKT.iKKM.iKKMSettings;
import main.KKT.iKKM.kktIKKM;
import main.Library.DataContent;
import main.Library.AppConstants;
import stubs.ikkm.IkkmStandIn;

/** The iKKM fiscal register, run from MainActivity against the iKKM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KktTest {

    /**
     * Built with 0 and later asked for getPort(), so every address in these tests is taken from
     * the running server rather than a fixed number.
     */
    IkkmStandIn ikkm;
    ActivityController<MainActivity> main;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        ikkm = new IkkmStandIn(0);
        ikkm.start();
        // setup() takes the activity through create, start and resume, so its first fragment is
        // attached before idle() runs the messages it posted.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        idle();
    }

    @After
    public void stop() {
        // Runs after every test, including the one that stops the server itself partway through.
        ikkm.stop();
    }

    static void idle() { LoginUsersTest.idle(); }

    /** Runs the main thread's messages until the condition holds, for at most the given seconds. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds is widened to long before the multiplication, so the deadline cannot overflow
        // int; for example 30 puts the deadline 30000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Each pass runs the main looper's queue and then sleeps 50 ms so that work running off
        // the main thread can progress. The loop stops as soon as the condition holds or the time
        // is up.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        // The condition is checked once more so that a timeout fails the test with the waited
        // seconds in its message instead of returning quietly.
        assertTrue("waited " + seconds + " s", condition.getAsBoolean());
    }

    /** Opens a settings page in SettingsActivity over the paused main activity, as its header does. */
    static PreferenceFragment openPage(ActivityController<MainActivity> main, Class<?> page) {
        // The main activity is paused as it would be behind the settings screen; tests that call
        // main.resume() afterwards depend on this pause.
        main.pause();
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes PreferenceActivity show the
        // named fragment directly, without its header list.
        Intent intent = new Intent(main.get(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        return findPage(Robolectric.buildActivity(SettingsActivity.class, intent).setup().get(), page);
    }

    static PreferenceFragment findPage(Activity settings, Class<?> page) {
        idle();
        // Returns the first attached fragment of the requested class; if none is attached, an
        // AssertionError names the class.
        for (android.app.Fragment f : settings.getFragmentManager().getFragments())
            if (page.isInstance(f)) return (PreferenceFragment) f;
        throw new AssertionError(page.getName() + " not shown");
    }

    /** Picks an entry of a list preference as its dialog does. */
    static void choose(ListPreference list, String value) {
        // The change listener is asked first and its boolean decides whether the value is stored,
        // the same veto a list dialog applies; a false result leaves the old value in place.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
    }

    static void click(Preference preference) {
        // Calls the click listener directly, so a preference without a listener throws a
        // NullPointerException here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    String setting(String url) {
        // Builds the setting string the register pages store, from the server's current key, the
        // given host:port and cashier id 1. Tests compare stored settings against this same
        // string, so it must be rebuilt rather than cached if the key changes.
        return "webapi:key=" + ikkm.getKey() + "&url=" + url + "&cashierId=1&cashierName=Кассир";
    }

    /** The register chosen and set up as its pages do it, pointing at the given address. */
    void useRegister(String url) {
        // Both preferences are written before setTypeKKT, so the register type is switched with
        // its setting already in place.
        DataCentre.settingWriteString("SelectKKT", activity.getString(R.string.KKTiKKM));
        DataCentre.settingWriteString("KKTSetting", setting(url));
        DataCentre.setTypeKKT(activity.getString(R.string.KKTiKKM));
    }

    /** A good, inserted as its edit form saves it; returns its id. */
    static Integer newGood(String name, double price, double selling, int marking) {
        // The bundle carries the edit form's fields, with STATE marking a new row; the text fields
        // that are not used are put as empty strings.
        Bundle b = new Bundle();
        b.putString("STATE", AppConstants.stateNew);
        for (String field : new String[]{"NAME", "NAME_SHORT"}) b.putString(field, name);
        for (String field : new String[]{"BARCODE", "IMAGE", "UNIT", "ARTICLE"}) b.putString(field, "");
        b.putDouble("PRICE", price);
        b.putDouble("SELLING_PRICE", selling);
        b.putInt("IS_MARKING_CODE", marking);
        DataCentre.SaveDateToDisk(null, b, AppConstants.tidGOOD);
        // The new id is found by scanning every good for the name in field 1, so names must be
        // unique within a test; a miss throws with the name as its message.
        for (DataContent.DataItem item : DataCentre.getTableContent(AppConstants.tidGOOD, "", "").ITEMS)
            if (item.fldData.get(1).equals(name)) return item.ID;
        throw new AssertionError(name);
    }

    /** Saves a document of one good's line, as its count and payment screens leave the basket. */
    static Integer saveDoc(int docType, Integer goodId, double count, double recieved, int typePayment, String... marks) {
        // mDocType is a static field on DataCentre, so the type set here holds for every later
        // call until another document is saved.
        DataCentre.mDocType = docType;
        DataCentre.LoadGoodData();
        // Purchases pick their goods from mGoodData and every other type from mGoodOstData; each
        // sale test saves a purchase of the good before selling it.
        DataContent goods = docType == AppConstants.mcPurchase ? DataCentre.mGoodData : DataCentre.mGoodOstData;
        DataContent.DataItem line = DataCentre.AddGoodToBasket(goods.ITEM_MAP.get(goodId));
        DataCentre.PutInBasket(line);
        // Line fields are read by index: 4 is the price, 5 the count, 6 the sum and 17 the list of
        // marks. For example, a count of 2 at a price of 15.0 gives 30.0, which is also passed as
        // the document total.
        double summ = count * (Double) line.fldData.get(4);
        line.fldData.set(5, count);
        line.fldData.set(6, summ);
        ((List<String>) line.fldData.get(17)).addAll(Arrays.asList(marks));
        // recieved is the amount tendered and may exceed summ, as in the 200 paid for the 160 sale
        // below.
        return DataCentre.SaveBasket(DataCentre.curBasket(), summ, recieved, typePayment);
    }

    static Map<String, Object> doc(Integer id) {
        // Reads the document row as a field map; registered documents are told apart by whether
        // FACTORY_NUMBER is present.
        return DataCentre.mData.getObjectData(AppConstants.tidDOC, id, null, "");
    }

    @Test
    public void registerIsChosenOnTheKktPage() {
        // The setting is stored before the page opens, so choosing the register below must take it
        // over unchanged.
        DataCentre.settingWriteString("KKTSetting", setting("127.0.0.1:" + ikkm.getPort()));
        PreferenceFragment page = openPage(main, SettingsActivity.KKTPreferenceFragment.class);
        ListPreference list = (ListPreference) page.findPreference("SelectKKT");
        Preference setup = page.findPreference("KKTSetting");
        List<Preference> switches = new ArrayList<>();
        for (String key : new String[]{"PurchaseReg", "SaleReg", "ReturnSaleReg", "ReturnPurchaseReg"}) switches.add(page.findPreference(key));
        // Entry 0 is no register and entry 1 is iKKM; while no register is chosen, the setup entry
        // and the four registration switches start disabled.
        assertEquals(Arrays.asList(activity.getString(R.string.KKTNo), activity.getString(R.string.KKTiKKM)),
                Arrays.asList(list.getEntries()[0].toString(), list.getEntries()[1].toString()));
        assertFalse(setup.isEnabled());
        for (Preference p : switches) assertFalse(p.isEnabled());

        choose(list, activity.getString(R.string.KKTiKKM));
        assertTrue(DataCentre.mKKT instanceof kktIKKM);
        assertEquals(setting("127.0.0.1:" + ikkm.getPort()), DataCentre.getSettingKKT());
        assertTrue(setup.isEnabled());
        for (Preference p : switches) assertTrue(p.isEnabled());

        // getKKTNo yields a resource id, which is turned into the text the list holds; choosing it
        // sets mKKT back to null and disables setup again.
        choose(list, activity.getString(DataCentre.getKKTNo()));
        assertNull(DataCentre.mKKT);
        assertFalse(setup.isEnabled());
    }

    @Test
    public void registerIsSetUpByHandOrQrCode() {
        // A setting with a different key and cashier is stored first, so the form can be checked
        // for loading it before the scanned result replaces it.
        DataCentre.settingWriteString("KKTSetting", "webapi:key=abcd1234&url=127.0.0.1:1&cashierId=2&cashierName=Иванов");
        PreferenceFragment page = openPage(main, SettingsActivity.KKTPreferenceFragment.class);
        choose((ListPreference) page.findPreference("SelectKKT"), activity.getString(R.string.KKTiKKM));
        // Clicking the setup entry finishes the settings screen; the form then opens in
        // MainActivity once that activity is resumed.
        click(page.findPreference("KKTSetting"));
        assertTrue(page.getActivity().isFinishing());
        main.resume();
        idle();
        assertTrue(activity.CurrentFragment instanceof iKKMSettings);
        android.view.View form = activity.CurrentFragment.getView();
        assertEquals("abcd1234", ((EditText) form.findViewById(R.id.webapi_key)).getText().toString());
        assertEquals("Иванов", ((EditText) form.findViewById(R.id.cashierName)).getText().toString());

        activity.onClick(activity.fab);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The FAB starts a scanner for a result. The SCAN_RESULT extra sent back carries a whole
        // setting string, which fills both the key and the url fields.
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        String qr = setting("127.0.0.1:" + ikkm.getPort());
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        idle();
        assertEquals(ikkm.getKey(), ((EditText) form.findViewById(R.id.webapi_key)).getText().toString());
        assertEquals("127.0.0.1:" + ikkm.getPort(), ((EditText) form.findViewById(R.id.url)).getText().toString());

        ((EditText) form.findViewById(R.id.url)).setText("");
        // With the url cleared, OK is refused: the form stays open and a dialog names the missing
        // field.
        KktTest.ok(activity);
        assertTrue(activity.CurrentFragment instanceof iKKMSettings);
        assertEquals(activity.getString(R.string.NotFill) + " " + activity.getString(R.string.IKKM_url),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim());
        ((EditText) form.findViewById(R.id.url)).setText("127.0.0.1:" + ikkm.getPort());
        // With the url back in place, the form closes and the scanned string becomes both the
        // stored setting and the register's active setting.
        KktTest.ok(activity);
        assertFalse(activity.CurrentFragment instanceof iKKMSettings);
        assertEquals(qr, DataCentre.settingRead("KKTSetting"));
        assertEquals(qr, DataCentre.getSettingKKT());
    }

    /**
     * Presses the same OK menu item as the user tests do.
     */
    static void ok(MainActivity activity) { LoginUsersTest.ok(activity); }

    @Test
    public void paidSaleIsRegisteredWithItsMarks() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        Integer good = newGood("Сыр", 50.0, 80.0, 1);
        // This purchase supplies stock; its registration switch is off, and the last assertion
        // expects it to stay without a factory number.
        Integer purchase = saveDoc(AppConstants.mcPurchase, good, 5, 250, AppConstants.tpCash);
        Integer sale = saveDoc(AppConstants.mcSale, good, 2, 200, AppConstants.tpCash, "MARK-1", "MARK-2");
        // Registration happens away from the test's thread, so up to 30 s are allowed for the
        // register's answer to reach the row.
        waitFor(() -> doc(sale).containsKey("FACTORY_NUMBER"), 30);

        Map<String, Object> fiscal = doc(sale);
        // The expected values repeat what the server returns: its factory number, the cashier id
        // and name joined by a space, cash document number 1, and an empty payment reference for
        // cash.
        assertEquals("0000000000000001", fiscal.get("FACTORY_NUMBER"));
        assertEquals("1 Кассир", fiscal.get("CASHIER"));
        assertEquals(1L, fiscal.get("NUMBER_CASH_DOC"));
        assertEquals("", fiscal.get("PAY_REF"));
        List<String> excise = new ArrayList<>();
        // Each item the server last received carries one mark in its excise field, in the order
        // the marks were given to saveDoc.
        for (Map<String, String> item : ikkm.getLastItems()) excise.add(item.get("excise"));
        assertEquals(Arrays.asList("MARK-1", "MARK-2"), excise);
        // setting() reads the server's key at this moment, so this checks that the stored setting
        // follows the key after registration.
        assertEquals("the new web-api key is kept", setting("127.0.0.1:" + ikkm.getPort()), DataCentre.settingRead("KKTSetting"));
        assertFalse("a purchase's switch is off", doc(purchase).containsKey("FACTORY_NUMBER"));
    }

    @Test
    public void cardSaleAndItsReturnArePaidOnTheTerminalThenRegistered() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        Integer good = newGood("Хлеб", 20.0, 30.0, 0);
        saveDoc(AppConstants.mcPurchase, good, 5, 100, AppConstants.tpCash);
        // A card sale is paid on the terminal before it is registered; the terminal's reference R1
        // is expected in PAY_REF.
        Integer sale = saveDoc(AppConstants.mcSale, good, 2, 60, AppConstants.tpCard);
        waitFor(() -> doc(sale).containsKey("FACTORY_NUMBER"), 60);
        assertEquals("R1", doc(sale).get("PAY_REF"));

        // The return basket is filled from the sale's row in the document table. Its count is then
        // set to the full 2, so the refund is 2 × 30 = 60.
        DataCentre.FillReturnBasket(AppConstants.mcReturnSale, DataCentre.getTableContent(AppConstants.tidDOC, "", "").ITEM_MAP.get(sale));
        DataCentre.curBasket().ITEMS.get(0).fldData.set(5, 2.0);
        // The return is saved as cash, yet the assertions expect a terminal refund reference and
        // cash document number 2.
        Integer back = DataCentre.SaveBasket(DataCentre.curBasket(), 60, 60, AppConstants.tpCash);
        waitFor(() -> doc(back).containsKey("FACTORY_NUMBER"), 60);
        assertEquals("the refund of R1 is R2", "R2", doc(back).get("PAY_REF"));
        assertEquals(2L, doc(back).get("NUMBER_CASH_DOC"));
    }

    @Test
    public void registerErrorsAreShownAndTheDocumentStaysUnregistered() throws Exception {
        Integer good = newGood("Сыр", 50.0, 80.0, 0);
        // The stock purchase is saved before any register is chosen.
        saveDoc(AppConstants.mcPurchase, good, 5, 250, AppConstants.tpCash);
        int closed;
        // Binding port 0 and then closing the socket yields a port number with nothing listening
        // on it, which the first sale uses to fail its connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String absent = activity.getString(R.string.KKTError) + " Невозможно подключиться";
        // Error texts come from Constants.ERROR_MAP; an error code that is not in the map is
        // expected to show the unknown-error text, as the third sale checks.
        String unknown = activity.getString(R.string.KKTError) + " " + Constants.ERROR_MAP.get("unknown-error");
        String cash = activity.getString(R.string.KKTError) + " " + Constants.ERROR_MAP.get("cash-lq-sale");

        useRegister("127.0.0.1:" + closed);
        Integer sale = saveDoc(AppConstants.mcSale, good, 1, 80, AppConstants.tpCash);
        // String.valueOf turns the null returned before any toast into text; startsWith is used
        // because the connection error may carry more text after the prefix.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(absent), 30);

        useRegister("127.0.0.1:" + ikkm.getPort());
        // failNext is given the error code that the server's next answer should carry.
        ikkm.failNext("cash-lq-sale");
        Integer sale2 = saveDoc(AppConstants.mcSale, good, 1, 80, AppConstants.tpCash);
        waitFor(() -> cash.equals(ShadowToast.getTextOfLatestToast()), 30);
        ikkm.failNext("no-such-error");
        Integer sale3 = saveDoc(AppConstants.mcSale, good, 1, 80, AppConstants.tpCash);
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()), 30);
        // None of the three failed sales gained a factory number.
        for (Integer id : new Integer[]{sale, sale2, sale3}) assertFalse(doc(id).containsKey("FACTORY_NUMBER"));
    }

    @Test
    public void shiftIsClosedWithTheZReport() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        activity.setFragmentByIdMenu(R.id.nav_Shift);
        // Choosing the shift drawer entry only records an intent to start SettingsActivity,
        // because Robolectric does not launch activities, so the test builds that activity from
        // the intent itself.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        main.pause();
        PreferenceFragment page = findPage(Robolectric.buildActivity(SettingsActivity.class, intent).setup().get(),
                SettingsActivity.ShiftPreferenceFragment.class);
        // The test expects the ShiftClosed toast and, along the way, the prompt to choose the bank
        // on the terminal.
        click(page.findPreference("OpenCloseSession"));
        main.resume();
        waitFor(() -> activity.getString(R.string.ShiftClosed).equals(ShadowToast.getTextOfLatestToast()), 40);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.SelectBankOnTerminal)));
    }

    @Test
    public void goodNamesWithQueryCharactersReachTheReceiptWhole() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        // A name containing & and + checks that it reaches the server whole; in an unescaped query
        // string these characters would split the value or turn into a space.
        Integer good = newGood("Соль & перец + чили", 50.0, 80.0, 0);
        saveDoc(AppConstants.mcPurchase, good, 5, 250, AppConstants.tpCash);
        Integer sale = saveDoc(AppConstants.mcSale, good, 1, 80, AppConstants.tpCash);
        waitFor(() -> doc(sale).containsKey("FACTORY_NUMBER"), 30);
        assertEquals("Соль & перец + чили", ikkm.getLastItems().get(0).get("name"));
    }

    @Test
    public void saleOnAShiftOver24HoursClosesItAndIsRegistered() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        Integer good = newGood("Сыр", 50.0, 80.0, 0);
        saveDoc(AppConstants.mcPurchase, good, 5, 250, AppConstants.tpCash);
        // The next answer reports a shift older than 24 hours; the sale is still expected to be
        // registered, after the terminal prompt.
        ikkm.failNext("shift-gt-24h");
        Integer sale = saveDoc(AppConstants.mcSale, good, 1, 80, AppConstants.tpCash);
        waitFor(() -> doc(sale).containsKey("FACTORY_NUMBER"), 60);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.SelectBankOnTerminal)));
    }

    @Test
    public void chequeWhoseDataCannotBeReadIsReported() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        Integer good = newGood("Сыр", 50.0, 80.0, 0);
        saveDoc(AppConstants.mcPurchase, good, 5, 250, AppConstants.tpCash);
        Integer sale = saveDoc(AppConstants.mcSale, good, 1, 80, AppConstants.tpCash);
        // Waiting until the server holds the items means the receipt was sent; the server is then
        // stopped before the data is read back.
        waitFor(() -> !ikkm.getLastItems().isEmpty(), 30);
        ikkm.stop(); // the register goes off before its data is read
        String absent = activity.getString(R.string.KKTError) + " Невозможно подключиться";
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(absent), 30);
        assertFalse(doc(sale).containsKey("FACTORY_NUMBER"));
        // The failed read leaves the stored setting matching the server's key.
        assertEquals("the new web-api key is kept", setting("127.0.0.1:" + ikkm.getPort()), DataCentre.settingRead("KKTSetting"));
    }

    @Test
    public void refusedCardPaymentAfterAFailedRegistrationStaysUnregistered() throws Exception {
        useRegister("127.0.0.1:" + ikkm.getPort());
        Integer good = newGood("Хлеб", 20.0, 30.0, 0);
        saveDoc(AppConstants.mcPurchase, good, 5, 100, AppConstants.tpCash);
        saveDoc(AppConstants.mcSale, good, 1, 30, AppConstants.tpCard);
        Thread.sleep(4000); // paid on the terminal; the cheque then waits for the main thread
        // This failure is expected to hit the cheque of the card sale that has already been paid.
        ikkm.failNext("check-printer-or-batt");
        String printer = activity.getString(R.string.KKTError) + " " + Constants.ERROR_MAP.get("check-printer-or-batt");
        waitFor(() -> printer.equals(ShadowToast.getTextOfLatestToast()), 30);

        // The next answer refuses the terminal payment of the second card sale.
        ikkm.failNext("bank-param-error");
        Integer sale = saveDoc(AppConstants.mcSale, good, 1, 30, AppConstants.tpCard);
        String refused = activity.getString(R.string.KKTError) + " " + Constants.ERROR_MAP.get("bank-param-error");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 30);
        // 200 passes of 50 ms give about 10 s during which a wrong registration of the refused
        // sale would show up.
        for (int i = 0; i < 200; i++) { idle(); Thread.sleep(50); } // time enough for a wrong registration
        assertFalse(doc(sale).containsKey("FACTORY_NUMBER"));
    }
}
