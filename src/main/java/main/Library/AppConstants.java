/*
 * Collects the app-wide constants and a few static helpers. Integer codes name tables, request
 * codes, document types and fragment actions; string tags name fragments; string arrays list
 * document field keys; and the act* values map menu items to generated resource ids. The helpers
 * round numbers, work out a per-position discount, copy a file, sort the selected items of a
 * DataContent, and strip the import/export separator from edit-text input. Several fields
 * (AdminCode, AdminName, LastUserName, HelpPath and the three formatters) are static and not
 * final, so they are shared by every caller and can be reassigned from anywhere.
 */
package main.Library;

import android.Manifest;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import main.R;

public final class AppConstants {
    //константы для вызова функций
    public static final int tidCATEGORY =0;
    /**
     * The tid codes run consecutively, from tidCATEGORY at 0 up to tidMARKING_CODE at 10, so no
     * two of them share a value.
     */
    public static final int tidGOOD =1;
    public static final int tidDOC_LIST =2;
    public static final int tidDOC =3;
    public static final int tidDOC_LIST_A =4;
    public static final int tidCONTRAGENT =5;
    public static final int tidUSER =6;
    public static final int tidMOVE =7;
    public static final int tidGOOD_OST =8;
    public static final int tidDOC_OST =9;
    public static final int tidMARKING_CODE =10;

    //константы для диалогов
    public static final int GALLERY_REQUEST = 1;
    /**
     * CAMERA_RESULT (0) and GALLERY_REQUEST (1) differ, so a result handler can tell which request
     * it is answering.
     */
    public static final int CAMERA_RESULT = 0;
    public static final int PicWitdth = 640;
    public static final int PicHeight = 480;
    /**
     * The temporary file name ends in the imgFileExt extension.
     */
    public static final String imgFileExt = "dbim";
    public static final String tempFileName = "tmp.dbim";
    /**
     * The rc codes form their own set, 0 to 4; they reuse numbers from other constant sets and are
     * only unique among themselves.
     */
    public static final int rcPurchaseList =0;
    public static final int rcSaleList =1;
    public static final int rcGoodOst =2;
    public static final int rcGoodRecycler =3;
    public static final int rcMoneyRecycler =4;

    //константы для действий фрагментов
    public static final int  RESULT_OK = -1;
    /**
     * RESULT_OK above holds -1, the same value as Android's Activity.RESULT_OK; the flDo action
     * codes start at 1.
     */
    public static final int flDoPurchased = 1;
    public static final int flDoChangeNumberShift=2;
    public static final int flDoIKKMSetting = 3;
    public static final int flDoScalesShtimhMSetting =4;
    /**
     * These two key values also appear in orgDocData, so a value stored under keyOrgName matches
     * the first entry of that array.
     */
    public static final String keyOrgName = "ORG_NAME";
    public static final String keyOrgInn = "ORG_INN";

    //константы для типов документов
        public static final int mcPurchase =0; //Приобретение
        /**
         * These six codes run from 0 to 5 and double as indexes into the DocTypeList arrays below.
         */
        public static final int mcSale =1; //Продажа
        public static final int mcAbolition =2; //Списание
        public static final int mcInventory =3; //Инвентаризация
        public static final int mcReturnSale =4; //Возврат от покупателя
        public static final int mcReturnPurchase =5; //Возврат поставщику

    /**
     * Matches the length of DocTypeListI, DocTypeListS and DocTypeListDef, so one loop index can
     * walk all three together.
     */
    public static final int mDocTypeCount = 6;
    /**
     * Each entry equals its own index, so DocTypeListS[mcSale] is "SaleReg" and
     * DocTypeListDef[mcSale] is true.
     */
    public static final int[] DocTypeListI = {mcPurchase, mcSale, mcAbolition, mcInventory, mcReturnSale, mcReturnPurchase};
    public static final String[] DocTypeListS =
            {"PurchaseReg", "SaleReg", "AbolitionReg", "InventoryReg", "ReturnSaleReg", "ReturnPurchaseReg"};

    //константы для фрагментов вызова
    public static final String tfiKKMSettings="iKKMSettings";
    public static final String tfScalesShtrihMSettings="scalesShtrihMSettings";

    //константы для строкообразных ключей фрагментов
    public static final String tfLogin =" LoginFragment";
    /**
     * Tags are matched as exact strings, so lookups should go through these constants; the tfLogin
     * value above starts with a space.
     */
    public static final String tfGoodCardList ="GoodCardList";
    public static final String tfCategoryList ="CategoryListFragment";
    public static final String tfUserList ="UserList";
    public static final String tfContragentList ="ContragentListFragment";
    public static final String tfSelectSubscriptionFragment ="SelectSubscriptionFragment";
    public static final String tfPageGoodSelect ="PageGoodSelect";
    public static final String tfCategoryEdit ="CategoryEdit";
    public static final String tfGoodEdit ="GoodEdit";
    public static final String tfUserEdit ="UserEdit";
    public static final String tfDocsList ="DocsList";
    public static final String tfInventory ="Inventory";
    public static final String tfRepParam ="RepParam";
    public static final String tfAbolition ="Abolition";
    public static final String tfSale ="Sale";
    public static final String tfCountEditSale ="CountEditSale";
    public static final String tfCountEditPurchase ="CountEditPurchase";
    public static final String tfReturnSale ="ReturnSale";
    public static final String tfPurchase ="Purchase";
    public static final String tfReturnPurchase ="ReturnPurchase";
    public static final String tfGoodList ="GoodList";
    public static final String tfPayBasket ="PayBasket";
    public static final String tfFreeSaleEdit ="FreeSaleEdit";
    public static final String tfBasketList ="BasketList";
    public static final String tfSelectList ="SelectList";
    public static final String tfDocView ="DocView";
    public static final String tfCountEditInventory ="CountEditInventory";
    public static final String tfCountEditAbolution = "CountEditAbolution";
    public static final String tfCountEditReturn = "CountEditReturn";

