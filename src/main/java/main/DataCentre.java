package main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.Billing.BillingInterface;
import main.DB.DataInterface;
import main.DB.SQLite.SQLData;
import main.KKT.iKKM.kktIKKM;
import main.KKT.kktInterface;
import main.Library.AnyOrientationCaptureActivity;
import main.Library.DataContent;
import main.Library.AppConstants;
import main.Scales.ShtrihM.scalesShtrihM;
import main.Scales.scalesInterface;

//Общие данные приложения: база, настройки, текущий пользователь, корзины документов и устройства
public class DataCentre {

    public static Activity mActivity = null;
    static DataInterface mData = null;
    static Context mDataContext = null;
    static SharedPreferences mSettings = null;
    static BillingInterface mBilling = null;
    static kktInterface mKKT = null;
    static scalesInterface mScales = null;

    public static String HolderImagePath = "";
    public static Picasso picasso = null;
    public static boolean isTabletMode = false;

    //текущий пользователь
    public static Integer mUserId = AppConstants.AdminCode;
    public static String mUserName = "";
    static String mUserPermission = "";
    static String mUserActionDenied = "";

    //корзины по типам документов
    public static Integer mDocType = AppConstants.mcSale;
    static DataContent[] mBaskets = new DataContent[AppConstants.mDocTypeCount];
    static Integer[] mContragents = new Integer[AppConstants.mDocTypeCount];
    public static String[] mContragentsName = new String[AppConstants.mDocTypeCount];
    static Integer[] mDocSale = new Integer[AppConstants.mDocTypeCount];
    public static Double mSummBasket = 0.0;
    public static DataContent mCategoryData = null;
    public static DataContent mGoodData = null;
    public static DataContent mGoodOstData = null;
    public static int currPageGoodSelect = 0;

    public static String mCurrencySymbol = "";
    public static String mTypePaymentDefault = "";
    public static Integer mTypeScales = R.string.ScalesNo;

    //параметры отчётов
    public static long mDateBegin = 0;
    public static long mDateEnd = 0;
    public static Integer mIdGood = 0;
    public static Integer mIdCategory = 0;
    public static Integer mIdContragents = 0;
    public static Integer mIdReport = 0;
    public static String mNameGood = "";
    public static String mNameCategory = "";
    public static String mNameContragent = "";
    public static Double mGoodPriceSale = 0.0;

    /**
     * Opens the database once and reads the settings; called by FrontActivity before its first
     * screen.
     */
    public static void Init(Activity activity) {
        mActivity = activity;
        if (mData == null || mDataContext != activity.getApplicationContext()) {
            mDataContext = activity.getApplicationContext();
            mData = new SQLData(mDataContext);
        }
        mSettings = PreferenceManager.getDefaultSharedPreferences(activity);
        HolderImagePath = activity.getFilesDir().getPath();
        if (picasso == null) picasso = new Picasso.Builder(activity.getApplicationContext()).build();
        isTabletMode = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        mUserId = AppConstants.AdminCode;
        mUserName = settingRead(AppConstants.LastUserName).toString();
        mUserPermission = "";
        mUserActionDenied = "";
        ApplySettings();
        mDateBegin = dayStart(System.currentTimeMillis());
        mDateEnd = mDateBegin + 86399999L;
    }

    /**
     * Takes up what the settings decide: currency, default payment, fiscal register and scales;
     * the baskets start empty.
     */
    static void ApplySettings() {
        mCurrencySymbol = settingRead("CurrencySales").toString();
        mTypePaymentDefault = settingRead("TypePaymentDefault").toString();
        setTypeKKT(settingRead("SelectKKT").toString());
        setTypeScales(settingRead("SelectScales").toString());
        for (int i = 0; i < AppConstants.mDocTypeCount; i++) ClearBasket(i);
    }

