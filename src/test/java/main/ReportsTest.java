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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.Dictionary.dicSelectListFragment;
import main.DocView.DocView;
import main.DocView.DocsListFragment;
import main.Library.DataContent;
import main.Library.u421onts;
import main.Reports.InventoryList;
import main.Reports.repParamFragment;

/** The documents journal, the report screens and the reports' PDF, Excel, share and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void action(MainActivity activity, int id) {
        activity.onOptionsItemSelected(activity.MenuAction.findItem(id));
        idle();
    }

    static Integer save(int table, String name, Object... fieldsAndValues) {
        Bundle b = new Bundle();
        b.putString("STATE", "NEW");
        b.putString("NAME", name);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            Object v = fieldsAndValues[i + 1];
            if (v instanceof Double) b.putDouble((String) fieldsAndValues[i], (Double) v);
            else if (v instanceof Integer) b.putInt((String) fieldsAndValues[i], (Integer) v);
            else b.putString((String) fieldsAndValues[i], (String) v);
        }
        DataCentre.SaveDateToDisk(null, b, table);
        List<DataContent.DataItem> items = DataCentre.getTableContent(table, "", "").ITEMS;
        return items.get(items.size() - 1).ID;
    }

    static Integer good(String name, double price, double selling, int category) {
        return save(u421onts.tidGOOD, name, "NAME_SHORT", name, "PRICE", price, "SELLING_PRICE", selling,
                "UNIT", "pcs", "ARTICLE", "A-" + name, "ID_CATEGORY", category);
    }

    /** Saves a document through its basket: the contragent, then for each good id its count. */
    static Integer doc(int docType, int contragent, Object... goodAndCount) {
        DataCentre.mDocType = docType;
        DataCentre.LoadGoodData();
        DataCentre.setContragent(contragent, "");
        DataContent goods = docType == u421onts.mcSale || docType == u421onts.mcAbolition ? DataCentre.mGoodOstData : DataCentre.mGoodData;
        double summ = 0;
        for (int i = 0; i < goodAndCount.length; i += 2) {
            DataContent.DataItem row = null;
            for (DataContent.DataItem g : goods.ITEMS)
                if (g.ID.equals(goodAndCount[i])) row = DataCentre.AddGoodToBasket(g);
            double count = ((Number) goodAndCount[i + 1]).doubleValue();
            row.fldData.set(5, count);
            row.fldData.set(6, count * (Double) row.fldData.get(4));
            summ += count * (Double) row.fldData.get(4);
        }
        return DataCentre.SaveBasket(DataCentre.curBasket(), summ, summ, u421onts.tpCash);
    }

    /** Tea (10, sold at 15) and Milk (20, sold at 30) bought: 5 and 2; then 2 Tea sold. */
    static Integer[] buyAndSell() {
        Integer tea = good("Tea", 10, 15, 0);
        Integer milk = good("Milk", 20, 30, 0);
        doc(u421onts.mcPurchase, 0, tea, 5, milk, 2);
        doc(u421onts.mcSale, 0, tea, 2);
        return new Integer[]{tea, milk};
    }

    /** Opens the report's screen from the drawer and builds the report; returns its text lines. */
    static List<String> report(MainActivity activity, int navId) {
        activity.setFragmentByIdMenu(navId);
        idle();
        action(activity, R.id.action_report);
        assertTrue(activity.CurrentFragment instanceof DocView);
        List<String> lines = new ArrayList<>();
        for (String line : DocView.ReportDate.split("\n")) lines.add(line);
        return lines;
    }

    static String totals(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    static RecyclerView journal(MainActivity activity) {
        RecyclerView list = activity.CurrentFragment.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    static String number(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.DocInfo)).getText().toString().split(" +")[1];
    }

    @Test
    public void journalListsNewestFirstFiltersSearchesAndSorts() {
        MainActivity activity = start();
        Integer[] goods = buyAndSell();
        doc(u421onts.mcPurchase, 0, goods[1], 1);
        activity.setFragmentByIdMenu(R.id.nav_Documents);
        idle();
        RecyclerView list = journal(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", number(list, 0));
        assertEquals(activity.getResources().getStringArray(R.array.DocTypeName)[2],
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.DocName)).getText().toString());

        Spinner type = activity.CurrentFragment.getView().findViewById(R.id.docs_view_list_type_doc);
        type.setSelection(1 + u421onts.mcPurchase);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        SearchView search = (SearchView) activity.MenuAction.findItem(R.id.action_search).getActionView();
        search.setQuery("1", false);
        idle();
        assertEquals("the type filter holds while searching", 1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        type.setSelection(0);
        idle();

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
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelect).performClick();
        idle();
        assertTrue(activity.MenuAction.findItem(R.id.action_delete).isVisible());
        action(activity, R.id.action_delete);

        assertEquals(1, DataCentre.getTableContent(u421onts.tidDOC, "", "").ITEMS.size());
        assertEquals(0, DataCentre.getTableContent(u421onts.tidMOVE, "", " where ID_DOC = 2").ITEMS.size());
        assertEquals(5.0, DataCentre.getGoodOST(goods[0]), 0.001);
        assertEquals(1, journal(activity).getAdapter().getItemCount());
    }

    @Test
    public void journalOpensAnInventoryAsItsList() {
        MainActivity activity = start();
        Integer[] goods = buyAndSell();
        Integer salt = good("Salt", 5, 8, 0);
        doc(u421onts.mcInventory, 0, goods[0], -1, salt, 4);
        activity.setFragmentByIdMenu(R.id.nav_Documents);
        idle();
        RecyclerView list = journal(activity);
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
        activity.onBackPressed();
        idle();
        assertTrue(activity.CurrentFragment instanceof DocsListFragment);
    }
}
