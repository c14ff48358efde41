package main.DB;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.Library.DataContent;

/**
 * Общий интерфейс обмена данных с разными БД
 */
public interface DataInterface {

    /**
     * Table indexes passed here and elsewhere in this interface are positions in
     * DBHelper.TABLES_NAME, so 1 means GOOD and 10 means MARKING_CODE.
     */
    DataContent getTableContent(Integer TableIndex);

    /**
     * WHERE_GROUP and GROUP_BY are raw SQL fragments added to the query text, so callers must pass
     * well-formed SQL or an empty value.
     */
    DataContent getTableContent(Integer TableIndex, String WHERE_GROUP, String GROUP_BY);

    Map<String,Integer> setMaxBasketId();

    void doReCalcAutoIncrements();

    String getOrderString(Integer TableIndex);

    String getObjectName(Integer TableIndex);

    String getObjectAddSelect(Integer TableIndex);

    String getReturnDocWhere(Integer TableIndex);

    String[] getFieldsType(Integer TableIndex);
    String[] getFields(Integer TableIndex);

    void setGoodsPriceLast(String Where);
    Double getGoodPriceLast(Integer Good_ID);
    void GoodPriceUpdate(Integer TGood_ID);
    /**
     * BeginTransaction and CommitTransaction are separate calls, so each begin needs a matching
     * commit on every exit path or the work stays open.
     */
    void BeginTransaction();

    void CommitTransaction();

    void DataSave (Map<String, Object> Fields , Integer TableIndex);

    /** Returns the error text, "" when saved. */
    String SaveDateToDisk(DataContent dataContent, Bundle bundle, Integer TableIndex);

    void DocFiscalDataUpdate(Integer iDoc, Map<String, String> Fields );


    /**
     * Moves an amount of one good from one document to another, recording the price and the user
     * who made the move.
     */
    void SaveMoveStorage   (Integer TDoc_From_ID, Integer TDoc_To_ID, Integer TGood_Select_ID, Double mAmount, Double TDoc_T_Price, Integer TUser_Select_ID);

    void SaveMarkingCode  (Integer TDoc_ID, Integer TGood_ID, ArrayList<String> List_MarkingCode);

    void SaveDoc (double mSumm,
                                 double mRecieved,
                                 Integer iCashRegister_ID,
                                 Integer iTDoc_SelectDocType_ID,
                                 Map<String, String> Fiscal_data,
                                 Integer frm_payment,
                                 Integer iTDoc_Select_ID,
                                 Integer iTUser_Select_ID,
                                 Integer iTContragent_Select_ID);

    /**
     * The delete methods take a list of selected items and return whether the delete succeeded, so
     * callers should check the result instead of assuming the rows are gone.
     */
    Boolean GoodDelete (List Aie);

    Boolean ContragentDelete (List Aie);

    Boolean UserDelete (List Aie);

    Boolean DocumentDelete (List Aie);

    Boolean CategoryDelete (List Aie);

    String ReCalcForCategory (Integer iCategory, Double mMarkup);

    Map<String, Object> getObjectData(Integer Object_Table_Index, Integer Object_ID, String[] Object_Field_Index, String sWHERE);

    List<Map<String, Object>> getListTable(Integer Object_Table_Index, Integer Object_ID, String sWHERE);

    List<List<Object>> getCategoryListWith(String sWHERE_CATEGORY);

    List<Integer> getExportImportListTable();

    String ExportData(Context context, String ExportSubTitle, String AlarmText, String TableName);

    /**
     * How_Import selects the import mode; the interface puts no limit on its range.
     */
    String ImportData(Context context, String ImportSubTitle, String AlarmText, String TableName, int How_Import);

    DataContent.DataItem searchForBarCode(String sFind , Integer DocType);


    Double getGoodOST(Integer Good_ID);

    List<Double> getMoneyByShift(String sDate);

    List<List> getGoodByShift(String sDate, Integer DocType);

    List<Object> getReturnDocList(Integer Return_Doc_ID,Integer User_ID);

    String getUserDefaultPassword();

    List<String> LoginCheck(String Name, String Password);

    /**
     * The Long parameters in the report methods are time bounds; where two are given they are the
     * start and end of the period.
     */
    List<List<Object>> repGoodOstData(Long aLong, Integer User_ID, Integer Good_ID, Integer Category_ID);

    List<List<Object>> repPurchaseData(Long aLong, Long aLong1, Integer User_ID, Integer Contragent_ID, Integer Good_ID);

    List<List<Object>> repInventoryData(Integer Doc_ID);

    List<List<Object>> repGoodRecycleData(Long aLong, Long aLong1, Integer User_ID, Integer Contragent_ID);

    List<List<Object>> repMoneyRecycleData(Long aLong, Long aLong1, Integer User_ID, Integer Contragent_ID);

    List<List<Object>> repSaleData(Long aLong, Long aLong1, Integer User_ID, Integer Contragent_ID, Integer Good_ID);



}