    //Типы документов в оплату
    public static final int tpCash =0;
    /**
     * Payment kinds: cash is 0 and card is 1.
     */
    public static final int tpCard =1;

    //Константы для полей реквизнов документа (DOC_FIELDS)
        public static final String[] orgDocData= {"ORG_NAME", "ORG_ADDRESS", "ORG_PLACE", "ORG_INN"};
        /**
         * Twelve keys. ORG_INN appears in all three arrays, and NUMBER_SHIFT, CASHIER and
         * CASHIER_INN appear in both the fiscal and the shift arrays.
         */
        public static final String[] fiscalDocData= {"CASHIER", "CASHIER_INN", "WWW_FISCAL_ORG", "ORG_INN", "FACTORY_NUMBER",
                "NUMBER_SHIFT", "NUMBER_CASH_DOC", "CASH_REGISTER_NUMBER", "FISCAL_NUMBER_HOLDER",
                "FISCAL_NUMBER_DOC", "FISCAL_DOCUMENT_FEATURE", "PAY_REF"};
        public static final String[] shiftDocData= {"NUMBER_SHIFT", "CASHIER", "CASHIER_INN", "ORG_INN" };

    //Оплата по возврату в смене
    public static final int ShiftTypeOperBySale =0;
    /**
     * The sale kind of shift operation is 0 and the return kind is 1.
     */
    public static final int ShiftTypeOperByReturn =1;

    public static final String stateNew  ="NEW";

    public static final int actOK  = R.id.action_ok;
    public static final int actDELETE  = R.id.action_delete;
    public static final int actSORT  = R.id.action_sort;
    public static final int actSEARCH  = R.id.action_search;
    public static final int actEMAIL  = R.id.action_email;
    public static final int actBARCODE_SEARCH  = R.id.action_barcode_search;
    public static final int actCONTRAGENT  = R.id.action_contragent;
    public static final int actREPORT  = R.id.action_report;
    public static final int actREPORT_EXPORT  = R.id.action_report_export;
    public static final String ImportExportCharSeparator = ";";
    /**
     * actBACK and actHAMBURGER are plain 1 and 2, not resource ids, so actSet below leaves them
     * out.
     */
    public static final int actBACK  = 1;
    public static final int actHAMBURGER  = 2;
    public static final int actSHARE  = R.id.action_share;

    /**
     * Константан для установки PerPage
     */
    public static final int noLimit=Integer.MAX_VALUE;

