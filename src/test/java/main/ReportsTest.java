/*
 * Drives the document journal and the five report screens through MainActivity. The helpers save
 * categories, contragents and goods from bundles and save documents through the basket. A report
 * is then built from its drawer entry, and its text is read back from DocView.ReportDate as lines
 * of cells separated by ";". The same build writes a PDF at DocView.PathToUrl, which the share,
 * e-mail and view tests read, and Excel export is checked by opening the written .xls with Apache
 * POI. Report filters are static fields on DataCentre, so tests set them directly between opening
 * a screen and building its report.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.Dictionary.dicSelectListFragment;
import main.DocView.DocView;
import main.DocView.DocsListFragment;
import main.Library.DataContent;
import main.Library.AppConstants;
import main.Reports.InventoryList;
import main.Reports.repParamFragment;


/** The documents journal, the report screens and the reports' PDF, Excel, share and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Shared with LoginUsersTest, so every test class starts the activity and runs the looper the
     * same way.
     */
    static MainActivity start() { return LoginUsersTest.start(); }

    static void idle() { LoginUsersTest.idle(); }

    static void action(MainActivity activity, int id) {
        // Menu actions are sent as selections and followed by idle(), so their posted work is done
        // before the test reads the results.
        activity.onOptionsItemSelected(activity.MenuAction.findItem(id));
        idle();
    }

    static Integer save(int table, String name, Object... fieldsAndValues) {
        Bundle b = new Bundle();
        b.putString("STATE", "NEW");
        b.putString("NAME", name);
        // The arguments come as name and value pairs: a Double, an Integer or anything else (cast
        // to String) decides which put is used. An odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            Object v = fieldsAndValues[i + 1];
            if (v instanceof Double) b.putDouble((String) fieldsAndValues[i], (Double) v);
            else if (v instanceof Integer) b.putInt((String) fieldsAndValues[i], (Integer) v);
            else b.putString((String) fieldsAndValues[i], (String) v);
        }
        DataCentre.SaveDateToDisk(null, b, table);
        List<DataContent.DataItem> items = DataCentre.getTableContent(table, "", "").ITEMS;
        // The new id is taken from the last row, which assumes the table lists its rows in the
        // order they were added.
        return items.get(items.size() - 1).ID;
    }

    static Integer good(String name, double price, double selling, int category) {
        // The article is "A-" plus the name, for example A-Tea, and the unit is pcs, as the report
        // lines below expect.
        return save(AppConstants.tidGOOD, name, "NAME_SHORT", name, "PRICE", price, "SELLING_PRICE", selling,
                "UNIT", "pcs", "ARTICLE", "A-" + name, "ID_CATEGORY", category);
    }

    /** Saves a document through its basket: the contragent, then for each good id its count. */
    static Integer doc(int docType, int contragent, Object... goodAndCount) {
        DataCentre.mDocType = docType;
        DataCentre.LoadGoodData();
        DataCentre.setContragent(contragent, "");
        // Sales and abolitions take their goods from mGoodOstData, and every other type takes them
        // from mGoodData.
        DataContent goods = docType == AppConstants.mcSale || docType == AppConstants.mcAbolition ? DataCentre.mGoodOstData : DataCentre.mGoodData;
        double summ = 0;
        for (int i = 0; i < goodAndCount.length; i += 2) {
            // An id that is not in the list leaves row null, and setting its fields a few lines
            // below then throws a NullPointerException.
            DataContent.DataItem row = null;
            for (DataContent.DataItem g : goods.ITEMS)
                if (g.ID.equals(goodAndCount[i])) row = DataCentre.AddGoodToBasket(g);
            DataCentre.PutInBasket(row);
            // Counts may be any Number, so int literals such as 5 work; negative counts pass
            // through too, as the inventory test uses -1.
            double count = ((Number) goodAndCount[i + 1]).doubleValue();
            row.fldData.set(5, count);
            row.fldData.set(6, count * (Double) row.fldData.get(4));
            // summ adds up each line's sum; for example, 5 Tea at 10 plus 2 Milk at 20 gives 50 +
            // 40 = 90, which is saved as both the total and the amount received.
            summ += count * (Double) row.fldData.get(4);
        }
        return DataCentre.SaveBasket(DataCentre.curBasket(), summ, summ, AppConstants.tpCash);
    }

    /** Tea (10, sold at 15) and Milk (20, sold at 30) bought: 5 and 2; then 2 Tea sold. */
    static Integer[] buyAndSell() {
        Integer tea = good("Tea", 10, 15, 0);
        Integer milk = good("Milk", 20, 30, 0);
        // The purchase totals 90; after the sale, the stock is Tea 3 and Milk 2.
        doc(AppConstants.mcPurchase, 0, tea, 5, milk, 2);
        doc(AppConstants.mcSale, 0, tea, 2);
        return new Integer[]{tea, milk};
    }

    /** Opens the report's screen from the drawer and builds the report; returns its text lines. */
    static List<String> report(MainActivity activity, int navId) {
        activity.setFragmentByIdMenu(navId);
        idle();
        // action_report builds the report and is expected to show it in DocView.
        action(activity, R.id.action_report);
        assertTrue(activity.CurrentFragment instanceof DocView);
        List<String> lines = new ArrayList<>();
        // ReportDate is static text; each line is a row of cells separated by ";", and the last
        // line is the totals row.
        for (String line : DocView.ReportDate.split("\n")) lines.add(line);
        return lines;
    }

    static String totals(List<String> lines) {
        // The last line is the totals row; an empty list throws.
        return lines.get(lines.size() - 1);
    }

    /** Builds the report shown with the parameters as they are; returns its data and totals lines. */
    static List<String> build(MainActivity activity) {
        action(activity, R.id.action_report);
        List<String> lines = new ArrayList<>();
        for (String line : DocView.ReportDate.split("\n")) lines.add(line);
        // Data rows start after the first header line beginning with "№;", so the title and period
        // lines are dropped; findFirst().get() throws if no such header exists.
        return lines.subList(lines.indexOf(lines.stream().filter(l -> l.startsWith("№;")).findFirst().get()) + 1, lines.size());
    }

    static void open(MainActivity activity, int navId) {
        activity.setFragmentByIdMenu(navId);
        idle();
    }

    static RecyclerView journal(MainActivity activity) {
        return laidOut(activity.CurrentFragment.getView().findViewById(R.id.list));
    }

    static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        // Measuring and laying out at 720 × 2000 px makes the RecyclerView bind its visible rows,
        // so findViewHolderForAdapterPosition returns holders instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /** Taps the row of that name in the pick-one list shown. */
    static void pick(MainActivity activity, String name) {
        assertTrue(activity.CurrentFragment instanceof dicSelectListFragment);
        RecyclerView list = laidOut(activity.CurrentFragment.getView());
        // Every row is checked and each match is clicked; a row below the laid-out height would
        // give a null holder here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.dic_name)).getText().toString().equals(name)) row.performClick();
        }
        idle();
    }

    /** Clicks the date field and sets the day in its picker. */
    static void pickDate(View form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        // The field's click opens a DatePickerDialog. Month numbers are zero-based as in Calendar,
        // so 0 is the first month.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static long time(int year, int month, int day, int h, int m, int s, int ms) {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of the current time, hence the separate MILLISECOND
        // set.
        c.set(year, month, day, h, m, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTimeInMillis();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.CurrentFragment.getView().findViewById(id)).getText().toString();
    }

    static String number(RecyclerView list, int position) {
        // Splits DocInfo on runs of spaces and takes the second word, which the journal tests read
        // as the document number.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.DocInfo)).getText().toString().split(" +")[1];
    }

    @Test
    public void journalListsNewestFirstFiltersSearchesAndSorts() {
        MainActivity activity = start();
        Integer[] goods = buyAndSell();
        // A third document, another purchase, makes two purchases and a sale; newest first puts
        // number 3 at the top.
        doc(AppConstants.mcPurchase, 0, goods[1], 1);
        activity.setFragmentByIdMenu(R.id.nav_Documents);
        idle();
        RecyclerView list = journal(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", number(list, 0));
        // Row 1 is the sale, and its name comes from the DocTypeName array.
        assertEquals(activity.getResources().getStringArray(R.array.DocTypeName)[2],
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.DocName)).getText().toString());

        Spinner type = activity.CurrentFragment.getView().findViewById(R.id.docs_view_list_type_doc);
        // Spinner entry 0 is all types, so type t sits at 1 + t; this filter leaves the two
        // purchases.
        type.setSelection(1 + AppConstants.mcPurchase);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        SearchView search = (SearchView) activity.MenuAction.findItem(R.id.action_search).getActionView();
        // Searching for 3 finds one purchase; document 2 is the sale, so with the purchase filter
        // still on, searching for 2 shows nothing.
        search.setQuery("3", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("2", false);
        idle();
        assertEquals("the type filter holds while searching", 0, list.getAdapter().getItemCount());
        search.setQuery("", false);
        type.setSelection(0);
        idle();

        // After sorting, the oldest document comes first; the list is taken and laid out again
        // before its rows are read.
        action(activity, R.id.action_sort);
        list = journal(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1", number(list, 0));
    }

    @Test
    public void journalDeletesTickedDocumentsWithTheirMoves() {
        MainActivity activity = start();
        Integer[] goods = buyAndSell();
        activity.setFragmentByIdMenu(R.id.nav_Documents);
        idle();
        assertFalse(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        RecyclerView list = journal(activity);
        // Ticking the select icon of the newest row, the sale, makes the delete action visible.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelect).performClick();
        idle();
        assertTrue(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        action(activity, R.id.action_delete);

        assertEquals(1, DataCentre.getTableContent(AppConstants.tidDOC, "", "").ITEMS.size());
        // Document 2 is the sale; its moves are removed with it, so Tea's stock returns to the 5
        // that were bought.
        assertEquals(0, DataCentre.getTableContent(AppConstants.tidMOVE, "", " where ID_DOC = 2").ITEMS.size());
        assertEquals(5.0, DataCentre.getGoodOST(goods[0]), 0.001);
        assertEquals(1, journal(activity).getAdapter().getItemCount());
    }

    @Test
    public void journalOpensAnInventoryAsItsList() {
        MainActivity activity = start();
        Integer[] goods = buyAndSell();
        Integer salt = good("Salt", 5, 8, 0);
        // The counts passed are differences: Tea -1 (3 in stock, 2 counted) and Salt +4 (0 in
        // stock, 4 counted). The expected rows show stock, counted and difference, with totals 3,
        // 6 and 3.
        doc(AppConstants.mcInventory, 0, goods[0], -1, salt, 4);
        activity.setFragmentByIdMenu(R.id.nav_Documents);
        idle();
        RecyclerView list = journal(activity);
        // Position 1 is the sale, which opens no view; position 0, the newest, is the inventory.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertFalse("a sale has no view", activity.CurrentFragment instanceof DocView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        assertTrue(activity.CurrentFragment instanceof DocView);
        assertTrue(DocView.Report instanceof InventoryList);
        String text = DocView.ReportDate;
        assertTrue(text, text.contains("Salt;A-Salt;pcs;0.00;4.00;4.00;"));
        assertTrue(text, text.contains("Tea;A-Tea;pcs;3.00;2.00;-1.00;"));
        assertTrue(text, text.endsWith(";Итого;;;3.00;6.00;3.00;\n"));
        // Back leaves the inventory view and returns to the journal.
        activity.onBackPressed();
        idle();
        assertTrue(activity.CurrentFragment instanceof DocsListFragment);
    }

    @Test
    public void reportParametersArePickedAndCleared() {
        MainActivity activity = start();
        Integer drinks = save(AppConstants.tidCATEGORY, "Drinks");
        Integer tea = good("Tea", 10, 15, drinks);
        Integer buyer = save(AppConstants.tidCONTRAGENT, "Ivanov");
        activity.setFragmentByIdMenu(R.id.nav_SaleList);
        idle();
        // The sale list screen is titled with the ReportTypeName entry at index 1.
        assertEquals(activity.getResources().getStringArray(R.array.ReportTypeName)[1], activity.getSupportActionBar().getTitle());
        View form = activity.CurrentFragment.getView();
        // Picking begin and end dates sets the period. Begin is the first millisecond of its day
        // and end the last millisecond of its day, so the whole last day is included; the field
        // shows the day as dd.MM.yyyy.
        pickDate(form, R.id.DateBegin, 2024, 0, 15);
        pickDate(form, R.id.DateEnd, 2024, 0, 31);
        assertEquals(time(2024, 0, 15, 0, 0, 0, 0), DataCentre.mDateBegin);
        assertEquals(time(2024, 0, 31, 23, 59, 59, 999), DataCentre.mDateEnd);
        assertEquals("15.01.2024", text(activity, R.id.DateBegin));

        form.findViewById(R.id.Category).performClick();
        idle();
        // Picking a row in the list returns to the parameters with the category's name and id
        // filled in.
        pick(activity, "Drinks");
        assertTrue(activity.CurrentFragment instanceof repParamFragment);
        assertEquals("Drinks", text(activity, R.id.Category));
        assertEquals(drinks, DataCentre.mIdCategory);
        activity.CurrentFragment.getView().findViewById(R.id.Good).performClick();
        idle();
        pick(activity, "Tea");
        // Picking a good clears the category, whose id goes back to 0.
        assertEquals("picking a good clears the category", "", text(activity, R.id.Category));
        assertEquals(tea, DataCentre.mIdGood);
        assertEquals(Integer.valueOf(0), DataCentre.mIdCategory);
        activity.CurrentFragment.getView().findViewById(R.id.Category).performClick();
        idle();
        // Leaving the category list with back picks nothing, so the good chosen earlier stays.
        activity.onBackPressed();
        idle();
        assertEquals("backing out of the list keeps the good", "Tea", text(activity, R.id.Good));
        assertEquals(tea, DataCentre.mIdGood);

        activity.CurrentFragment.getView().findViewById(R.id.Buyer).performClick();
        idle();
        pick(activity, "Ivanov");
        assertEquals("Ivanov", text(activity, R.id.Buyer));
        assertEquals(buyer, DataCentre.mIdContragents);
        // The Del buttons clear their field and reset the matching id to 0.
        activity.CurrentFragment.getView().findViewById(R.id.BuyerDel).performClick();
        activity.CurrentFragment.getView().findViewById(R.id.GoodDel).performClick();
        assertEquals("", text(activity, R.id.Buyer));
        assertEquals(Integer.valueOf(0), DataCentre.mIdContragents);
        assertEquals(Integer.valueOf(0), DataCentre.mIdGood);
    }

    @Test
    public void everyReportBuildsItsPdfEvenWithNoRowsAndBackReturns() throws Exception {
        MainActivity activity = start();
        // The five report screens, index-matched with their header resources.
        int[] navs = {R.id.nav_PurchaseList, R.id.nav_SaleList, R.id.nav_GoodOst, R.id.nav_GoodRecycler, R.id.nav_MoneyRecycler};
        int[] titles = {R.string.PurchaseListRepHeader, R.string.SaleListRepHeader, R.string.GoodOstRepHeader,
                R.string.GoodRecyclerRepHeader, R.string.MoneyRecyclerRepHeader};
        for (int i = 0; i < navs.length; i++) {
            List<String> lines = report(activity, navs[i]);
            String title = activity.getString(titles[i]);
            // Header strings contain a % format slot, so only the text before it is compared.
            assertTrue(lines.get(0), lines.get(0).startsWith(title.substring(0, title.indexOf('%'))));
            File pdf = new File(DocView.PathToUrl);
            // A PDF file begins with the %PDF signature; the first four bytes are read as
            // ISO-8859-1.
            assertEquals("%PDF", new String(java.nio.file.Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
            com.github.barteksc.pdfviewer.PDFView view = activity.CurrentFragment.getView().findViewById(R.id.pdfView);
            assertEquals(pdf, view.getFile());
            // Even with no rows, each report fits on one page.
            assertEquals(1, view.getPageCount());
        }

        buyAndSell();
        report(activity, R.id.nav_PurchaseList);
        // iText reads back the text of page 1: both goods and the purchase total of 90.00.
        com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(DocView.PathToUrl);
        String page = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(page, page.contains("Milk") && page.contains("Tea") && page.contains("90.00"));

        // The first back returns to the parameters, and the second returns to the Sale screen that
        // was showing before the report screens were opened.
        activity.onBackPressed();
        idle();
        assertTrue(activity.CurrentFragment instanceof repParamFragment);
        activity.onBackPressed();
        idle();
        assertEquals("back to the screen left for the report", activity.getString(R.string.Sale), activity.getSupportActionBar().getTitle());
    }

    static String cell(org.apache.poi.hssf.usermodel.HSSFSheet sheet, int row, int col) {
        // Throws a NullPointerException if the row or cell is absent; only string cells are read.
        return sheet.getRow(row).getCell(col).getStringCellValue();
    }

    @Test
    public void excelExportFillsTheTemplateAndSaysWhere() throws Exception {
        MainActivity activity = start();
        buyAndSell();
        report(activity, R.id.nav_SaleList);
        action(activity, R.id.action_report_export);
        String said = ShadowToast.getTextOfLatestToast();
        // The toast holds the ExportDone text, one separator character and then the path, so the
        // path starts just after that prefix.
        String path = said.substring(activity.getString(R.string.ExportDone).length() + 1);
        assertTrue(path, path.endsWith(".xls") && new File(path).isFile());

        org.apache.poi.hssf.usermodel.HSSFSheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(path)).getSheetAt(0);
        // Row 0 holds the title, row 1 the headers and row 2 onward the data. The sale of 2 Tea at
        // 15 shows as 2,00 and 30,00 with comma decimals, and the totals are in row 4.
        assertTrue(cell(sheet, 0, 0).startsWith("Список продаж с "));
        assertEquals("Количество", cell(sheet, 1, 8));
        assertEquals("1.", cell(sheet, 2, 0));
        assertEquals("Tea", cell(sheet, 2, 1));
        assertEquals("the first line of a sale has its numbers", "2,00", cell(sheet, 2, 8));
        assertEquals("30,00", cell(sheet, 2, 11));
        assertEquals("Итого", cell(sheet, 4, 1));
        assertEquals("30,00", cell(sheet, 4, 11));
    }

    @Test
    public void excelExportOfHundredsOfRows() throws Exception {
        MainActivity activity = start();
        List<Object> lines = new ArrayList<>();
        // 410 goods are each bought once in a single purchase, so the totals row lands at row 2 +
        // 410 with 410.00 in column 7.
        for (int i = 0; i < 410; i++) {
            lines.add(good("G" + i, 1, 2, 0));
            lines.add(1);
        }
        doc(AppConstants.mcPurchase, 0, lines.toArray());
        report(activity, R.id.nav_PurchaseList);
        action(activity, R.id.action_report_export);
        // The file is read from its expected path in the app's external files directory rather
        // than from the toast.
        String path = new File(activity.getExternalFilesDir(null), DocView.ReportName + ".xls").getPath();
        org.apache.poi.hssf.usermodel.HSSFSheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(path)).getSheetAt(0);
        assertEquals("the totals row follows all 410", "410.00", cell(sheet, 2 + 410, 7));
    }

    @Test
    public void shareOffersThePdfToOtherApps() throws Exception {
        MainActivity activity = start();
        buyAndSell();
        report(activity, R.id.nav_GoodOst);
        action(activity, R.id.action_share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent for the PDF.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The receiving app is given read permission on the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(DocView.ReportName, send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Querying the URI through the content resolver returns the PDF's display name and size,
        // which must match the file.
        try (android.database.Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File(DocView.PathToUrl).getName(), file.getString(file.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(DocView.PathToUrl).length(), file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
    }

    /** Trusts any server certificate for this test's SSL connections: the SMTP stand-in's is self-signed. */
    static javax.net.ssl.SSLContext trustAll() throws Exception {
        // The current default is returned so the caller can restore it in its finally block.
        javax.net.ssl.SSLContext before = javax.net.ssl.SSLContext.getDefault();
        javax.net.ssl.SSLContext all = javax.net.ssl.SSLContext.getInstance("TLS");
        // Both check methods return without throwing, which is how a trust manager accepts a
        // chain.
        all.init(null, new javax.net.ssl.TrustManager[]{new javax.net.ssl.X509TrustManager() {
            public void checkClientTrusted(java.security.cert.X509Certificate[] c, String a) { }
            public void checkServerTrusted(java.security.cert.X509Certificate[] c, String a) { }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
        }}, null);
        javax.net.ssl.SSLContext.setDefault(all);
        return before;
    }

    /** Runs the UI thread until a toast other than the given one is shown, 20 s at most. */
    static String nextToast(String shown) throws InterruptedException {
        // 400 passes of 50 ms give the 20 s limit. The loop also ends as soon as the latest toast
        // differs, and a null toast counts as different.
        for (int i = 0; i < 400 && shown.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The JDK's SSL rather than Conscrypt, whose ciphers the SMTP stand-in's server socket does not fit. */
    @Test
    @org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
    public void emailSendsTheReportThroughTheSmtpServerOfTheSettings() throws Exception {
        com.icegreen.greenmail.util.GreenMail smtp = new com.icegreen.greenmail.util.GreenMail(
                new com.icegreen.greenmail.util.ServerSetup(0, "127.0.0.1", com.icegreen.greenmail.util.ServerSetup.PROTOCOL_SMTPS).dynamicPort());
        javax.net.ssl.SSLContext ssl = trustAll();
        try {
            smtp.start();
            // Creates the account that the settings below log in to.
            smtp.setUser("shop@example.com", "shop@example.com", "secret");
            MainActivity activity = start();
            buyAndSell();
            report(activity, R.id.nav_GoodRecycler);
            action(activity, R.id.action_email);
            // With no e-mail settings stored, the action refuses at once with a toast.
            assertEquals(activity.getString(R.string.EmailNoSettings), ShadowToast.getTextOfLatestToast());

            DataCentre.settingWriteString("emailAddress", "shop@example.com");
            DataCentre.settingWriteString("emailSMTP", "127.0.0.1");
            DataCentre.settingWriteString("emailSSLPort", String.valueOf(smtp.getSmtps().getPort()));
            DataCentre.settingWriteString("emailPass", "wrong");
            action(activity, R.id.action_email);
            String sending = activity.getString(R.string.EmailSending, "shop@example.com");
            // The sending toast appears before any result, so the send runs off the UI thread, and
            // nextToast then waits for the outcome.
            assertEquals("the UI thread does not wait for the server", sending, ShadowToast.getTextOfLatestToast());
            assertTrue(nextToast(sending).startsWith(activity.getString(R.string.EmailNotSent)));
            // With the wrong password, the NotSent toast is shown and the server receives nothing.
            assertEquals(0, smtp.getReceivedMessages().length);

            DataCentre.settingWriteString("emailPass", "secret");
            action(activity, R.id.action_email);
            assertEquals(activity.getString(R.string.EmailSent, "shop@example.com"), nextToast(sending));
            javax.mail.internet.MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("shop@example.com", mail.getAllRecipients()[0].toString());
            assertEquals(DocView.ReportName, mail.getSubject());
            javax.mail.internet.MimeMultipart parts = (javax.mail.internet.MimeMultipart) mail.getContent();
            // Body part 0 holds the report text and part 1 the PDF, which must be the same size as
            // the file.
            assertTrue(parts.getBodyPart(0).getContent().toString().contains(";Итого;;;0.00;7.00;2.00;5.00;"));
            assertEquals(DocView.ReportName + ".pdf", parts.getBodyPart(1).getFileName());
            assertEquals(new File(DocView.PathToUrl).length(), parts.getBodyPart(1).getInputStream().readAllBytes().length);
        } finally {
            smtp.stop();
            javax.net.ssl.SSLContext.setDefault(ssl);
        }
    }

    @Test
    public void reportTotalsAddUpTheirColumns() {
        MainActivity activity = start();
        buyAndSell();
        // 5 Tea and 2 Milk bought make 7 units for 90.00, and 2 Tea sold at 15 make 30.00. The
        // remaining stock of Tea 3 and Milk 2 makes 5 units worth 3 × 10 + 2 × 20 = 70.00.
        assertEquals(";Итого;;;;;;7.00;;90.00;", totals(report(activity, R.id.nav_PurchaseList)));
        assertEquals(";Итого;;;;;;;2.00;;;30.00;", totals(report(activity, R.id.nav_SaleList)));
        List<String> stock = report(activity, R.id.nav_GoodOst);
        assertTrue(stock.contains("1.;Milk;A-Milk;pcs;2.00;20.00;40.00;"));
        assertEquals(";Итого;;;5.00;;70.00;", totals(stock));
        // Movement totals: 0 at the start, 7 in, 2 out and 5 at the end.
        assertEquals(";Итого;;;0.00;7.00;2.00;5.00;", totals(report(activity, R.id.nav_GoodRecycler)));
        // The purchase amount of 90 and the sale amount of 30 also appear among the money totals.
        assertEquals(";Итого;;;0.00;90.00;30.00;70.00;0.00;10.00;", totals(report(activity, R.id.nav_MoneyRecycler)));
    }

    @Test
    public void saleListShowsReturnsAndSubtractsThem() {
        MainActivity activity = start();
        Integer tea = good("Tea", 10, 15, 0);
        doc(AppConstants.mcPurchase, 0, tea, 5);
        Integer sale = doc(AppConstants.mcSale, 0, tea, 3);
        // The return basket is filled from the sale's document row, and its line is then set to 1
        // at 15.
        DataCentre.FillReturnBasket(AppConstants.mcReturnSale, DataCentre.getTableContent(AppConstants.tidDOC, "", " where _id = " + sale).ITEMS.get(0));
        DataContent.DataItem line = DataCentre.curBasket().ITEMS.get(0);
        line.fldData.set(5, 1.0);
        line.fldData.set(6, 15.0);
        Integer back = DataCentre.SaveBasket(DataCentre.curBasket(), 15, 15, AppConstants.tpCash);

        open(activity, R.id.nav_SaleList);
        List<String> lines = build(activity);
        // Expected rows: the sale (3 at 15 = 45), its return listed under it with -1, the sale's
        // own total of 2 units and 30.00, and then the grand total.
        assertTrue(lines.get(0), lines.get(0).endsWith(";3.00;15.00;;45.00;"));
        assertTrue(lines.get(1), lines.get(1).startsWith(";;;;;" + activity.getString(R.string.ReturnSale) + ";" + back + ";"));
        assertTrue(lines.get(1), lines.get(1).endsWith(";-1.00;15.00;;;"));
        assertEquals(";;;;;Итого;;;2.00;;;30.00;", lines.get(2));
        assertEquals(";Итого;;;;;;;2.00;;;30.00;", lines.get(3));
    }

    @Test
    public void reportsKeepToThePeriodAndTheFilters() {
        MainActivity activity = start();
        Integer drinks = save(AppConstants.tidCATEGORY, "Drinks");
        Integer tea = good("Tea", 10, 15, drinks);
        Integer bread = good("Bread", 2, 3, 0);
        Integer mill = save(AppConstants.tidCONTRAGENT, "Mill");
        Integer farm = save(AppConstants.tidCONTRAGENT, "Farm");
        doc(AppConstants.mcPurchase, farm, tea, 5);
        doc(AppConstants.mcPurchase, mill, bread, 10);
        doc(AppConstants.mcSale, farm, tea, 1);
        doc(AppConstants.mcSale, mill, bread, 4);

        open(activity, R.id.nav_PurchaseList);
        // Filters are set directly on DataCentre between opening a screen and building its report.
        // Mill's purchase is Bread only, giving one data row plus the totals.
        DataCentre.mIdContragents = mill;
        List<String> lines = build(activity);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("1.;Bread;A-Bread;Mill;"));
        open(activity, R.id.nav_SaleList);
        DataCentre.mIdContragents = farm;
        // Farm's sale is 1 Tea at 15.
        assertEquals(";Итого;;;;;;;1.00;;;15.00;", totals(build(activity)));
        open(activity, R.id.nav_GoodOst);
        DataCentre.mIdCategory = drinks;
        // Drinks holds only Tea: 5 bought minus 1 sold leaves 4, worth 4 × 10 = 40.
        assertEquals(";Итого;;;4.00;;40.00;", totals(build(activity)));
        open(activity, R.id.nav_GoodRecycler);
        DataCentre.mIdGood = bread;
        lines = build(activity);
        assertEquals(2, lines.size());
        // The Bread row: 0 at the start, 10 in, 4 out and 6 left.
        assertEquals("1.;Bread;A-Bread;pcs;0.00;10.00;4.00;6.00;", lines.get(0));

        // Moving the period back by one day (86 400 000 ms) places it before every document, so
        // each report keeps only its totals line.
        long day = 86400000L;
        DataCentre.mDateBegin -= day;
        DataCentre.mDateEnd -= day;
        open(activity, R.id.nav_MoneyRecycler);
        assertEquals("no document the day before", 1, build(activity).size());
        open(activity, R.id.nav_GoodOst);
        assertEquals("no stock at the end of the day before", 1, build(activity).size());
    }

    @Test
    public void documentViewShowsEveryPageOfThePdf() throws Exception {
        MainActivity activity = start();
        // A ten-page PDF is written with iText, with one paragraph and a page break for each page.
        File file = new File(activity.getFilesDir(), "ten.pdf");
        com.itextpdf.text.Document pdf = new com.itextpdf.text.Document();
        com.itextpdf.text.pdf.PdfWriter.getInstance(pdf, new java.io.FileOutputStream(file));
        pdf.open();
        for (int i = 1; i <= 10; i++) {
            pdf.add(new com.itextpdf.text.Paragraph("Page " + i));
            pdf.newPage();
        }
        pdf.close();
        // DocView.newInstance takes any file path, and the viewer is expected to load all ten
        // pages.
        activity.setFragmentIsCurrent(DocView.newInstance(file.getPath()));
        idle();
        com.github.barteksc.pdfviewer.PDFView view = activity.CurrentFragment.getView().findViewById(R.id.pdfView);
        assertEquals(10, view.getPageCount());
    }
}
