/*
 * Robolectric tests that drive MainActivity through each document type: purchase, sale, free-price
 * sale, write-off, inventory and both kinds of return. Each test saves goods, categories or
 * contragents straight through DataCentre.mData and, where it needs stock or an earlier sale,
 * saves whole documents through DataCentre's basket calls (stock, saleOf) without the UI. It then
 * opens a document screen from the menu, taps goods cards, feeds scan results or types into the
 * edit screens, confirms with ok, and completes with pay. Finally it checks the DOC, DOC_LIST,
 * MOVE and MARKING_CODE rows and the stock getGoodOST reports. The helpers share DataCentre's
 * static state (mDocType and the current basket), so the order of their calls matters, and clicks
 * are followed by idle before the screen is read.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.DocView.DocsListAdapter;
import main.Docs.BasketListAdapter;
import main.Docs.CountEditAbolutionFragment;
import main.Docs.CountEditInventoryFragment;
import main.Docs.CountEditPurchaseFragment;
import main.Docs.CountEditReturnFragment;
import main.Docs.CountEditSaleFragment;
import main.Docs.FillBasketFragment;
import main.Docs.FreeSaleEditFragment;
import main.Docs.GoodCardListAdapter;
import main.Docs.PayBasketFragment;
import main.Docs.ReturnBasketFragment;
import main.Docs.ReturnDocListFragment;
import main.Library.DataContent;
import main.Library.AppConstants;

/** Documents: purchase, sale, free-price sale, write-off, inventory and returns, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Delegates to LoginUsersTest.idle, so these tests wait after a UI action in the same way that
     * class does.
     */
    static void idle() { LoginUsersTest.idle(); }

    /** A good in the dictionary; returns its id. */
    static int good(String name, double price, double selling, String barcode, boolean marking) {
        // Same as the six-argument form with category 0, which puts the good in no saved category;
        // clearedSearchKeepsToTheChosenCategory relies on this to keep Salt off the Dairy page.
        return good(name, price, selling, barcode, marking, 0);
    }

    /**
     * Saves the good, reloads DataCentre's goods data so ITEM_MAP and the card pages can see it,
     * then looks its id up by NAME. Names must be unique within a test, because the first matching
     * row is taken.
     */
    static int good(String name, double price, double selling, String barcode, boolean marking, int category) {
        Map<String, Object> g = new HashMap<>();
        g.put("NAME", name);
        // The short name is the first three characters, so a name shorter than three characters
        // throws StringIndexOutOfBoundsException here.
        g.put("NAME_SHORT", name.substring(0, 3));
        g.put("PRICE", price);
        g.put("SELLING_PRICE", selling);
        g.put("MARKUP", 0.0);
        g.put("BARCODE", barcode);
        g.put("UNIT", "pc");
        g.put("ID_CATEGORY", category);
        g.put("IS_MARKING_CODE", marking ? 1 : 0);
        DataCentre.mData.DataSave(g, AppConstants.tidGOOD);
        // Without this reload, ITEM_MAP.get(id) in saveLine and tapCard's list lookup would not
        // see the good just saved.
        DataCentre.LoadGoodData();
        return DataCentre.getTableContent(AppConstants.tidGOOD, "", " where NAME = '" + name + "'").ITEMS.get(0).ID;
    }

    /**
     * Stock on hand as DataCentre computes it from the saved documents; the tests compare it
     * against counts traced by hand, such as 10 bought minus 3 sold leaving 7.
     */
    static double ost(int goodId) { return DataCentre.getGoodOST(goodId); }

    /**
     * Depth-first, pre-order search that returns the first view, the root included, which has the
     * type and passes the test; it returns null when nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the card of the good on the goods page. */
    static void tapCard(MainActivity activity, int goodId) {
        // Only a card list that is shown on screen qualifies, so a goods list on a pager page that
        // is out of view is passed over.
        RecyclerView cards = find(activity.getWindow().getDecorView(), RecyclerView.class, r -> r.getAdapter() instanceof GoodCardListAdapter && r.isShown());
        // The position is looked up in mGoodData for purchase and inventory and in mGoodOstData
        // for every other type, matching the list the cards page shows for that document. For
        // example, a Cup with no stock cannot be found in a sale.
        List<DataContent.DataItem> goods = (AppConstants.mcPurchase == DataCentre.mDocType || AppConstants.mcInventory == DataCentre.mDocType ? DataCentre.mGoodData : DataCentre.mGoodOstData).ITEMS;
        // RecyclerView only keeps child views for rows it has laid out, so the card is scrolled
        // into view first; otherwise a good far down the list would have no child to click.
        for (int i = 0; i < goods.size(); i++) if (goods.get(i).ID == goodId) cards.scrollToPosition(i);
        idle();
        // Children are matched by the bound item's ID rather than by index, because after
        // scrolling the child index no longer equals the adapter position.
        for (int i = 0; i < cards.getChildCount(); i++) {
            GoodCardListAdapter.ViewHolder holder = (GoodCardListAdapter.ViewHolder) cards.getChildViewHolder(cards.getChildAt(i));
            if (holder.mItem.ID == goodId) {
                holder.itemView.performClick();
                idle();
                return;
            }
        }
        // Reached when the good is not in the list the page shows or its card was not laid out.
        throw new AssertionError("no card for good " + goodId);
    }

    /**
     * The current fragment's root. setText searches only here, while text searches the whole
     * activity and returns the first view with that id.
     */
    static View screen(MainActivity activity) { return activity.CurrentFragment.getView(); }

    /**
     * No idle follows, so a derived field such as SummWithDiscount is read straight after the text
     * changes.
     */
    static void setText(MainActivity activity, int id, String text) {
        ((TextView) screen(activity).findViewById(id)).setText(text);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The button that completes the document; its label follows the type (AbolitionDoIt,
     * InventoryDoIt). For a purchase it saves at once, while for a sale it opens
     * PayBasketFragment, where ok saves.
     */
    static void pay(MainActivity activity) {
        activity.findViewById(R.id.bPays).performClick();
        idle();
    }

    /**
     * The where clause is passed without the keyword and may carry an order by. Integer columns
     * come back as Long and real columns as Double, which is why the assertions compare against 0L
     * or 29.01.
     */
    static List<Map<String, Object>> rows(int table, String where) {
        return DataCentre.mData.getListTable(table, -1, where);
    }

    /** Stock bought beforehand at the price; returns the purchase document's id. */
    static int stock(int goodId, double count, double price) {
        // A purchase of count units at price, saved with the cash payment type; its id is the
        // batch id that chooseDoc and ID_DOC_OP refer to.
        return saveLine(AppConstants.mcPurchase, goodId, count, price);
    }

    /**
     * Builds one basket line for the good and saves the basket as a document of docType, with both
     * total and received equal to price times count. The id SaveBasket returns is the document id.
     * The good is taken from mGoodData, so it needs no stock.
     */
    static int saveLine(int docType, int goodId, double count, double price) {
        // Set first so that the basket calls below run under this document type.
        DataCentre.mDocType = docType;
        DataContent.DataItem row = DataCentre.AddGoodToBasket(DataCentre.mGoodData.ITEM_MAP.get(goodId));
        // Only a purchase overwrites field 3 with the price; other types keep the value
        // AddGoodToBasket put there. For stock(bread, 10, 30), fields 3 and 4 become 30, field 5
        // becomes 10 and field 6 becomes 300.
        row.fldData.set(3, docType == AppConstants.mcPurchase ? price : row.fldData.get(3));
        row.fldData.set(4, price);
        row.fldData.set(5, count);
        row.fldData.set(6, price * count);
        DataCentre.PutInBasket(row);
        return DataCentre.SaveBasket(DataCentre.curBasket(), price * count, price * count, AppConstants.tpCash);
    }

    /** The basket's line views, the check panel opened when it is too small to show them. */
    static RecyclerView basket(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.BacketRecyclerView);
        if (list.getChildCount() == 0 && list.getAdapter().getItemCount() > 0) {
            activity.findViewById(R.id.ocCheck).performClick();
            idle();
        }
        return list;
    }

    /**
     * Takes the i-th laid-out child, which is the i-th line only while every line fits on screen
     * and none has been scrolled away.
     */
    static void tapBasketLine(MainActivity activity, int i, int viewId) {
        RecyclerView list = basket(activity);
        ((BasketListAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i))).itemView.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Feeds the code in through onActivityResult with IntentIntegrator.REQUEST_CODE and a
     * SCAN_RESULT extra, as a scanner result would arrive. The code may be a good's BARCODE or a
     * marking code for the open count screen.
     */
    static void scan(MainActivity activity, String code) {
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    /**
     * Reads the trimmed message of the latest dialog, then dismisses it so the screen behind can
     * be edited again, as saleRefusalsAndAmountDiscount does after SummMostDiscount.
     */
    static String refusal() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
        dialog.dismiss();
        idle();
        return message;
    }

    static void ok(MainActivity activity) { LoginUsersTest.ok(activity); }

    /** Taps the row of the document in the list of documents to return from. */
    static void chooseDoc(MainActivity activity, int docId) {
        RecyclerView docs = find(screen(activity), RecyclerView.class, r -> r.getAdapter() instanceof DocsListAdapter);
        for (int i = 0; i < docs.getChildCount(); i++) {
            View row = docs.getChildAt(i);
            if (((main.DocView.DocsListViewHolder) docs.getChildViewHolder(row)).mItem.ID == docId) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no document " + docId);
    }

    @Test
    public void purchaseRaisesStock() {
        MainActivity activity = LoginUsersTest.start();
        Map<String, Object> dairy = new HashMap<>();
        dairy.put("NAME", "Dairy");
        DataCentre.mData.DataSave(dairy, AppConstants.tidCATEGORY);
        // The only saved category, so the first row of the table is Dairy.
        int dairyId = DataCentre.getTableContent(AppConstants.tidCATEGORY, "", "").ITEMS.get(0).ID;
        int milk = good("Milk", 50, 70, "111", false, dairyId);
        int salt = good("Salt", 10, 0, "222", false);
        Map<String, Object> seller = new HashMap<>();
        seller.put("NAME", "Farm");
        DataCentre.mData.DataSave(seller, AppConstants.tidCONTRAGENT);

        activity.setFragmentByIdMenu(R.id.nav_Purchase);
        idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        tapCard(activity, milk);
        assertTrue(activity.CurrentFragment instanceof CountEditPurchaseFragment);
        // Leaving the count screen without ok must leave the basket empty.
        activity.BackPrevFragment();
        idle();
        assertEquals("a card left without OK adds nothing", 0, DataCentre.curBasket().ITEMS.size());
        tapCard(activity, milk);
        // 45.5 × 4 gives the 182.00 total shown in Account.
        setText(activity, R.id.Price, "45.5");
        setText(activity, R.id.OstOut, "4");
        ok(activity);
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
        assertEquals("182.00 " + DataCentre.mCurrencySymbol, text(activity, R.id.Account));

        // Scanning Salt's barcode opens its count screen directly, with no card tapped.
        scan(activity, "222");
        assertTrue(activity.CurrentFragment instanceof CountEditPurchaseFragment);
        ok(activity);
        assertEquals(2, basket(activity).getAdapter().getItemCount());
        // Deletes the Salt line, the second one, leaving only Milk.
        tapBasketLine(activity, 1, R.id.Basket_Delete);
        assertEquals(1, basket(activity).getAdapter().getItemCount());
        tapBasketLine(activity, 0, R.id.gBasketCard);
        // Reopening the Milk line shows the count typed before; changing it to 6 gives 45.5 × 6 =
        // 273.00.
        assertEquals("4.0", text(activity, R.id.OstOut));
        setText(activity, R.id.OstOut, "6");
        ok(activity);
        assertEquals("273.00 " + DataCentre.mCurrencySymbol, text(activity, R.id.Account));

        // Opens the contragent dictionary; onSelectDicClick then picks Farm as the seller shown on
        // the basket screen.
        activity.onOptionsItemSelected(activity.MenuAction.findItem(R.id.action_contragent));
        idle();
        DataContent farms = DataCentre.getTableContent(AppConstants.tidCONTRAGENT, "", "");
        activity.onSelectDicClick(farms.ITEMS.get(0));
        idle();
        assertEquals(activity.getString(R.string.Seller) + ": Farm", text(activity, R.id.SellerBuyerText));

        pay(activity);
        // Purchases are stored with DOC_TYPE 0, and a purchase is saved on pay with no pay screen.
        List<Map<String, Object>> docs = rows(AppConstants.tidDOC, "DOC_TYPE = 0");
        assertEquals(1, docs.size());
        assertEquals(273.0, (Double) docs.get(0).get("SUMM"), 0.001);
        assertEquals((long) farms.ITEMS.get(0).ID, docs.get(0).get("ID_CONTRAGENT"));
        List<Map<String, Object>> lines = rows(AppConstants.tidDOC_LIST, "ID_DOC = " + docs.get(0).get("_id"));
        assertEquals(1, lines.size());
        assertEquals("Milk", lines.get(0).get("GOOD_NAME"));
        assertEquals(45.5, (Double) lines.get(0).get("PRICE"), 0.001);
        assertEquals(6.0, ost(milk), 0.001);
        // Salt was deleted from the basket before saving, so it gets no stock.
        assertEquals(0.0, ost(salt), 0.001);
        assertEquals("the good takes the last purchase price", 45.5, (Double) DataCentre.mGoodData.ITEM_MAP.get(milk).fldData.get(3), 0.001);
        assertEquals(0, DataCentre.curBasket().ITEMS.size());
    }

    @Test
    public void saleWithDiscountAndMarkingCodeLowersStock() {
        MainActivity activity = LoginUsersTest.start();
        int tea = good("Tea", 40, 70, "333", false);
        int shoes = good("Shoes", 500, 900, "444", true);
        // Tea 10 at 40, Shoes 2 at 500; Shoes is a marking-code good.
        stock(tea, 10, 40);
        stock(shoes, 2, 500);

        activity.setFragmentByIdMenu(R.id.nav_Sale);
        idle();
        tapCard(activity, tea);
        assertTrue(activity.CurrentFragment instanceof CountEditSaleFragment);
        setText(activity, R.id.OstOut, "3");
        ((Spinner) screen(activity).findViewById(R.id.DiscountType)).setSelection(1);
        idle();
        setText(activity, R.id.Discount, "10");
        assertEquals("189.00", text(activity, R.id.SummWithDiscount));
        ok(activity);
        assertEquals("189.00 " + DataCentre.mCurrencySymbol, text(activity, R.id.Account));

        tapCard(activity, shoes);
        // A marking code scanned on the Shoes count screen is counted there, and one code matches
        // the count of one, so ok is accepted. The total becomes 189 + 900 = 1089.00.
        scan(activity, "010460000000000121abc");
        assertEquals("1", text(activity, R.id.ScanMarkingCodeCount));
        ok(activity);
        assertEquals("1089.00 " + DataCentre.mCurrencySymbol, text(activity, R.id.Account));

        pay(activity);
        assertTrue(activity.CurrentFragment instanceof PayBasketFragment);
        assertEquals("1089.00", text(activity, R.id.PaySumm));
        setText(activity, R.id.RecievedSumm, "1100");
        // Change is the received sum minus the total: 1100 − 1089 = 11.00.
        assertEquals("11.00", text(activity, R.id.CashBackSumm));
        ok(activity);

        List<Map<String, Object>> docs = rows(AppConstants.tidDOC, "DOC_TYPE = 1");
        assertEquals(1, docs.size());
        assertEquals(1089.0, (Double) docs.get(0).get("SUMM"), 0.001);
        assertEquals(1100.0, (Double) docs.get(0).get("RECIEVED"), 0.001);
        // The payment type left as the pay screen opened is stored as 0; picking Card stores 1, as
        // saleRefusalsAndAmountDiscount shows.
        assertEquals(0L, docs.get(0).get("TYPE_PAYMENT"));
        Object docId = docs.get(0).get("_id");
        Map<String, Object> teaLine = rows(AppConstants.tidDOC_LIST, "ID_DOC = " + docId + " and ID_GOOD = " + tea).get(0);
        assertEquals(10.0, (Double) teaLine.get("DISCOUNT"), 0.001);
        assertEquals(1L, teaLine.get("DISCOUNT_TYPE"));
        Map<String, Object> teaMove = rows(AppConstants.tidMOVE, "ID_DOC = " + docId + " and ID_GOOD = " + tea).get(0);
        assertEquals("the move keeps the price before discount, as the reports take it", 70.0, (Double) teaMove.get("PRICE"), 0.001);
        List<Map<String, Object>> codes = rows(AppConstants.tidMARKING_CODE, "ID_DOC = " + docId);
        assertEquals(1, codes.size());
        assertEquals("010460000000000121abc", codes.get(0).get("MARKING_CODE"));
        // Stock after the sale: tea 10 − 3 = 7, shoes 2 − 1 = 1.
        assertEquals(7.0, ost(tea), 0.001);
        assertEquals(1.0, ost(shoes), 0.001);
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
        assertEquals(0, DataCentre.curBasket().ITEMS.size());
    }

    @Test
    public void freePriceSaleIsSavedAndKeepsTheBasket() {
        MainActivity activity = LoginUsersTest.start();
        int soap = good("Soap", 20, 35, "555", false);
        stock(soap, 5, 20);
        activity.setFragmentByIdMenu(R.id.nav_Sale);
        idle();
        tapCard(activity, soap);
        // Puts one Soap line in the sale's basket; the free-price sales below must leave it there.
        ok(activity);

        // The fab opens a free-price sale, which is saved on ok as its own document, apart from
        // the basket.
        activity.onClick(activity.fab);
        idle();
        assertTrue(activity.CurrentFragment instanceof FreeSaleEditFragment);
        // GoodSel opens the goods dictionary; picking Soap fills in its name and its selling price
        // of 35.00.
        screen(activity).findViewById(R.id.GoodSel).performClick();
        idle();
        activity.onSelectDicClick(DataCentre.mGoodData.ITEM_MAP.get(soap));
        idle();
        assertEquals("Soap", text(activity, R.id.FulllNameInfo));
        assertEquals("35.00", text(activity, R.id.Price));
        setText(activity, R.id.OstOut, "2");
        setText(activity, R.id.RecievedSumm, "100");
        ok(activity);

        activity.onClick(activity.fab);
        idle();
        // A free sale with a typed name and no chosen good is saved with ID_GOOD 0.
        setText(activity, R.id.FulllNameInfo, "Delivery");
        setText(activity, R.id.Price, "15");
        setText(activity, R.id.OstOut, "1");
        setText(activity, R.id.RecievedSumm, "15");
        ok(activity);

        // Both free sales are sale documents; ordering by _id gives Soap's line (2 × 35 = 70)
        // first and Delivery second.
        List<Map<String, Object>> lines = rows(AppConstants.tidDOC_LIST, "ID_DOC in (select _id from DOC where DOC_TYPE = 1) order by _id");
        assertEquals(2, lines.size());
        assertEquals((long) soap, lines.get(0).get("ID_GOOD"));
        assertEquals(70.0, (Double) lines.get(0).get("SUMM"), 0.001);
        assertEquals("Delivery", lines.get(1).get("GOOD_NAME"));
        assertEquals(0L, lines.get(1).get("ID_GOOD"));
        // Only the free sale of 2 lowered Soap's stock, 5 − 2 = 3; the basket line was never paid.
        assertEquals(3.0, ost(soap), 0.001);
        assertEquals("the sale's own basket stays", 1, DataCentre.curBasket().ITEMS.size());
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
    }

    @Test
    public void writeOffLowersStockAtThePurchasePrice() {
        MainActivity activity = LoginUsersTest.start();
        int bread = good("Bread", 30, 45, "666", false);
        stock(bread, 10, 30);
        activity.setFragmentByIdMenu(R.id.nav_Abolition);
        idle();
        assertEquals(activity.getString(R.string.AbolitionDoIt), text(activity, R.id.bPays));
        tapCard(activity, bread);
        assertTrue(activity.CurrentFragment instanceof CountEditAbolutionFragment);
        setText(activity, R.id.OstOut, "4");
        ok(activity);
        RecyclerView list = basket(activity);
        // A write-off is costed at the purchase price, not the selling price of 45: 4 × 30 =
        // 120.00.
        assertEquals("120.00", ((TextView) list.getChildAt(0).findViewById(R.id.Basket_Summ)).getText().toString());
        pay(activity);

        Map<String, Object> doc = rows(AppConstants.tidDOC, "DOC_TYPE = 2").get(0);
        Map<String, Object> line = rows(AppConstants.tidDOC_LIST, "ID_DOC = " + doc.get("_id")).get(0);
        assertEquals(120.0, (Double) line.get("SUMM"), 0.001);
        Map<String, Object> move = rows(AppConstants.tidMOVE, "ID_DOC = " + doc.get("_id")).get(0);
        // The move takes 4 out at 30, leaving 10 − 4 = 6 in stock.
        assertEquals(-4.0, (Double) move.get("AMOUNT"), 0.001);
        assertEquals(30.0, (Double) move.get("PRICE"), 0.001);
        assertEquals(6.0, ost(bread), 0.001);
    }

    @Test
    public void inventoryBooksTheDifference() {
        MainActivity activity = LoginUsersTest.start();
        int nuts = good("Nuts", 5, 9, "777", false);
        int figs = good("Figs", 8, 12, "888", false);
        int dates = good("Dates", 3, 6, "999", false);
        stock(nuts, 10, 5);
        stock(figs, 5, 8);
        activity.setFragmentByIdMenu(R.id.nav_Inventory);
        idle();
        assertEquals(activity.getString(R.string.InventoryDoIt), text(activity, R.id.bPays));
        tapCard(activity, nuts);
        assertTrue(activity.CurrentFragment instanceof CountEditInventoryFragment);
        // The inventory count screen opens with the current stock as the count.
        assertEquals("10.0", text(activity, R.id.OstOut));
        setText(activity, R.id.OstOut, "12");
        ok(activity);
        tapCard(activity, figs);
        // Counted against stock: Nuts 10 to 12 is +2, Figs 5 to 3 is −2, and Dates 0 to 4 is +4;
        // these are the DOC_LIST amounts checked below.
        setText(activity, R.id.OstOut, "3");
        ok(activity);
        tapCard(activity, dates);
        setText(activity, R.id.OstOut, "4");
        ok(activity);
        // Tapping a good already counted reopens its line with 12.0; going back without ok leaves
        // it unchanged.
        tapCard(activity, nuts);
        assertEquals("the counted line is edited, not added again", "12.0", text(activity, R.id.OstOut));
        activity.BackPrevFragment();
        idle();
        pay(activity);

        Map<String, Object> doc = rows(AppConstants.tidDOC, "DOC_TYPE = 3").get(0);
        // Ordering by ID_GOOD gives Nuts, Figs, Dates, the order in which the goods were saved.
        List<Map<String, Object>> lines = rows(AppConstants.tidDOC_LIST, "ID_DOC = " + doc.get("_id") + " order by ID_GOOD");
        assertEquals(3, lines.size());
        assertEquals(2.0, (Double) lines.get(0).get("AMOUNT"), 0.001);
        assertEquals(-2.0, (Double) lines.get(1).get("AMOUNT"), 0.001);
        assertEquals(4.0, (Double) lines.get(2).get("AMOUNT"), 0.001);
        assertEquals(12.0, ost(nuts), 0.001);
        assertEquals(3.0, ost(figs), 0.001);
        assertEquals(4.0, ost(dates), 0.001);
        // The surplus of Dates is booked in at the good's purchase price of 3.
        Map<String, Object> receipt = rows(AppConstants.tidMOVE, "ID_DOC = " + doc.get("_id") + " and ID_GOOD = " + dates).get(0);
        assertEquals(3.0, (Double) receipt.get("PRICE"), 0.001);
    }

    @Test
    public void returnFromBuyerPutsStockBack() {
        MainActivity activity = LoginUsersTest.start();
        int juice = good("Juice", 20, 50, "121", false);
        stock(juice, 10, 20);
        // A card sale of 4 at 50, made without the UI, for the screen to return from.
        int sale = saleOf(juice, 4, 50, AppConstants.tpCard);

        activity.setFragmentByIdMenu(R.id.nav_ReturnSale);
        idle();
        assertTrue(activity.CurrentFragment instanceof ReturnDocListFragment);
        chooseDoc(activity, sale);
        assertTrue(activity.CurrentFragment instanceof ReturnBasketFragment);
        // Return lines start with nothing counted, so their sum is 0.00.
        assertEquals("0.00", ((TextView) basket(activity).getChildAt(0).findViewById(R.id.Basket_Summ)).getText().toString());
        tapBasketLine(activity, 0, R.id.gBasketCard);
        assertTrue(activity.CurrentFragment instanceof CountEditReturnFragment);
        setText(activity, R.id.OstOut, "5");
        // 5 is more than the 4 sold, so the field falls back to 0.0; a count of 3 then gives 3 ×
        // 50 = 150.00.
        assertEquals("no more than was sold", "0.0", text(activity, R.id.OstOut));
        setText(activity, R.id.OstOut, "3");
        ok(activity);
        assertEquals("150.00 " + DataCentre.mCurrencySymbol, text(activity, R.id.Account));
        pay(activity);

        Map<String, Object> doc = rows(AppConstants.tidDOC, "DOC_TYPE = 4").get(0);
        // ID_DOC_SALE links the return to the sale, and the payment type is taken from that sale.
        assertEquals((long) sale, doc.get("ID_DOC_SALE"));
        assertEquals((long) AppConstants.tpCard, doc.get("TYPE_PAYMENT"));
        assertEquals(150.0, (Double) doc.get("SUMM"), 0.001);
        // Stock is 10 − 4 sold + 3 returned = 9.
        assertEquals(9.0, ost(juice), 0.001);
        assertTrue(activity.CurrentFragment instanceof ReturnDocListFragment);
        chooseDoc(activity, sale);
        // Choosing the sale again shows field 15 as 1.0, the 4 sold less the 3 already returned.
        assertEquals(1.0, (Double) DataCentre.curBasket().ITEMS.get(0).fldData.get(15), 0.001);
    }

    /**
     * Saves a sale of count units through the basket without the UI. The good is read from
     * mGoodOstData, so it must already be in stock, and the price fields keep what AddGoodToBasket
     * put there, with only the count and the sum set.
     */
    static int saleOf(int goodId, double count, double price, int payment) {
        DataCentre.mDocType = AppConstants.mcSale;
        DataContent.DataItem row = DataCentre.AddGoodToBasket(DataCentre.mGoodOstData.ITEM_MAP.get(goodId));
        row.fldData.set(5, count);
        row.fldData.set(6, price * count);
        DataCentre.PutInBasket(row);
        return DataCentre.SaveBasket(DataCentre.curBasket(), price * count, price * count, payment);
    }

    @Test
    public void returnToSupplierTakesTheChosenBatch() {
        MainActivity activity = LoginUsersTest.start();
        int nails = good("Nails", 1, 2, "131", false);
        // Two batches of Nails: 10 at 1.0 and 5 at 1.2, each a separate purchase document.
        int first = stock(nails, 10, 1.0);
        int second = stock(nails, 5, 1.2);

        activity.setFragmentByIdMenu(R.id.nav_ReturnPurchase);
        idle();
        chooseDoc(activity, second);
        // Field 15 holds what can still be returned from the chosen batch: all 5 of the second
        // purchase.
        assertEquals(5.0, (Double) DataCentre.curBasket().ITEMS.get(0).fldData.get(15), 0.001);
        tapBasketLine(activity, 0, R.id.gBasketCard);
        setText(activity, R.id.OstOut, "2");
        ok(activity);
        pay(activity);

        Map<String, Object> doc = rows(AppConstants.tidDOC, "DOC_TYPE = 5").get(0);
        assertEquals((long) second, doc.get("ID_DOC_SALE"));
        List<Map<String, Object>> moves = rows(AppConstants.tidMOVE, "ID_DOC = " + doc.get("_id"));
        assertEquals(1, moves.size());
        // The move points back at the second batch through ID_DOC_OP and goes out at that batch's
        // price of 1.2.
        assertEquals((long) second, moves.get(0).get("ID_DOC_OP"));
        assertEquals(-2.0, (Double) moves.get(0).get("AMOUNT"), 0.001);
        assertEquals(1.2, (Double) moves.get(0).get("PRICE"), 0.001);
        assertEquals(13.0, ost(nails), 0.001);
        // Stock is 15 − 2 = 13, and the first batch's moves still add up to its 10 units.
        assertEquals(10.0, rows(AppConstants.tidMOVE, "ID_DOC_OP = " + first).stream().mapToDouble(m -> (Double) m.get("AMOUNT")).sum(), 0.001);
    }

    @Test
    public void saleRefusalsAndAmountDiscount() {
        MainActivity activity = LoginUsersTest.start();
        int pen = good("Pen", 6, 10, "141", false);
        int ring = good("Ring", 100, 200, "151", true);
        good("Cup", 5, 8, "161", false);
        stock(pen, 5, 6);
        stock(ring, 1, 100);
        activity.setFragmentByIdMenu(R.id.nav_Sale);
        idle();
        // Cup has no stock, so scanning its barcode in a sale only shows the GoodNotFound toast
        // and the basket screen stays.
        scan(activity, "161");
        assertEquals("a good out of stock is not sold", activity.getString(R.string.GoodNotFound), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);

        tapCard(activity, ring);
        // Ring needs a marking code, and ok without one is refused because the count and the
        // number of codes differ.
        ok(activity);
        assertEquals(activity.getString(R.string.CountGoodsNotEqualsMarkingCodeCount), refusal());
        activity.BackPrevFragment();
        idle();

        tapCard(activity, pen);
        setText(activity, R.id.OstOut, "9");
        // Typing 9 against a stock of 5 clamps the sale count to 5.0.
        assertEquals("the count stops at the stock", "5.0", text(activity, R.id.OstOut));
        // The default discount type is an amount, stored as DISCOUNT_TYPE 0. 60 is more than 5 ×
        // 10 = 50, so ok is refused.
        setText(activity, R.id.Discount, "60");
        ok(activity);
        assertEquals(activity.getString(R.string.SummMostDiscount), refusal());
        setText(activity, R.id.OstOut, "3");
        setText(activity, R.id.Discount, "1");
        // An amount of 1 over 3 units comes to 0.33 each, 0.99 in all, so the total is 30 − 0.99 =
        // 29.01 and DISCOUNT holds 0.99.
        assertEquals("29.01", text(activity, R.id.SummWithDiscount));
        ok(activity);
        assertEquals(1, DataCentre.curBasket().ITEMS.size());
        assertEquals("29.01 " + DataCentre.mCurrencySymbol, text(activity, R.id.Account));

        pay(activity);
        setText(activity, R.id.RecievedSumm, "20");
        ok(activity);
        // Cash of 20 is below 29.01, so nothing is saved; switching to Card and confirming saves
        // with RECIEVED equal to the total.
        assertEquals(activity.getString(R.string.CashLowerTotal), refusal());
        assertEquals(0, rows(AppConstants.tidDOC, "DOC_TYPE = 1").size());
        ((android.widget.RadioGroup) screen(activity).findViewById(R.id.TypePayment)).check(R.id.Card);
        ok(activity);

        Map<String, Object> doc = rows(AppConstants.tidDOC, "DOC_TYPE = 1").get(0);
        assertEquals(1L, doc.get("TYPE_PAYMENT"));
        assertEquals(29.01, (Double) doc.get("RECIEVED"), 0.001);
        Map<String, Object> line = rows(AppConstants.tidDOC_LIST, "ID_DOC = " + doc.get("_id")).get(0);
        assertEquals("an amount is kept as the sum it comes to per unit", 0.99, (Double) line.get("DISCOUNT"), 0.001);
        assertEquals(0L, line.get("DISCOUNT_TYPE"));
        assertEquals(2.0, ost(pen), 0.001);
    }

    @Test
    public void writeOffReturnAndFreeSaleRefusals() {
        MainActivity activity = LoginUsersTest.start();
        int salt = good("Salt", 10, 15, "171", false);
        stock(salt, 5, 10);
        // Salt: 5 bought, 2 sold, leaving 3.
        int sale = saleOf(salt, 2, 15, AppConstants.tpCash);

        activity.setFragmentByIdMenu(R.id.nav_Abolition);
        idle();
        tapCard(activity, salt);
        setText(activity, R.id.OstOut, "7");
        // Typing 7 against a stock of 3 leaves the write-off count at 1.0, unlike the sale screen,
        // which clamps to the stock.
        assertEquals("more than the stock is not written off", "1.0", text(activity, R.id.OstOut));
        ok(activity);
        assertTrue(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        // action_delete is shown once the basket has a line and empties the whole basket, so
        // nothing is written off.
        activity.onOptionsItemSelected(activity.MenuAction.findItem(R.id.action_delete));
        idle();
        assertEquals("delete empties the basket", 0, DataCentre.curBasket().ITEMS.size());

        activity.setFragmentByIdMenu(R.id.nav_ReturnSale);
        idle();
        chooseDoc(activity, sale);
        pay(activity);
        // Paying a return with no line counted saves nothing and stays on the return basket.
        assertEquals("a return with nothing counted is not saved", 0, rows(AppConstants.tidDOC, "DOC_TYPE = 4").size());
        assertTrue(activity.CurrentFragment instanceof ReturnBasketFragment);

        activity.setFragmentByIdMenu(R.id.nav_Sale);
        idle();
        activity.onClick(activity.fab);
        idle();
        setText(activity, R.id.Price, "5");
        ok(activity);
        // A free-price sale with no name is refused, and the message ends with the NotFill and
        // FullName strings.
        assertTrue(refusal().endsWith(activity.getString(R.string.NotFill) + " " + activity.getString(R.string.FullName)));
        assertTrue(activity.CurrentFragment instanceof FreeSaleEditFragment);
        // None of the refused documents changed stock, so it stays at 3.
        assertEquals(3.0, ost(salt), 0.001);
    }

    @Test
    public void writeOffRoundsAHalfCentUp() {
        MainActivity activity = LoginUsersTest.start();
        // 2.675 has no exact double and lies just below the half cent, so the expected 2.68 shows
        // that the sum and the move price round a half cent up rather than truncating the binary
        // value.
        int wire = good("Wire", 2.675, 4, "181", false);
        stock(wire, 10, 2.675);
        activity.setFragmentByIdMenu(R.id.nav_Abolition);
        idle();
        tapCard(activity, wire);
        setText(activity, R.id.OstOut, "1");
        ok(activity);
        assertEquals("2.68", ((TextView) basket(activity).getChildAt(0).findViewById(R.id.Basket_Summ)).getText().toString());
        pay(activity);
        Map<String, Object> doc = rows(AppConstants.tidDOC, "DOC_TYPE = 2").get(0);
        assertEquals(2.68, (Double) rows(AppConstants.tidMOVE, "ID_DOC = " + doc.get("_id")).get(0).get("PRICE"), 0.0001);
    }

    @Test
    public void documentScreensTakeTheirBasketAndGoodsPagesAlong() {
        // Builds the activity through ActivityController so that recreate can run later.
        org.robolectric.android.controller.ActivityController<MainActivity> run = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = run.get();
        int juice = good("Juice", 20, 50, "121", false);
        stock(juice, 10, 20);
        int sale = saleOf(juice, 4, 50, AppConstants.tpCash);
        activity.setFragmentByIdMenu(R.id.nav_ReturnSale);
        idle();
        chooseDoc(activity, sale);
        tapBasketLine(activity, 0, R.id.gBasketCard);
        // With a return line open, the fragment manager holds only the current screen; the basket
        // list and goods pages do not appear there as top-level fragments.
        assertEquals("the basket list and goods pages go with their screens", java.util.Arrays.asList(activity.CurrentFragment),
                activity.getSupportFragmentManager().getFragments());
        activity.setFragmentByIdMenu(R.id.nav_Sale);
        idle();
        // After recreate, only the sale screen comes back among the fragments.
        run.recreate();
        idle();
        activity = run.get();
        assertEquals("none is restored apart from its screen", java.util.Arrays.asList(activity.CurrentFragment),
                activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void clearedSearchKeepsToTheChosenCategory() {
        MainActivity activity = LoginUsersTest.start();
        Map<String, Object> dairy = new HashMap<>();
        dairy.put("NAME", "Dairy");
        DataCentre.mData.DataSave(dairy, AppConstants.tidCATEGORY);
        good("Milk", 50, 70, "111", false, DataCentre.getTableContent(AppConstants.tidCATEGORY, "", "").ITEMS.get(0).ID);
        good("Salt", 10, 15, "222", false);
        activity.setFragmentByIdMenu(R.id.nav_Purchase);
        idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        // The card list with one item is the Dairy page, holding only Milk, since Salt is in
        // category 0.
        RecyclerView cards = find(activity.getWindow().getDecorView(), RecyclerView.class, r -> r.getAdapter() instanceof GoodCardListAdapter && r.getAdapter().getItemCount() == 1);
        GoodCardListAdapter page = (GoodCardListAdapter) cards.getAdapter();
        page.setFilter("Sa");
        assertEquals(0, page.getItemCount());
        // Clearing the filter brings back only the category's goods, one item here, not the whole
        // dictionary.
        page.setFilter("");
        assertEquals("only the category's goods", 1, page.getItemCount());
    }
}
