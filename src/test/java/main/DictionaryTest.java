/*
 * Robolectric tests that drive MainActivity the way a user would, through its drawer, floating
 * button, action menu and edit forms, and then check both the rows saved in DataCentre's tables
 * and the list rows drawn on screen. The static helpers build on each other: open picks a drawer
 * screen, the FAB opens a blank form, type fills fields, and ok saves. rows reads a table back in
 * _id order, and row lays the RecyclerView out so its view holders exist. After each step, idle
 * lets posted main-thread work finish before anything is asserted. Some tests set DataCentre's
 * static document state directly, so that a later deletion meets rows that are in use.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import main.Dictionary.dicCategoryEditFragment;
import main.Dictionary.dicCategoryListFragment;
import main.Dictionary.dicContragentListFragment;
import main.Dictionary.dicEditFragment;
import main.Dictionary.dicGoodEditFragment;
import main.Dictionary.dicGoodListFragment;
import main.Dictionary.dicSelectListFragment;
import main.Docs.FillBasketFragment;
import main.Library.DataContent;
import main.Library.AppConstants;

/** Categories, goods and counterparties, run from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * Delegates to LoginUsersTest, so both test classes start, idle and confirm in the same way.
     */
    static MainActivity start() { return LoginUsersTest.start(); }

    static void idle() { LoginUsersTest.idle(); }

    static void ok(MainActivity activity) { LoginUsersTest.ok(activity); }

    /**
     * Runs the action-menu item with that id as if it had been picked, then idles so the work it
     * posts is done before the caller asserts.
     */
    static void action(MainActivity activity, int id) {
        activity.onOptionsItemSelected(activity.MenuAction.findItem(id));
        idle();
    }

    /**
     * For list screens this may be the RecyclerView itself rather than a layout that contains it;
     * list() handles both cases.
     */
    static View form(MainActivity activity) {
        return activity.CurrentFragment.getView();
    }

    /**
     * Sets the text without idling, so any listener reaction is left to the caller's next idle or
     * ok.
     */
    static void type(MainActivity activity, int id, String text) {
        ((TextView) form(activity).findViewById(id)).setText(text);
    }

    static void open(MainActivity activity, int navId) {
        activity.setFragmentByIdMenu(navId);
        idle();
    }

    /** Adds a category through the FAB and its edit form. */
    static void addCategory(MainActivity activity, String name, String markup) {
        // An empty markup leaves the field blank. When the save succeeds, the category list is
        // shown again, so calls can be chained.
        open(activity, R.id.nav_Category);
        activity.onClick(activity.fab);
        idle();
        type(activity, R.id.FullName, name);
        type(activity, R.id.MarkUp, markup);
        ok(activity);
    }

    /** Adds a good through the FAB and its edit form, in the category at that spinner position. */
    static void addGood(MainActivity activity, String name, String price, int categoryPosition) {
        open(activity, R.id.nav_Goods);
        activity.onClick(activity.fab);
        idle();
        type(activity, R.id.FullName, name);
        type(activity, R.id.Price, price);
        ((Spinner) form(activity).findViewById(R.id.category_list)).setSelection(categoryPosition);
        // Idles so that any selection callback the spinner posts has run before ok saves the
        // chosen category.
        idle();
        ok(activity);
    }

    static List<DataContent.DataItem> rows(int table) {
        // Rows come back in _id order, so index 0 is the earliest saved row whatever order the
        // screen shows. The fldData positions are column positions of the table's add-select.
        return DataCentre.getTableContent(table, DataCentre.getObjectAddSelect(table), " ORDER BY _id").ITEMS;
    }

    static RecyclerView list(MainActivity activity) {
        View view = form(activity);
        // List fragments return the RecyclerView as their root view, while other forms hold it
        // under R.id.list.
        return view instanceof RecyclerView ? (RecyclerView) view : view.findViewById(R.id.list);
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = list(activity);
        // Under Robolectric the RecyclerView binds no view holders until it is measured and laid
        // out. Without these two calls, findViewHolderForAdapterPosition would find nothing.
        list.measure(0, 0);
        // The 4000-pixel height fits every row these tests add, so every item gets a child view,
        // which rowsWithEmptyNamesAreDrawn relies on.
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(MainActivity activity, int position, int viewId) {
        return ((TextView) row(activity, position).findViewById(viewId)).getText().toString();
    }

    static void tap(MainActivity activity, int position) {
        row(activity, position).performClick();
        idle();
    }

    static void tick(MainActivity activity, int position) {
        // Clicks the row's ivSelect image, which marks the row for deletion rather than opening
        // it; the tests show the delete action appears after this.
        row(activity, position).findViewById(R.id.ivSelect).performClick();
        idle();
    }

    /** The picture Picasso put into a row's image, waited for: its bitmap's resource id, -1 for a file. */
    static int rowPicture(MainActivity activity, int position, int viewId) throws InterruptedException {
        android.widget.ImageView image = row(activity, position).findViewById(viewId);
        // Polls at most 300 times. Each pass advances the main looper by 50 ms and also sleeps 10
        // ms of real time, so a background image load can finish and post its result.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A bitmap decoded from a resource reports that resource id, while one read from a file
        // reports -1, which is how the tests tell an app icon from a saved picture.
        return Shadows.shadowOf(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    static String dialogText() {
        // The refusal and error dialogs put their text into the standard message view, so this
        // reads whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void search(MainActivity activity, String text) {
        ((SearchView) activity.MenuAction.findItem(R.id.action_search).getActionView()).setQuery(text, false);
        idle();
    }

    @Test
    public void categoryIsAddedWithColourPictureAndEditedWithGalleryPicture() throws Exception {
        MainActivity activity = start();
        open(activity, R.id.nav_Category);
        assertTrue(activity.CurrentFragment instanceof dicCategoryListFragment);
        activity.onClick(activity.fab);
        idle();
        assertTrue(activity.CurrentFragment instanceof dicCategoryEditFragment);
        type(activity, R.id.FullName, "Fruit");
        type(activity, R.id.MarkUp, "20");
        // Picks the red colour picture, which saves a picture file whose name goes into the
        // category's column 2.
        form(activity).findViewById(R.id.bRed).performClick();
        ok(activity);
        assertTrue(activity.CurrentFragment instanceof dicCategoryListFragment);
        DataContent.DataItem row = rows(AppConstants.tidCATEGORY).get(0);
        assertEquals("Fruit", row.fldData.get(1));
        // Column 4 holds the markup as a Double: "20" typed becomes 20.0.
        assertEquals(20.0, (Double) row.fldData.get(4), 0.001);
        assertTrue(new File(DataCentre.HolderImagePath, row.fldData.get(2).toString()).isFile());
        addCategory(activity, "Apple", "");
        // The screen lists Apple before Fruit, unlike the _id order that rows() uses, where Fruit
        // comes first.
        assertEquals("Apple", rowText(activity, 0, R.id.dic_name));
        // A category with no picture shows the ic_cancel resource, while Fruit's saved picture
        // file gives -1 below.
        assertEquals(R.mipmap.ic_cancel, rowPicture(activity, 0, R.id.dic_img));
        assertEquals("Fruit", rowText(activity, 1, R.id.dic_name));
        assertEquals(-1, rowPicture(activity, 1, R.id.dic_img));

        tap(activity, 1);
        assertEquals("Fruit", ((EditText) form(activity).findViewById(R.id.FullName)).getText().toString());
        form(activity).findViewById(R.id.bGallery).performClick();
        // The gallery button starts an ACTION_PICK activity for a result, which the shadow
        // captures instead of launching.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        // Registers three bytes as the content behind the URI, so the fragment has a stream to
        // copy into its picture file.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        type(activity, R.id.FullName, "Fruits");
        ok(activity);
        row = rows(AppConstants.tidCATEGORY).get(0);
        assertEquals("Fruits", row.fldData.get(1));
        assertNotEquals("", row.fldData.get(2));
        assertTrue(new File(DataCentre.HolderImagePath, row.fldData.get(2).toString()).isFile());
        // After saving, no tmp.dbim file is left in the picture folder.
        assertFalse(new File(DataCentre.HolderImagePath, "tmp.dbim").exists());
        // Editing and saving Fruit updated its row and added none.
        assertEquals(2, rows(AppConstants.tidCATEGORY).size());
    }

    @Test
    public void categoryMarkupRepricesItsGoods() {
        MainActivity activity = start();
        addCategory(activity, "Fruit", "");
        addCategory(activity, "Milk", "");
        // Spinner position 1 is the first category in _id order (Fruit) and position 2 the second
        // (Milk).
        addGood(activity, "Apple", "100", 1);
        addGood(activity, "Kefir", "50", 2);

        open(activity, R.id.nav_Category);
        tap(activity, 0);
        type(activity, R.id.MarkUp, "30");
        // bMarkUp reprices the goods of the open category straight away, before the category
        // itself is saved.
        form(activity).findViewById(R.id.bMarkUp).performClick();
        idle();
        assertEquals(activity.getString(R.string.Complite), ShadowToast.getTextOfLatestToast());
        List<DataContent.DataItem> goods = rows(AppConstants.tidGOOD);
        // Column 10 is the selling price: 100 with a 30 percent markup gives 100 × 1.3 = 130.
        // Column 9 keeps the markup of 30.
        assertEquals(130.0, (Double) goods.get(0).fldData.get(10), 0.001);
        assertEquals(30.0, (Double) goods.get(0).fldData.get(9), 0.001);
        // Kefir belongs to Milk, so its markup stays 0.
        assertEquals(0.0, (Double) goods.get(1).fldData.get(9), 0.001);
        ok(activity);
        // The category's own markup is written to its column 4 only once the form is saved with
        // ok.
        assertEquals(30.0, (Double) rows(AppConstants.tidCATEGORY).get(0).fldData.get(4), 0.001);
    }

    @Test
    public void categoriesAreSortedSearchedAndDeleted() {
        MainActivity activity = start();
        addCategory(activity, "Apples", "");
        addCategory(activity, "Bread", "");
        addGood(activity, "Rye", "10", 2);
        open(activity, R.id.nav_Category);
        assertEquals("Apples", rowText(activity, 0, R.id.dic_name));
        // action_sort reverses the name order, so Bread now heads the list.
        action(activity, R.id.action_sort);
        assertEquals("Bread", rowText(activity, 0, R.id.dic_name));
        // The lower-case "app" still finds "Apples", so the filter ignores case.
        search(activity, "app");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        search(activity, "");
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // The delete action stays hidden until at least one row is ticked.
        assertFalse(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        tick(activity, 0);
        tick(activity, 1);
        assertTrue(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        action(activity, R.id.action_delete);
        // Bread still has the good Rye, so it is refused with the NotDeleted toast, while Apples
        // goes. The list is refreshed to the one remaining row.
        assertEquals(activity.getString(R.string.NotDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(AppConstants.tidCATEGORY).size());
        assertEquals("Bread", rows(AppConstants.tidCATEGORY).get(0).fldData.get(1));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void goodIsAddedWithCategoryUnitPricesScannedBarcodeCameraPictureAndMarking() {
        MainActivity activity = start();
        addCategory(activity, "Fruit", "");
        open(activity, R.id.nav_Goods);
        assertTrue(activity.CurrentFragment instanceof dicGoodListFragment);
        activity.onClick(activity.fab);
        idle();
        assertTrue(activity.CurrentFragment instanceof dicGoodEditFragment);
        type(activity, R.id.FullName, "Green apple");
        type(activity, R.id.Price, "100");
        type(activity, R.id.MarkUp, "25");
        ((Spinner) form(activity).findViewById(R.id.category_list)).setSelection(1);
        idle();
        form(activity).findViewById(R.id.UnitMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the second unit from the popup menu, which is later saved as UnitsName[1] in
        // column 7.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        ((Switch) form(activity).findViewById(R.id.isMarkingCode)).setChecked(true);

        form(activity).findViewById(R.id.bBarCodeScan).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The scan button starts AnyOrientationCaptureActivity for a result; the barcode comes
        // back in the zxing RESULT extra and fills the BarCode field.
        assertEquals(main.Library.AnyOrientationCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, "4601234567893"));
        idle();
        assertEquals("4601234567893", ((EditText) form(activity).findViewById(R.id.BarCode)).getText().toString());

        // The camera permission has already been requested once the form is open, before the
        // camera button is clicked.
        assertTrue(java.util.Arrays.asList(Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.CAMERA));
        form(activity).findViewById(R.id.bCamera).performClick();
        request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        idle();
        ok(activity);

        assertTrue(activity.CurrentFragment instanceof dicGoodListFragment);
        List<Object> good = rows(AppConstants.tidGOOD).get(0).fldData;
        String unit = activity.getResources().getStringArray(R.array.UnitsName)[1];
        assertEquals("Green apple", good.get(1));
        // The short name was never typed, yet column 2 holds the full name.
        assertEquals("Green apple", good.get(2));
        assertEquals(100.0, (Double) good.get(3), 0.001);
        assertEquals("4601234567893", good.get(4));
        assertTrue(new File(DataCentre.HolderImagePath, good.get(5).toString()).isFile());
        assertEquals(rows(AppConstants.tidCATEGORY).get(0).ID, good.get(6));
        assertEquals(unit, good.get(7));
        assertEquals(25.0, (Double) good.get(9), 0.001);
        // 100 with a 25 percent markup gives 125 in column 10. Column 11 holds 1 because the
        // marking switch was on.
        assertEquals(125.0, (Double) good.get(10), 0.001);
        assertEquals(1, good.get(11));
        assertEquals("Green apple", rowText(activity, 0, R.id.good_name));
        assertEquals("Fruit", rowText(activity, 0, R.id.good_category));
    }

    @Test
    public void goodKeepsItsCategoryAfterAnotherCategoryIsDeleted() {
        MainActivity activity = start();
        addCategory(activity, "Old", "");
        addCategory(activity, "Fruit", "");
        addCategory(activity, "Milk", "15");
        open(activity, R.id.nav_Category);
        // Ticks the third row in the sorted list and deletes it, leaving two categories.
        tick(activity, 2);
        action(activity, R.id.action_delete);
        assertEquals(2, rows(AppConstants.tidCATEGORY).size());

        addGood(activity, "Kefir", "40", 2);
        List<Object> good = rows(AppConstants.tidGOOD).get(0).fldData;
        // Spinner position 2 gave the id of the second remaining row in _id order. The good also
        // took that category's markup of 15 into column 9 and its name into column 12.
        assertEquals(rows(AppConstants.tidCATEGORY).get(1).ID, good.get(6));
        assertEquals(15.0, (Double) good.get(9), 0.001);
        assertEquals("Milk", good.get(12));

        open(activity, R.id.nav_Goods);
        tap(activity, 0);
        // Reopening the good selects spinner position 2 again, so the stored category id is mapped
        // back to the right position after the earlier deletion.
        assertEquals(2, ((Spinner) form(activity).findViewById(R.id.category_list)).getSelectedItemPosition());
        type(activity, R.id.ShortName, "Kefir 1%");
        ok(activity);
        good = rows(AppConstants.tidGOOD).get(0).fldData;
        assertEquals("Kefir 1%", good.get(2));
        // Saving a change to the short name keeps the category name in column 12.
        assertEquals("Milk", good.get(12));
        assertEquals("Kefir 1%", rowText(activity, 0, R.id.good_name));
    }

    @Test
    public void goodsAreSortedSearchedAndDeletedUnlessInStock() {
        MainActivity activity = start();
        addGood(activity, "Apple", "10", 0);
        addGood(activity, "Bread", "20", 0);
        DataCentre.mDocType = AppConstants.mcPurchase;
        // Puts Bread into a purchase basket and saves the document, so Bread is in stock and
        // cannot be deleted.
        DataCentre.PutInBasket(DataCentre.AddGoodToBasket(rows(AppConstants.tidGOOD).get(1)));
        DataCentre.SaveBasket(DataCentre.curBasket(), 20, 20, AppConstants.tpCash);

        open(activity, R.id.nav_Goods);
        assertEquals("Apple", rowText(activity, 0, R.id.good_name));
        action(activity, R.id.action_sort);
        assertEquals("Bread", rowText(activity, 0, R.id.good_name));
        // The upper-case "APP" still finds Apple.
        search(activity, "APP");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        search(activity, "");

        tick(activity, 0);
        tick(activity, 1);
        action(activity, R.id.action_delete);
        // Only Apple is deleted. Bread, being in stock, is refused with the NotDeleted toast.
        assertEquals(activity.getString(R.string.NotDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(AppConstants.tidGOOD).size());
        assertEquals("Bread", rows(AppConstants.tidGOOD).get(0).fldData.get(1));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void goodCardOpensFromTheCardsInfoIcon() {
        MainActivity activity = start();
        addCategory(activity, "Fruit", "");
        addGood(activity, "Apple", "100", 1);
        open(activity, R.id.nav_Purchase);
        View info = activity.findViewById(R.id.ivGoodCardInformation);
        // The info icon on the purchase screen's goods card opens a dicEditFragment tagged GOOD.
        info.performClick();
        idle();
        assertTrue(activity.CurrentFragment instanceof dicEditFragment);
        assertEquals("GOOD", activity.CurrentFragment.getFragmentTag());
        // The card has no OK action, so it is shown for reading only.
        assertFalse(activity.MenuAction.findItem(R.id.action_ok).isVisible());
        assertEquals("Apple", ((TextView) form(activity).findViewById(R.id.good_NAME)).getText().toString());
        assertEquals("Fruit", ((TextView) form(activity).findViewById(R.id.good_CATEGORY)).getText().toString());
        // The price is shown through AppConstants.frmDecimal, so the check follows that format
        // rather than a fixed string.
        assertEquals(AppConstants.frmDecimal.format(100.0), ((TextView) form(activity).findViewById(R.id.good_PRICE)).getText().toString());
        // Going back from the card returns to the basket screen it was opened from.
        activity.onBackPressed();
        idle();
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
    }

    /** Adds a counterparty through the FAB and dicEditFragment's edit_contragent form. */
    static void addContragent(MainActivity activity, String name, String phone) {
        open(activity, R.id.nav_Contragent);
        activity.onClick(activity.fab);
        idle();
        // The counterparty form's ids are looked up by name at run time rather than through R.id
        // constants.
        type(activity, getId(activity, "contragent_NAME"), name);
        type(activity, getId(activity, "contragent_PHONE"), phone);
        ok(activity);
    }

    static int getId(MainActivity activity, String name) {
        // getIdentifier returns 0 when no id resource has that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void contragentsAreAddedEditedSortedSearchedAndDeleted() {
        MainActivity activity = start();
        addContragent(activity, "Alfa", "111");
        addContragent(activity, "Beta", "222");
        assertTrue(activity.CurrentFragment instanceof dicContragentListFragment);
        List<DataContent.DataItem> saved = rows(AppConstants.tidCONTRAGENT);
        assertEquals(2, saved.size());
        // Column 3 holds the phone, and column 2 the address, which was left empty.
        assertEquals("111", saved.get(0).fldData.get(3));
        assertEquals("", saved.get(0).fldData.get(2));

        tap(activity, 1);
        assertEquals("Beta", ((TextView) form(activity).findViewById(getId(activity, "contragent_NAME"))).getText().toString());
        type(activity, getId(activity, "contragent_ADDRESS"), "Moscow");
        ok(activity);
        // Editing Beta filled its address and added no row.
        assertEquals("Moscow", rows(AppConstants.tidCONTRAGENT).get(1).fldData.get(2));
        assertEquals(2, rows(AppConstants.tidCONTRAGENT).size());

        assertEquals("Alfa", rowText(activity, 0, R.id.dic_name));
        action(activity, R.id.action_sort);
        assertEquals("Beta", rowText(activity, 0, R.id.dic_name));
        search(activity, "alf");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        search(activity, "");

        DataCentre.mDocType = AppConstants.mcPurchase;
        DataCentre.setContragent(rows(AppConstants.tidCONTRAGENT).get(0).ID, "Alfa");
        // Saves an empty purchase document for Alfa, which makes Alfa a counterparty in use.
        DataCentre.SaveBasket(new DataContent(), 0, 0, AppConstants.tpCash);
        tick(activity, 0);
        tick(activity, 1);
        // Both rows are ticked, so the order of the sorted list does not matter: Beta is deleted
        // and Alfa is refused.
        action(activity, R.id.action_delete);
        assertEquals(activity.getString(R.string.NotDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(AppConstants.tidCONTRAGENT).size());
        assertEquals("Alfa", rows(AppConstants.tidCONTRAGENT).get(0).fldData.get(1));
    }

    @Test
    public void pickOneListHandsTheChosenCounterpartyBack() {
        MainActivity activity = start();
        addContragent(activity, "Alfa", "");
        addContragent(activity, "Beta", "");
        open(activity, R.id.nav_Sale);
        // The counterparty action on the sale screen opens a single-choice pick list titled with
        // that table's name from DicTypeName.
        action(activity, R.id.action_contragent);
        assertTrue(activity.CurrentFragment instanceof dicSelectListFragment);
        assertEquals(activity.getResources().getStringArray(R.array.DicTypeName)[AppConstants.tidCONTRAGENT],
                activity.getSupportActionBar().getTitle());
        search(activity, "bet");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // After the search, position 0 is Beta, the only row left.
        tap(activity, 0);
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
        assertEquals(rows(AppConstants.tidCONTRAGENT).get(1).ID, DataCentre.curContragent());
        // The choice is recorded for the sale document type, and the basket screen comes back.
        assertEquals("Beta", DataCentre.mContragentsName[AppConstants.mcSale]);
    }

    @Test
    public void emptyNamesAreRefused() {
        MainActivity activity = start();
        // The refusal message is NotFill, then the field's label and a newline, once for each
        // empty required field.
        String refusal = activity.getString(R.string.NotFill) + " " + activity.getString(R.string.FullName) + "\n";
        addCategory(activity, "", "5");
        // The form stays open after a refusal, so no row is saved.
        assertTrue(activity.CurrentFragment instanceof dicCategoryEditFragment);
        assertEquals(refusal, dialogText());

        addGood(activity, "", "5", 0);
        assertTrue(activity.CurrentFragment instanceof dicGoodEditFragment);
        // A good left with empty full and short names gets both lines in one dialog.
        assertEquals(refusal + activity.getString(R.string.NotFill) + " " + activity.getString(R.string.ShortName) + "\n",
                dialogText());

        addContragent(activity, "", "123");
        assertTrue(activity.CurrentFragment instanceof dicEditFragment);
        assertEquals(refusal, dialogText());
        // None of the three refused forms saved a row.
        assertEquals(0, rows(AppConstants.tidCATEGORY).size() + rows(AppConstants.tidGOOD).size() + rows(AppConstants.tidCONTRAGENT).size());
    }

    /** A row as an imported archive may hold it: an empty name and no picture. */
    static void saveWithEmptyName(int table) {
        android.os.Bundle row = new android.os.Bundle();
        row.putString("STATE", AppConstants.stateNew);
        row.putString("NAME", "");
        row.putString("NAME_SHORT", "");
        row.putString("IMAGE", "");
        // Saves through SaveDateToDisk with null as its first argument, passing the row as a
        // Bundle keyed by column name with STATE set to new.
        DataCentre.SaveDateToDisk(null, row, table);
    }

    @Test
    public void rowsWithEmptyNamesAreDrawn() {
        MainActivity activity = start();
        for (int table : new int[]{AppConstants.tidGOOD, AppConstants.tidCONTRAGENT, AppConstants.tidUSER}) saveWithEmptyName(table);
        for (int nav : new int[]{R.id.nav_Goods, R.id.nav_Contragent, R.id.nav_User, R.id.nav_Sale}) {
            open(activity, nav);
            // For the sale screen, the counterparty pick list is opened, so it is also drawn with
            // the nameless row.
            if (nav == R.id.nav_Sale) action(activity, R.id.action_contragent);
            row(activity, 0);
            // Every item got a child view, so a row with an empty name is laid out like any other.
            assertEquals(list(activity).getAdapter().getItemCount(), list(activity).getChildCount());
        }
    }

    @Test
    public void goodEditRestoredAfterTheProcessWasKilledDoesNotCrash() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        open(controller.get(), R.id.nav_Goods);
        controller.get().onClick(controller.get().fab);
        idle();
        android.os.Bundle state = new android.os.Bundle();
        // Saves the instance state with the goods form open, then takes the activity down as the
        // system would.
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle();
        // Recreated from that state, the activity opens the basket screen instead of the good's
        // form.
        assertTrue(activity.CurrentFragment instanceof FillBasketFragment);
    }

    @Test
    public void pictureRemovedInACancelledEditStaysAndGoesWhenSaved() throws InterruptedException {
        MainActivity activity = start();
        open(activity, R.id.nav_Category);
        activity.onClick(activity.fab);
        idle();
        type(activity, R.id.FullName, "Fruit");
        form(activity).findViewById(R.id.bRed).performClick();
        ok(activity);
        Thread.sleep(1000); // pictures are named by the wall clock's second
        addGood(activity, "Apple", "10", 1);
        tap(activity, 0);
        // bCategory gives the good a picture file in its column 5, so the category and the good
        // each have a file to check.
        form(activity).findViewById(R.id.bCategory).performClick();
        ok(activity);
        int[] navs = {R.id.nav_Category, R.id.nav_Goods};
        int[] tables = {AppConstants.tidCATEGORY, AppConstants.tidGOOD};
        // These are the image columns of the category and good tables, matched by index with navs
        // and tables.
        int[] columns = {2, 5};
        for (int i = 0; i < 2; i++) {
            File picture = new File(DataCentre.HolderImagePath, rows(tables[i]).get(0).fldData.get(columns[i]).toString());
            assertTrue(picture.isFile());
            open(activity, navs[i]);
            tap(activity, 0);
            form(activity).findViewById(R.id.ImgDel).performClick();
            activity.onBackPressed();
            idle();
            // Removing the picture and then leaving with back does not delete the file.
            assertTrue("a cancelled edit keeps the picture", picture.isFile());
            tap(activity, 0);
            form(activity).findViewById(R.id.ImgDel).performClick();
            ok(activity);
            assertEquals("", rows(tables[i]).get(0).fldData.get(columns[i]));
            // Removing the picture and then saving clears the column and deletes the file.
            assertFalse(picture.exists());
        }
    }

    @Test
    public void pickListsAndEditScreensOpenAtOnceKeepTheirOwnTables() {
        MainActivity activity = start();
        addCategory(activity, "Fruit", "");
        addGood(activity, "Apple", "10", 1);
        addContragent(activity, "Alfa", "");
        tap(activity, 0);
        // the good's card made while the counterparty's form is open
        activity.setFragmentIsCurrent(dicEditFragment.newInstance(rows(AppConstants.tidGOOD).get(0), "GOOD", AppConstants.tidGOOD));
        idle();
        activity.onBackPressed();
        idle();
        // Back returns to the counterparty form with its own data still shown.
        assertEquals("CONTRAGENT", activity.CurrentFragment.getFragmentTag());
        assertEquals("Alfa", ((TextView) form(activity).findViewById(getId(activity, "contragent_NAME"))).getText().toString());
        type(activity, getId(activity, "contragent_PHONE"), "555");
        ok(activity);
        // The save went to the counterparty table and not to the goods table opened in between.
        assertEquals("555", rows(AppConstants.tidCONTRAGENT).get(0).fldData.get(3));

        open(activity, R.id.nav_SaleList);
        form(activity).findViewById(R.id.Category).performClick();
        idle();
        // a pick list of counterparties made while the categories' one is open
        activity.onRepSelDic(AppConstants.tidCONTRAGENT);
        idle();
        activity.onBackPressed();
        idle();
        // Back shows the category pick list again, with its title.
        assertEquals(activity.getResources().getStringArray(R.array.DicTypeName)[AppConstants.tidCATEGORY],
                activity.getSupportActionBar().getTitle());
        tap(activity, 0);
        // Choosing from the category pick list sets DataCentre.mIdCategory to the category's id.
        assertEquals(rows(AppConstants.tidCATEGORY).get(0).ID, DataCentre.mIdCategory);
    }

    @Test
    public void aGoodThatCannotBeSavedKeepsItsFormAndSaysWhy() {
        MainActivity activity = start();
        addGood(activity, "Apple", "10", 0);
        // A second good with the same name breaks a UNIQUE rule of the table, so the save fails.
        addGood(activity, "Apple", "12", 0);
        assertTrue(activity.CurrentFragment instanceof dicGoodEditFragment);
        // The dialog shows the database error, which names the UNIQUE rule.
        assertTrue(dialogText().contains("UNIQUE"));
        // The form stays open and the table still holds one row.
        assertEquals(1, rows(AppConstants.tidGOOD).size());
    }
}
