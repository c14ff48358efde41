/*
 * Declares the storage operations the rest of the app calls without knowing which database sits
 * behind them. It covers reading table contents, field lists and single objects by an integer
 * table index, and saving documents, stock moves, fiscal data and marking codes. It also covers
 * deleting records by lists of ids, export and import through a file, login checks, and report
 * queries that return rows as nested lists.
 */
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
     * Overload of the next method without the two raw SQL fragments.
     */
    DataContent getTableContent(Integer TableIndex);

    /**
     * ADD_SELECT and WHERE_ORDER are raw SQL fragments added to the query text, so callers must pass
     * well-formed SQL or an empty value.
     */
    DataContent getTableContent(Integer TableIndex, String ADD_SELECT, String WHERE_ORDER);

    Map<String,Integer> getMaxBasketId();

    void doReCalcAutoIncrements();

    String getOrderString(Integer TableIndex);

    String getObjectName(Integer TableIndex);

    String getObjectAddSelect(Integer TableIndex);

    String getReturnDocWhere(Integer DocType);

    /**
     * Both field methods return plain String arrays keyed by the same table index.
     */
    String[] getFieldsType(Integer TableIndex);
    String[] getFields(Integer TableIndex);

    void setGoodsPriceLast(String Good_IDs);
    Double getGoodPriceLast(Integer Good_ID);
    void GoodPriceUpdate(Integer TDoc_ID);
    void BeginTransaction();

    void CommitTransaction();

    void DataSave (Map<String, Object> Fields , Integer TableIndex);

    /** Returns the error text, "" when saved. */
    String SaveDateToDisk(DataContent dataContent, Bundle bundle, Integer TableIndex);

    void DocFiscalDataUpdate(Integer iDoc, Map<String, String> Fields );


    /**
     * Records the move of an amount of one good for a document of the given type at the given
     * price; TDoc_Sale_ID is the document a return is made against.
     */
    void SaveMoveStorage   (Integer TDoc_Type, Integer TDoc_ID, Integer TGood_Select_ID, Double mAmount, Double TDoc_T_Price, Integer TDoc_Sale_ID);

    void SaveMarkingCode  (Integer TDoc_ID, Integer TGood_ID, ArrayList<String> List_MarkingCode);

    /**
     * The amounts are primitive doubles while every id and type is a boxed Integer, so an
     * implementation must expect null ids but can never receive a null sum.
     */
    void SaveDoc (double mSumm,
                                 double mRecieved,
                                 Integer iTypePayment,
                                 Integer iTDoc_Sale_ID,
                                 Map<String, String> Fiscal_data,
                                 Integer iTDoc_ID,
                                 Integer iTDoc_Type,
                                 Integer iTUser_Select_ID,
                                 Integer iTContragent_Select_ID);

    /**
     * Each delete method takes a raw List, so the element type of the ids isn't fixed by the
     * signature, and returns a boxed Boolean, so null is a possible result besides true and false.
     */
    Boolean GoodDelete (List IDs);

    Boolean ContragentDelete (List IDs);

    Boolean UserDelete (List IDs);

    Boolean DocumentDelete (List IDs);

    Boolean CategoryDelete (List IDs);

    String ReCalcForCategory (Integer iCategory, Double mMarkup);

    Map<String, Object> getObjectData(Integer Object_Table_Index, Integer Object_ID, String[] Object_Field_Index, String sWHERE);

    List<Map<String, Object>> getListTable(Integer Object_Table_Index, Integer Object_ID, String sWHERE);

    List<List<Object>> getCategoryListWith(String sExtraRowName);

    List<Integer> getExportImportListTable();

    String ExportData(Context context, String FileName, String PrefFile, String FilesDir);

    /**
     * How_Import is a primitive int mode, so unlike the boxed parameters elsewhere it can't be
     * null.
     */
    String ImportData(Context context, String FileName, String PrefFile, String FilesDir, int How_Import);

    /**
     * The result is the nested item type of the same DataContent that getTableContent returns.
     */
    DataContent.DataItem searchForBarCode(String sFind , Integer TableIndex);


    Double getGoodOST(Integer Good_ID);

    List<Double> getMoneyByShift(String sShift);

    List<List> getGoodByShift(String sShift, Integer DocType);

    List<Object> getReturnDocList(Integer DocType,Integer Doc_ID);

    String getUserDefaultPassword();

    List<String> LoginCheck(String Name, String Password);

    /**
     * Report queries take dates as Long values and filters as boxed Integers; each row of the
     * result is one List<Object>.
     */
    List<List<Object>> repGoodOstData(Long aDate, Integer Good_ID, Integer Category_ID, Integer Contragent_ID);

    List<List<Object>> repPurchaseData(Long aDateFrom, Long aDateTo, Integer Good_ID, Integer Category_ID, Integer Contragent_ID);

    List<List<Object>> repInventoryData(Integer Doc_ID);

    List<List<Object>> repGoodRecycleData(Long aDateFrom, Long aDateTo, Integer Good_ID, Integer Category_ID);

    List<List<Object>> repMoneyRecycleData(Long aDateFrom, Long aDateTo, Integer Good_ID, Integer Category_ID);

    List<List<Object>> repSaleData(Long aDateFrom, Long aDateTo, Integer Good_ID, Integer Category_ID, Integer Contragent_ID);



}
