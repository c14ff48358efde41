/*
 * Builds two public static lookup tables when the class loads: an ordered map from label string
 * ids to navigation item ids, and a list of denied-action strings. Neither field is final, so
 * other code can change both at run time.
 */
package main.Library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import main.R;

public final class AppConstantsProf {
    /**
     * LinkedHashMap keeps the order of the put calls below, so iterating it yields the menu labels
     * in that order. Putting an existing key again would replace its item id but keep its first
     * position.
     */
    public static Map<Integer, Integer> UserPermissionMenu = new LinkedHashMap<>();
    /**
     * Starts with the single entry added in the static block below.
     */
    public static List<String> UserPermissionActionDenied = new ArrayList<>();
    static {
        UserPermissionMenu.put(R.string.Purchase, R.id.nav_Purchase);
        UserPermissionMenu.put(R.string.Sale, R.id.nav_Sale);
        UserPermissionMenu.put(R.string.Abolition, R.id.nav_Abolition);
        UserPermissionMenu.put(R.string.Inventory, R.id.nav_Inventory);
        UserPermissionMenu.put(R.string.ReturnSale, R.id.nav_ReturnSale);
        UserPermissionMenu.put(R.string.ReturnPurchase, R.id.nav_ReturnPurchase);
        UserPermissionMenu.put(R.string.Documents, R.id.nav_Documents);
        UserPermissionMenu.put(R.string.Categorys, R.id.nav_Category);
        UserPermissionMenu.put(R.string.Goods, R.id.nav_Goods);
        UserPermissionMenu.put(R.string.Contragent, R.id.nav_Contragent);
        UserPermissionMenu.put(R.string.PurchaseList, R.id.nav_PurchaseList);
        UserPermissionMenu.put(R.string.SaleList, R.id.nav_SaleList);
        UserPermissionMenu.put(R.string.GoodOst, R.id.nav_GoodOst);
        UserPermissionMenu.put(R.string.GoodRecycler, R.id.nav_GoodRecycler);
        UserPermissionMenu.put(R.string.MoneyRecycler, R.id.nav_MoneyRecycler);
        UserPermissionMenu.put(R.string.Shift, R.id.nav_Shift);
        UserPermissionMenu.put(R.string.title_activity_settings, R.id.nav_Settings);
        UserPermissionMenu.put(R.string.Users, R.id.nav_User);
        // Each denied action is one colon-joined string: "DocsList", the nav_PurchaseList id, then the
        // string ids of its group and action labels (Documents, PurchaseList; their ids are pinned in
        // res/values/public.xml); entries are compared as whole strings.
        UserPermissionActionDenied.add("DocsList:" + R.id.nav_PurchaseList + ":" + R.string.Documents + ":" + R.string.PurchaseList);
    }
}