    /**
     * Функция медсте округления числа
     * @param Value значение для округления
     * @param Pl кол-во знаков после запятой
     * @return Double, округленное знаение
     */
    public static  Double Round(Double Value, int Pl)
    {
        // BigDecimal.valueOf rounds the value as it is written, so 2.675 to 2 places gives 2.68.
        // A null Value throws NullPointerException.
        return  BigDecimal.valueOf(Value).setScale(Pl, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Рассчитывает скидку/наценку по позиции
     * @param price цена позиции
     * @param discountValue Скидка за единицу/%
     * @param discountType тип скидки
     * @param quantity Количество
     * @return сумма скидки/наценки
     */
    public static Double getDiscountByPosition(Double price, Double discountValue, Integer discountType, Double quantity){
        // For discountType 0 the value is spread evenly over the quantity, and each unit's share
        // is cut down to whole cents. For discountValue 1 and quantity 8 that gives 0.125, which
        // becomes 0.12 per unit and 0.96 in total. Any other type treats discountValue as a
        // percentage of price, also cut to cents per unit: price 199.99 at 5 gives 999.95, which
        // becomes 9.99 per unit and 19.98 for a quantity of 2.
        Double Discount = 0.0;
        // The Integer and Double arguments are unboxed here and below, so a null argument throws
        // NullPointerException.
        if (discountType==0){
            // A zero quantity would divide by zero, so the discount stays 0.0.
            if (quantity!=0)
                Discount = (double) (int)((discountValue / quantity) * 100) / 100 * quantity;
        }
        else
            Discount = (double) Double.valueOf(price * discountValue).intValue() / 100 * quantity;
        // The total is cut to cents again by an int cast. The cast drops the fraction toward zero,
        // so a negative (mark-up) value shrinks in size rather than growing.
        Discount = (double) (int) (Discount*100.0) / 100;
        return Discount;
    }

    public static String HelpPath= "http://helpdocs.example/files/MbCashStore_doc.pdf";
    public static final Boolean[] DocTypeListDef = {
            false, true, false, false, true, false
    };

    /**
     * Копирование файла
     * @param srFile файл источник
     * @param dtFile файл приёмник
     * @throws IOException when the source cannot be read or the destination written
     */
    public static void copyFile(File srFile, File dtFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srFile);
            // The destination is opened only after the source opens, so a missing source leaves it
            // untouched; an existing destination is overwritten from the start.
            out = new FileOutputStream(dtFile);
            // The data moves in 1024-byte chunks, so memory use does not depend on the file size.
            byte[] buffer = new byte[1024];
            int length;
            // Copying stops at the first read returning 0 or less. An error goes to the caller,
            // and the streams are closed either way.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    /**
     * These three fields are static and not final, so a change made by any caller is seen by all
     * others.
     */
    public static int AdminCode=0;
    public static String AdminName="Admin";
    public static String LastUserName= "LastUserName";

    public static final Integer compressLevel = 85;

    /**
     * Lists the ten act* values that come from R.id, which are all of them except actBACK and
     * actHAMBURGER.
     */
    public static final int actSet[] = {R.id.action_ok, R.id.action_delete, R.id.action_sort, R.id.action_search,
            R.id.action_email, R.id.action_barcode_search, R.id.action_contragent, R.id.action_report,
            R.id.action_report_export, R.id.action_share};

    /**
     * The instance initializer swaps the Russian decimal comma for a dot. "#0.00" always prints
     * two decimals and at least one integer digit, without grouping, so 5 becomes "5.00" and
     * 1234.5 becomes "1234.50".
     */
    public static DecimalFormat frmDecimal = new DecimalFormat("#0.00", new DecimalFormatSymbols(new Locale("ru", "RU")){{
        setDecimalSeparator('.');}});

    /**
     * Uses a 24-hour clock (HH) and the default locale; frmDate below uses the same day-first
     * order without the time.
     */
    public static SimpleDateFormat frmDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public static SimpleDateFormat frmDate = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Chooses the comparator in SortList: text order or numeric order.
     */
    public enum typeSort {byString, byInteger}

    /**
     * Only items marked isSelected are collected, and from each only its first field, turned into
     * text; the result is a raw List of Strings.
     */
    public static List SortList(DataContent dataContent, AppConstants.typeSort type){
        List SortList = new ArrayList();
        for (DataContent.DataItem item : dataContent.ITEMS){
            if (item.isSelected){
                SortList.add(item.fldData.get(0).toString());
            }
        }
        // The byString ordering is descending, and so is the byInteger one. Non-numeric text
        // throws NumberFormatException.
        Collections.sort(SortList, (o1, o2) -> (type==AppConstants.typeSort.byString)?
                -o1.toString().compareTo(o2.toString()):
                Integer.compare(Integer.parseInt(o2.toString()), Integer.parseInt(o1.toString())));

        // With the values "9" and "10", byString gives "9","10", because the text "9" sorts after
        // "10". byInteger gives "10","9".
        return SortList;
    }

    /**
     * A single Android InputFilter that drops the separator character from any text entered into a
     * field using it. Pasting "a;b" inserts "ab".
     */
    public static InputFilter[] filterEditText= {new InputFilter() {

        @Override
        public CharSequence filter(
                CharSequence source,
                int start,
                int end,
                Spanned dest,
                int dstart,
                int dend) {

            // Only the inserted range source[start,end) is examined; the text already in dest is
            // never checked.
            StringBuilder filteredStringBuilder = new StringBuilder();

            boolean everyCharIsAllowed = true;

            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);

                if (isCharAllowed(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                } else {
                    everyCharIsAllowed = false;
                }
            }
            // Returning null tells Android to accept the inserted text unchanged, so a new string
            // is built only when a character was removed.
            if (everyCharIsAllowed) {
                return null;
            } else {
                // A styled source gets its spans copied onto the shortened text, so formatting on
                // pasted text carries over.
                if (source instanceof Spanned) {
                    SpannableString filteredSpannableString = new SpannableString(filteredStringBuilder);
                    TextUtils.copySpansFrom((Spanned) source, start, filteredStringBuilder.length(),
                            null, filteredSpannableString, 0);
                    return filteredSpannableString;
                } else {
                    return filteredStringBuilder;
                }
            }
        }

        // Only the first character of ImportExportCharSeparator is compared, which is the whole of
        // ";".
        private boolean isCharAllowed(char c) {
            if (c == ImportExportCharSeparator.charAt(0)){
                return false;
            }
            return true;
        }

    }};

    /**
     * The permissions requested together, with REQUEST_APP_PERMISSIONS as the request code for the
     * answer.
     */
    public final static String[] APP_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final static int REQUEST_APP_PERMISSIONS =1;

    /**
     * A separate request code (111) for showing the KKT settings screen, distinct from
     * REQUEST_APP_PERMISSIONS.
     */
    public final static int REQUEST_SHOW_KKT_SETTINGS = 111;

}