    static long dayStart(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    //----------------------------------------------------------------- настройки
    static final List<String> docRegKeys = Arrays.asList(AppConstants.DocTypeListS);

    public static Object settingRead(String key) {
        int i = docRegKeys.indexOf(key);
        if (i >= 0) return mSettings.getBoolean(key, AppConstants.DocTypeListDef[i]);
        String def = "";
        if (key.equals("CurrencySales")) def = mActivity.getString(R.string.CurrencyDefault);
        else if (key.equals("TypePaymentDefault")) def = mActivity.getResources().getStringArray(R.array.TypePaymentDefaulList)[0];
        else if (key.equals("SelectKKT")) def = mActivity.getString(getKKTNo());
        else if (key.equals("SelectScales")) def = mActivity.getString(getScalesNo());
        else if (key.equals("NUMBER_SHIFT")) def = "1";
        else if (key.equals("ImportExportCharSeparator")) def = ";";
        Object v = mSettings.getAll().get(key);
        return v == null ? def : v;
    }

    public static void settingWriteString(String key, String value) {
        mSettings.edit().putString(key, value).commit();
    }

    public static void settingWriteBoolean(String key, Boolean value) {
        mSettings.edit().putBoolean(key, value).commit();
    }

    //----------------------------------------------------------------- пользователи
    /**
     * True while logging in is required: some user has a password.
     */
    public static boolean isUserLogin() {
        for (DataContent.DataItem item : mData.getTableContent(AppConstants.tidUSER, "", "").ITEMS)
            if (!item.fldData.get(2).toString().isEmpty()) return true;
        return false;
    }

    public static List<String> LoginCheck(String name, String password) {
        List<String> user = mData.LoginCheck(name, password);
        if (user == null) {
            Toast.makeText(mActivity, R.string.LoginFailed, Toast.LENGTH_LONG).show();
            return null;
        }
        mUserId = Integer.valueOf(user.get(0));
        mUserName = user.get(1);
        mUserPermission = user.get(3) == null ? "" : user.get(3);
        mUserActionDenied = user.get(4) == null ? "" : user.get(4);
        settingWriteString(AppConstants.LastUserName, mUserName);
        ((FrontActivity) mActivity).setMenuByDefault("");
        return user;
    }

    public static Map<Integer, Boolean> PermisionMenuToMap() {
        return PermisionMenuToMap(mUserPermission);
    }

    public static Map<Integer, Boolean> PermisionMenuToMap(String permission) {
        Map<Integer, Boolean> map = new HashMap<>();
        if (permission == null || permission.isEmpty()) return map;
        for (String pair : permission.split(",")) {
            String[] p = pair.split(":");
            if (p.length == 2) map.put(Integer.valueOf(p[0].trim()), Boolean.valueOf(p[1].trim()));
        }
        return map;
    }

    public static boolean isAvailabilityAction(String key) {
        return !Arrays.asList(mUserActionDenied.split(",")).contains(key);
    }

    //----------------------------------------------------------------- данные
    public static DataContent getTableContent(Integer tableIndex, String addSelect, String order) {
        return mData.getTableContent(tableIndex, addSelect, order);
    }

    public static String getObjectAddSelect(Integer tableIndex) { return mData.getObjectAddSelect(tableIndex); }

    public static String getOrderString(Integer tableIndex) { return mData.getOrderString(tableIndex); }

    public static String getObjectName(Integer tableIndex) { return mData.getObjectName(tableIndex); }

    public static String getReturnDocWhere(Integer docType) { return mData.getReturnDocWhere(docType); }

    public static String[] getFields(Integer tableIndex) { return mData.getFields(tableIndex); }

    public static String[] getFieldsType(Integer tableIndex) { return mData.getFieldsType(tableIndex); }

    public static Double getGoodOST(Integer goodId) { return mData.getGoodOST(goodId); }

    public static List<List<Object>> getCategoryListWith(String name) { return mData.getCategoryListWith(name); }

    public static String ReCalcForCategory(Integer categoryId, Double markup) { return mData.ReCalcForCategory(categoryId, markup); }

    public static String SaveDateToDisk(DataContent dataContent, android.os.Bundle bundle, Integer tableIndex) {
        return mData.SaveDateToDisk(dataContent, bundle, tableIndex);
    }

    public static Boolean UserDelete(List ids) { return mData.UserDelete(ids); }

    public static Boolean GoodDelete(List ids) { return mData.GoodDelete(ids); }

    public static Boolean CategoryDelete(List ids) { return mData.CategoryDelete(ids); }

    public static Boolean ContragentDelete(List ids) { return mData.ContragentDelete(ids); }

    public static Boolean DocumentDelete(List ids) { return mData.DocumentDelete(ids); }

    public static DataContent.DataItem searchForBarCode(String code, Integer tableIndex) {
        return mData.searchForBarCode(code, tableIndex);
    }

    /**
     * Reloads the goods lists the document screens choose from.
     */
    public static void LoadGoodData() {
        mGoodData = mData.getTableContent(AppConstants.tidGOOD, mData.getObjectAddSelect(AppConstants.tidGOOD), mData.getOrderString(AppConstants.tidGOOD));
        mGoodOstData = mData.getTableContent(AppConstants.tidGOOD_OST, "", " WHERE OST > 0" + mData.getOrderString(AppConstants.tidGOOD));
        mCategoryData = mData.getTableContent(AppConstants.tidCATEGORY, "", mData.getOrderString(AppConstants.tidCATEGORY));
    }

    //----------------------------------------------------------------- выгрузка и загрузка
    static String prefFile() {
        return mActivity.getApplicationInfo().dataDir + "/shared_prefs/" + mActivity.getPackageName() + "_preferences.xml";
    }

    /**
     * Writes the data archive into the folder and keeps its path under "ExportPath"; returns the
     * error text, "" when done.
     */
    public static String ExportData(String folder) {
        String file = folder + "/MbCashStore_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".zip";
        String error = mData.ExportData(mActivity, file, prefFile(), HolderImagePath);
        if (!error.isEmpty()) return error;
        settingWriteString("ExportPath", file);
        return "";
    }

    /**
     * Replaces the data and the settings with the archive's; while unpaid the goods are capped at
     * the free limit. A file that is not a data archive (a folder, an unreadable file, an archive
     * with no table) is refused and the data stay. Returns the error text, "" when done.
     */
    public static String ImportData(String file) {
        if (!isDataArchive(file)) return mActivity.getString(R.string.ImportNotArchive) + " " + file;
        String error = mData.ImportData(mActivity, file, prefFile(), HolderImagePath,
                biIsSubscribe() ? AppConstants.noLimit : main.Billing.BillingConst.getLimitGoods());
        // the settings file was replaced on disk: read it again and apply what DataCentre keeps
        mSettings = mActivity.getSharedPreferences(mActivity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        ApplySettings();
        settingWriteString("ImportFile", file);
        LoadGoodData();
        return error;
    }

    static boolean isDataArchive(String file) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            for (Integer table : mData.getExportImportListTable())
                if (zip.getEntry(mData.getObjectName(table) + ".CSV") != null) return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    //----------------------------------------------------------------- отчёты
    public static List<List<Object>> repGoodOstData() { return mData.repGoodOstData(mDateEnd, mIdGood, mIdCategory, mIdContragents); }

    public static List<List<Object>> repPurchaseData() { return mData.repPurchaseData(mDateBegin, mDateEnd, mIdGood, mIdCategory, mIdContragents); }

    public static List<List<Object>> repGoodRecycleData() { return mData.repGoodRecycleData(mDateBegin, mDateEnd, mIdGood, mIdCategory); }

    public static List<List<Object>> repMoneyRecycleData() { return mData.repMoneyRecycleData(mDateBegin, mDateEnd, mIdGood, mIdCategory); }

    public static List<List<Object>> repSaleData() { return mData.repSaleData(mDateBegin, mDateEnd, mIdGood, mIdCategory, mIdContragents); }

    /**
     * A good with no stock move before the inventory has a NULL stock before it, which comes as "";
     * the report needs numbers there: 0, and the counted stock is then the difference.
     */
    public static List<List<Object>> repInventoryData(Integer docId) {
        List<List<Object>> rows = mData.repInventoryData(docId);
        for (List<Object> row : rows)
            if ("".equals(row.get(3))) {
                row.set(3, 0.0);
                row.set(4, row.get(5));
            }
        return rows;
    }

    //----------------------------------------------------------------- корзина документа
    public static DataContent curBasket() { return mBaskets[mDocType]; }

    public static Integer curContragent() { return mContragents[mDocType]; }

    public static void setContragent(Integer id, String name) {
        mContragents[mDocType] = id;
        mContragentsName[mDocType] = name;
    }

    static void ClearBasket(int docType) {
        mBaskets[docType] = new DataContent();
        mContragents[docType] = 0;
        mContragentsName[docType] = "";
        mDocSale[docType] = 0;
    }

    /**
     * The basket row of a good (table GOOD or GOOD_OST) for the current document: the line already
     * in the basket, or a new one that PutInBasket adds once its edit is confirmed.
     */
    public static DataContent.DataItem AddGoodToBasket(DataContent.DataItem good) {
        DataContent basket = curBasket();
        int lastId = 0;
        for (DataContent.DataItem row : basket.ITEMS) {
            if (row.fldData.get(2).equals(good.ID)) return row;
            lastId = Math.max(lastId, row.ID);
        }
        Double price = (Double) good.fldData.get(3);
        Double selling = (Double) good.fldData.get(10);
        Double priceLine = mDocType == AppConstants.mcSale && selling > 0 ? selling : price;
        boolean marking = mDocType == AppConstants.mcSale && "1".equals(good.fldData.get(mDocType == AppConstants.mcPurchase || mDocType == AppConstants.mcInventory ? 11 : 12).toString());
        List<Object> row = NewBasketRow().fldData;
        row.set(0, lastId + 1);
        row.set(1, 0);
        row.set(2, good.ID);
        row.set(3, price);
        row.set(4, priceLine);
        row.set(5, mDocType == AppConstants.mcInventory ? 0.0 : 1.0);
        row.set(6, mDocType == AppConstants.mcInventory ? 0.0 : priceLine);
        row.set(7, "");
        row.set(8, good.fldData.get(1));
        row.set(9, good.fldData.get(7));
        row.set(10, good.fldData.get(1));
        row.set(11, "");
        row.set(12, selling);
        row.set(13, 0.0);
        row.set(14, 0);
        row.set(15, mData.getGoodOST(good.ID));
        row.set(16, marking);
        row.set(17, new ArrayList<String>());
        return new DataContent.DataItem(row, AppConstants.stateNew);
    }

    /**
     * Adds an edited row to the current basket unless it is there already.
     */
    public static void PutInBasket(DataContent.DataItem row) {
        DataContent basket = curBasket();
        if (basket.ITEMS.contains(row)) return;
        basket.ITEMS.add(row);
        basket.ITEM_MAP.put(row.ID, row);
    }

    /**
     * A basket row with every slot set, for a line with no good (the free-price sale).
     */
    public static DataContent.DataItem NewBasketRow() {
        List<Object> row = new ArrayList<>(Arrays.asList(0, 0, 0, 0.0, 0.0, 1.0, 0.0, "", "", "", "", "", 0.0, 0.0, 0, 0.0, false));
        row.add(new ArrayList<String>());
        return new DataContent.DataItem(row, AppConstants.stateNew);
    }

    /**
     * Fills the current return basket with what is left to return of the chosen document.
     */
    public static void FillReturnBasket(Integer docType, DataContent.DataItem doc) {
        mDocType = docType;
        ClearBasket(docType);
        mDocSale[docType] = doc.ID;
        Object contragent = doc.fldData.get(20);
        mContragents[docType] = contragent instanceof Integer ? (Integer) contragent : 0;
        for (Object o : mData.getReturnDocList(docType, doc.ID)) {
            List<Object> row = new ArrayList<>((List<Object>) o);
            row.set(0, mBaskets[docType].ITEMS.size() + 1);
            row.set(6, 0.0);
            mBaskets[docType].addItem(row, AppConstants.stateNew);
        }
    }

    /**
     * Saves the current basket as a document (DOC, its DOC_LIST lines, the stock moves and the
     * marking codes) in one transaction, registers it on the fiscal register when its switch is on,
     * and empties the basket. Returns the new document id.
     */
    public static Integer SaveBasket(DataContent basket, double summ, double recieved, Integer typePayment) {
        Integer docType = mDocType;
        Integer docId = mData.getMaxBasketId().get("MaxIdDoc");
        Map<String, String> ext = new HashMap<>();
        for (String key : AppConstants.orgDocData) ext.put(key, settingRead(key).toString());
        for (String key : AppConstants.shiftDocData) ext.put(key, settingRead(key).toString());
        mData.BeginTransaction();
        try {
            mData.SaveDoc(summ, recieved, typePayment, mDocSale[docType], ext, docId, docType, mUserId, mContragents[docType]);
            for (DataContent.DataItem item : basket.ITEMS) {
                List<Object> r = item.fldData;
                Double count = (Double) r.get(5);
                if (count == 0 && docType != AppConstants.mcInventory) continue;
                Map<String, Object> line = new HashMap<>();
                line.put("ID_DOC", docId);
                line.put("GOOD_NAME", r.get(10));
                line.put("PRICE", r.get(3));
                line.put("PRICE_SALE", r.get(4));
                line.put("AMOUNT", count);
                line.put("SUMM", r.get(6));
                line.put("UNIT", r.get(9));
                line.put("ID_GOOD", r.get(2));
                line.put("DISCOUNT", r.get(13));
                line.put("DISCOUNT_TYPE", r.get(14));
                line.put("IS_MARKING_CODE", r.size() > 16 && Boolean.TRUE.equals(r.get(16)) ? 1 : 0);
                mData.DataSave(line, AppConstants.tidDOC_LIST);
                Integer goodId = (Integer) r.get(2);
                if (goodId > 0) {
                    // the line's price (a sale's before its discount, which DOC_LIST keeps); write-off,
                    // inventory and return to the supplier at the purchase price
                    Double price = (Double) r.get(docType == AppConstants.mcPurchase || docType == AppConstants.mcSale || docType == AppConstants.mcReturnSale ? 4 : 3);
                    mData.SaveMoveStorage(docType, docId, goodId, docType == AppConstants.mcInventory ? count : Math.abs(count), price, mDocSale[docType]);
                    if (r.size() > 17 && !((List) r.get(17)).isEmpty())
                        mData.SaveMarkingCode(docId, goodId, (ArrayList<String>) r.get(17));
                }
            }
            if (docType == AppConstants.mcPurchase) mData.GoodPriceUpdate(docId);
        } finally {
            mData.CommitTransaction();
        }
        if (basket == mBaskets[docType]) ClearBasket(docType);
        LoadGoodData();
        RegisterDocKKT(docId, docType);
        return docId;
    }

    //----------------------------------------------------------------- ККТ
    public static int getKKTNo() { return R.string.KKTNo; }

    public static void setTypeKKT(String type) {
        mKKT = mActivity.getString(R.string.KKTiKKM).equals(type) ? new kktIKKM(mActivity) : null;
        if (mKKT != null) mKKT.setSetting(settingRead("KKTSetting").toString());
    }

    public static void ShowSettingKKT(Activity activity, android.app.Fragment fragment) {
        if (mKKT != null) mKKT.ShowSetting(activity, fragment);
    }

    public static void ShowSettingIKKM(Context context) {
        ((FrontActivity) mActivity).JumpOnResume((Activity) context, AppConstants.flDoIKKMSetting);
    }

    public static String getSettingKKT() { return mKKT == null ? "" : mKKT.getSetting(); }

    public static void SaveSettingKKT() {
        if (mKKT != null) settingWriteString("KKTSetting", mKKT.getSetting());
    }

    public static void SaveSettingKKT(String setting) {
        if (mKKT != null) mKKT.setSetting(setting);
        SaveSettingKKT();
    }

    /**
     * Sends a saved document to the fiscal register off the UI thread when its type's switch is on;
     * the fiscal data that comes back is written to the document, an error is shown.
     */
    static void RegisterDocKKT(Integer docId, Integer docType) {
        if (mKKT == null || !(Boolean) settingRead(AppConstants.DocTypeListS[docType])) return;
        kktInterface kkt = mKKT;
        Map<String, Object> doc = mData.getObjectData(AppConstants.tidDOC, docId, null, "");
        List<Map<String, Object>> goods = mData.getListTable(AppConstants.tidDOC_LIST, -1, "ID_DOC = " + docId);
        for (Map<String, Object> good : goods) {
            ArrayList<String> marks = new ArrayList<>();
            for (Map<String, Object> m : mData.getListTable(AppConstants.tidMARKING_CODE, -1, "ID_DOC = " + docId + " and ID_GOOD = " + good.get("ID_GOOD")))
                marks.add(m.get("MARKING_CODE").toString());
            good.put("MARKING_CODE", marks);
        }
        Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> kkt.DocPayRegisterKKT(docId, doc, goods,
                (idDoc, fields, error) -> ui.post(() -> {
                    SaveSettingKKT(); // a registered cheque turns the web-api key over, even when its data is not read
                    if (fields != null && (error == null || error.isEmpty())) {
                        mData.DocFiscalDataUpdate(idDoc, fields);
                    } else MessageShow(mActivity.getString(R.string.KKTError) + " " + error);
                }),
                msg -> ui.post(() -> MessageShow(msg)))).start();
    }

    /**
     * Closes the shift: with a fiscal register through its Z-report, else by moving the shift
     * number on.
     */
    public static void ChangeShift() {
        if (mKKT == null) {
            settingWriteString("NUMBER_SHIFT", String.valueOf(Integer.parseInt("0" + settingRead("NUMBER_SHIFT").toString().replaceAll("[^0-9]", "")) + 1));
            MessageShow(mActivity.getString(R.string.ShiftOpened) + " " + settingRead("NUMBER_SHIFT"));
            return;
        }
        kktInterface kkt = mKKT;
        Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> kkt.ReportZ(msg -> ui.post(() ->
                MessageShow(msg == null || msg.isEmpty() ? mActivity.getString(R.string.ShiftClosed) : msg)))).start();
    }

    static void MessageShow(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    //----------------------------------------------------------------- весы
    public static int getScalesNo() { return R.string.ScalesNo; }

    /**
     * Keeps the chosen entry as its string resource id, the form getScalesNo() is compared in.
     */
    public static void setTypeScales(String type) {
        mTypeScales = mActivity.getString(R.string.ScalesShtrihM).equals(type) ? R.string.ScalesShtrihM : R.string.ScalesNo;
        mScales = mTypeScales.equals(R.string.ScalesShtrihM) ? new scalesShtrihM(mActivity) : null;
        if (mScales != null) mScales.setSetting(settingRead("ScalesSetting").toString());
    }

    public static void ShowSettingScales(Activity activity, android.app.Fragment fragment) {
        if (mScales != null) mScales.ShowSetting(activity, fragment);
    }

    public static void ShowSettingShtrihM(Context context) {
        ((FrontActivity) mActivity).JumpOnResume((Activity) context, AppConstants.flDoScalesShtimhMSetting);
    }

    public static String getSettingScales() { return mScales == null ? "" : mScales.getSetting(); }

    public static void SaveSettingScales(String setting) {
        if (mScales != null) mScales.setSetting(setting);
        settingWriteString("ScalesSetting", setting);
    }

    public static void getWeight(scalesInterface.onWeigth onWeigth) {
        if (mScales != null) mScales.getWeight(onWeigth, DataCentre::MessageShow);
    }

    //----------------------------------------------------------------- прочее
    public static void StartScanCode(String prompt) {
        IntentIntegrator integrator = new IntentIntegrator(mActivity);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setPrompt(prompt);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    public static void showVirtualKeyboard(Context context, View view) {
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean biIsSubscribe() { return mBilling != null && mBilling.getIsSubscribe(); }

    public static boolean isBiInitialized() { return mBilling != null && mBilling.getIsInitialized(); }

    public static Object getListSkuDetails() { return mBilling == null ? null : mBilling.getListSkuDetails(); }
}
