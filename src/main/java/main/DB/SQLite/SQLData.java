/*
 * Provides the SQLite implementation of DataInterface over one writable database handle that is
 * opened in the constructor and shared by every method. Generic reads and writes are driven by
 * parallel metadata arrays indexed by the same table index: TABLES_NAME, TABLE_FIELDS,
 * TABLE_FIELDS_TYPE, TABLE_FIELDS_ADD and TABLE_ORDER. Documents live in DOC with their lines in
 * DOC_LIST. Stock lives in MOVE, where an incoming row has ID_DOC equal to ID_DOC_OP and every
 * outgoing or returning row points its ID_DOC_OP at the incoming batch it draws from. SaveDoc,
 * SaveMoveStorage and the delete methods keep these tables consistent, and the report, CSV export
 * and CSV import methods read them back.
 */
package main.DB.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.DB.DataInterface;
import main.Library.DataContent;
import main.Library.Zipper;
import main.Library.AppConstants;


public class SQLData extends DBHelper implements DataInterface {
  /**
   * Set once in the constructor and never reassigned. BeginTransaction and CommitTransaction act
   * on this same handle, so any transaction one method opens is seen by every other method.
   */
  private SQLiteDatabase sqlDatabase = null;

  /**
   * Opens the writable database right away, so the other methods can use the field without
   * checking for null.
   */
  public SQLData(Context context) {
    super(context);
    sqlDatabase = this.getWritableDatabase();
  }

  @Override
  public Map<String, Integer> getMaxBasketId() {
    Map<String, Integer> result = new HashMap<String, Integer>();

    Cursor c = sqlDatabase.rawQuery("select case when max(_id) is null then 1 else max(_id)+ 1 end  from DOC_LIST", null);
    while (c.moveToNext()) {
      result.put("MaxIdDocList", c.getInt(0));
    }
    c.close();
    c = sqlDatabase.rawQuery("select case when max(_id) is null then 1 else max(_id)+ 1 end  from DOC", null);
    while (c.moveToNext()) {
      result.put("MaxIdDoc", c.getInt(0));
    }
    c.close();
    return result;
  }

  @Override
  public DataContent getTableContent(Integer tableIndex) {
    return getTableContent(tableIndex, TABLE_FIELDS_ADD[tableIndex], TABLE_ORDER[tableIndex]);
  }

  @Override
  public String getOrderString(Integer tableIndex) {
    // Out-of-range indexes, including -1, give an empty clause here. The neighbouring getters
    // index the arrays directly and throw instead.
    return (tableIndex > -1 && tableIndex < TABLE_ORDER.length ? TABLE_ORDER[tableIndex] : "");
  }

  @Override
  public String getObjectName(Integer tableIndex) {
    return TABLES_NAME[tableIndex];
  }

  @Override
  public String getObjectAddSelect(Integer tableIndex) {
    return TABLE_FIELDS_ADD[tableIndex];
  }

  @Override
  public DataContent getTableContent(Integer tableIndex, String addSelect, String order) {
    DataContent result = new DataContent();

    String s = "";
    for (String field: TABLE_FIELDS[tableIndex]) {
      // Puts a comma before every field except the first.
      s += (s != "" ? ", " : "") + field;
    }

    String query = "SELECT " + s + addSelect +
        "\n FROM  " + TABLES_NAME[tableIndex] +
        "\n " + order ;
    // A failing query or read does not throw. The caller gets the DataContent holding whatever
    // rows were added before the failure.
    try {
      Cursor c = sqlDatabase.rawQuery(query, null);


      result.ITEMS.clear();
      result.ITEM_MAP.clear();

      while (c.moveToNext()) {
        List<Object> row = new ArrayList<Object>();
        for (Integer i = 0; i < c.getColumnCount(); i++) {
          // Columns up to the length of the declared type list are converted by their declared
          // type, and TEXT nulls become "". Extra columns coming from addSelect are read as
          // strings. A declared type outside the four cases adds no element, so later values in
          // that row shift one position left.
          if (i < TABLE_FIELDS_TYPE[tableIndex].length) {
            String type = TABLE_FIELDS_TYPE[tableIndex][i];

            switch (type) {
              case "INTEGER":
                row.add(c.getInt(i));
                break;
              case "LONG":
                row.add(c.getLong(i));
                break;
              case "REAL":
                row.add(c.getDouble(i));
                break;
              case "TEXT":
                row.add((c.getString(i) != null ? c.getString(i) : ""));
                break;
            }
          } else
            row.add(c.getString(i));
        }
        // Each row read from disk is registered in the content with the "READ" state.
        result.addItem(row, "READ");
      }
      c.close();
    } catch (Exception e) {

    }
    return result;
  }

  @Override
  public String[] getFields(Integer tableIndex) {
    return TABLE_FIELDS[tableIndex];
  }

  @Override
  public String[] getFieldsType(Integer tableIndex) {
    return TABLE_FIELDS_TYPE[tableIndex];
  }

  @Override
  public String SaveDateToDisk(DataContent dataContent, Bundle bundle, Integer tableIndex) {
    String query;
    List<Object> bindArgs = new ArrayList<Object>();

    // A bundle with no STATE key is treated as an update.
    String state = bundle.getString("STATE");
    if (state == null) state = "";
    String[] tableFields = TABLE_FIELDS[tableIndex];
    String[] tableFieldsType = TABLE_FIELDS_TYPE[tableIndex];

    DataContent.DataItem item = null;
    if (dataContent != null) {
      // Looks up the cached item by the bundle's ID. If it is not cached, a fresh item in the
      // "NEW" state is used.
      item = dataContent.ITEM_MAP.get(bundle.getInt("ID"));
      if (item == null)
        item = new DataContent.DataItem(null, "NEW");
      item.fldData.clear();
    }

    List<Object> row = new ArrayList<Object>();
    for (Integer i = 0; i < tableFields.length; i++) {
      switch (TABLE_FIELDS_TYPE[tableIndex][i]) {
        case "INTEGER":
          // For INTEGER fields the bundle key has "_id" replaced by "ID", so column 0 (_id) is
          // read from the bundle's "ID" entry. Names without a lowercase "_id" keep their key
          // unchanged.
          row.add( bundle.getInt(tableFields[i].replace( "_id", "ID")));
          break;
        case "LONG":
          row.add( bundle.getLong(tableFields[i]));
          break;
        case "REAL":
          row.add(bundle.getDouble(tableFields[i]));
          break;
        case "TEXT":
          row.add( bundle.getString(tableFields[i]));
          break;
      }
    }

    if (dataContent != null)
      item.fldData = row;

    // Both branches below start at field 1 because position 0 is the _id key. An insert leaves it
    // to SQLite, and an update uses it only in the WHERE clause. Numbers are written into the SQL
    // text directly, while each TEXT value becomes a ? whose argument is added to bindArgs in
    // placeholder order. A TEXT key missing from the bundle is bound as the string "null" by
    // String.valueOf.
    if (state.equals("NEW")) {
      String s1 = "";
      String s2 = "";

      for (Integer i = 1; i < tableFields.length; i++) {
        s1 += (s1 != "" ? "," : "") + tableFields[i];
        s2 += (s2 != "" ? "," : "");

        switch (tableFieldsType[i]) {
          case "INTEGER":
            s2 += bundle.getInt(tableFields[i]);
            break;
          case "LONG":
            s2 += bundle.getLong(tableFields[i]);
            break;
          case "REAL":
            s2 += bundle.getDouble(tableFields[i]);
            break;
          case "TEXT":
            s2 += "?";
            bindArgs.add(String.valueOf(bundle.getString(tableFields[i])));
            break;
        }
      }
      // Example: fields [_id, NAME, PRICE] with types [INTEGER, TEXT, REAL], NAME "Tea" and PRICE
      // 12.5 give "insert into T(NAME,PRICE) values (?,12.5)" with bindArgs ["Tea"].
      query = "insert into " + TABLES_NAME[tableIndex] + "(" + s1 + ") values (" + s2 + ")";
    } else {
      String s1 = "";
      for (Integer i = 1; i < tableFields.length; i++) {
        s1 += (s1 != "" ? "," : "") + tableFields[i] + "=";

        switch (tableFieldsType[i]) {
          case "INTEGER":
            s1 += bundle.getInt(tableFields[i]);
            break;
          case "LONG":
            s1 += bundle.getLong(tableFields[i]);
            break;
          case "REAL":
            s1 += bundle.getDouble(tableFields[i]);
            break;
          case "TEXT":
            s1 += "?";
            bindArgs.add(String.valueOf(bundle.getString(tableFields[i])));
            break;
        }
      }
      // Numeric bundle keys that are missing read as 0, so absent numbers are written as 0 in the
      // SET list.
      query = "update " + TABLES_NAME[tableIndex] + " set " + s1 + " where _id=" + bundle.getInt("ID");
    }

    try {
      sqlDatabase.execSQL(query, bindArgs.toArray());
    } catch (Exception e) {
      return e.toString();
    }

    if (dataContent != null) {
      if (state.equals("NEW")) {
        // After an insert, the table's largest _id is read back into position 0. This lets the
        // reload below find the row, and the item is added to the content under that id.
        query = "SELECT MAX(_id) FROM  " + TABLES_NAME[tableIndex];
        Cursor c = sqlDatabase.rawQuery(query, null);
        while (c.moveToNext()) {
          item.fldData.set(0, c.getInt(0));
        }
        c.close();
        dataContent.addItem(item.fldData,"READ");
      }

      tableFields = TABLE_FIELDS[tableIndex];
      String s1 = "";
      for (String s : tableFields) {
        s1 += (s1 != "" ? "," : "") + s;
      }

      // Reloads the saved row together with its derived columns, so the cached item matches what
      // the database now holds. Here TEXT nulls stay null, unlike in getTableContent.
      query = "SELECT " + s1 + TABLE_FIELDS_ADD[tableIndex] +
          " FROM  " + TABLES_NAME[tableIndex] +
          " WHERE _id=" + item.fldData.get(0).toString();

      Cursor c = sqlDatabase.rawQuery(query, null);
      // The same row list is cleared and refilled, and item.fldData ends up pointing at the
      // reloaded values.
      row.clear();
      while (c.moveToNext()) {
          for (Integer i = 0; i < c.getColumnCount(); i++) {
            if (i < TABLE_FIELDS_TYPE[tableIndex].length) {
              String type = TABLE_FIELDS_TYPE[tableIndex][i];

              switch (type) {
                case "INTEGER":
                  row.add(c.getInt(i));
                  break;
                case "LONG":
                  row.add(c.getLong(i));
                  break;
                case "REAL":
                  row.add(c.getDouble(i));
                  break;
                case "TEXT":
                  row.add(c.getString(i));
                  break;
              }
            } else
              row.add(c.getString(i));
          }
      }
      c.close();
      item.fldData = row;
    }
    return "";
  }

  @Override
  public Double getGoodOST(Integer goodId) {
    Double result = 0.0;
    try {
      String query = "select SUM(M.AMOUNT) FROM MOVE M WHERE  M.ID_GOOD = " + goodId.toString();
      Cursor c = sqlDatabase.rawQuery(query, null);

      if (c.moveToFirst() && c.getDouble(0) > 0)
        result = c.getDouble(0);
      c.close();
    } catch (Exception e) {
    }
    return result;
  }

  @Override
  public Double getGoodPriceLast(Integer goodId) {
    Double result = 0.0;
    try {
      String query = "select M1.PRICE \n" +
          "  FROM (select M.ID_GOOD, MAX(M.ID_DOC) AS ID_DOC \n" +
          "          from MOVE M \n" +
          "          where M.ID_GOOD = " + goodId.toString() + " and M.ID_DOC = M.ID_DOC_OP \n" +
          "          group by M.ID_GOOD) as DF \n" +
          "       join MOVE M1 on M1.ID_DOC = DF.ID_DOC and M1.ID_GOOD = DF.ID_GOOD \n";
      Cursor c = sqlDatabase.rawQuery(query, null);

      if (c.moveToFirst() && c.getDouble(0) > 0)
        result = c.getDouble(0);
      c.close();
    } catch (Exception e) {
    }
    return result;
  }

  @Override
  public void setGoodsPriceLast(String goods) {
    String query = "update GOOD \n" +
        "  SET PRICE = (select M1.PRICE \n" +
        "                   FROM (select M.ID_GOOD, MAX(M.ID_DOC) AS ID_DOC \n" +
        "                           from MOVE M \n" +
        "                           where M.ID_GOOD = GOOD._id and M.ID_DOC = M.ID_DOC_OP \n" +
        "                           group by M.ID_GOOD) as DF \n" +
        "                         join MOVE M1 on M1.ID_DOC = DF.ID_DOC and M1.ID_GOOD = GOOD._id) \n" +
        " where _id in (" + goods + ")\n" +
        "       and (PRICE IS NULL OR PRICE > 0.01)\n";
    sqlDatabase.execSQL(query);
  }

  @Override
  public List<Object> getReturnDocList(Integer docType, Integer id) {
    String query = "";
    if (docType == AppConstants.mcReturnSale) {
      // PRICE_SALE is the unit price after discount, cut to cents by multiplying by 100, casting
      // to INTEGER and dividing by 100. With DISCOUNT_TYPE 0 the discount is an absolute line
      // amount spread per unit: price 100, discount 10, amount 4 gives 97.5. Otherwise it is a
      // percentage: price 100, discount 5 gives 95.0. OST is the sold amount minus everything
      // already returned by documents whose ID_DOC_SALE points at this sale.
      query = "select DL._id, DL.ID_DOC, DL.ID_GOOD, DL.PRICE \n" +
              "     ,cast(cast(( DL.PRICE_sale - \n" +
              "          case when DL.DISCOUNT_TYPE = 0 then \n" +
              "                 cast(cast((DL.DISCOUNT / DL.AMOUNT) * 100 as INTEGER)as REAL) / 100 \n" +
              "               else cast(cast(DL.PRICE_SALE * DL.DISCOUNT as INTEGER) as REAL) / 100 \n" +
              "          end  )*100 as INTEGER) as REAL) / 100 as PRICE_SALE                          \n" +
              "     , DL.AMOUNT                                                                       \n" +
              "     , Round(DL.AMOUNT * ( DL.PRICE_SALE - \n" +
              "       case when DL.DISCOUNT_TYPE = 0 then DL.DISCOUNT / DL.AMOUNT \n" +
              "                      else cast(cast(DL.PRICE_SALE * DL.DISCOUNT as INTEGER) as REAL) / 100\n" +
              "                   end),2 )  as SUMM                                                       \n" +
              "     , DL.AMOUNT                                                                       \n" +
              "     , DL.GOOD_NAME, DL.UNIT, DL.GOOD_NAME, '', DL.PRICE, 0, DL.DISCOUNT_TYPE          \n" +
              "     , DL.AMOUNT - ifnull( \n" +
              "   (select SUM(DL1.AMOUNT) \n" +
              "   from DOC D1 \n" +
              "   join DOC_LIST DL1 on D1.ID_DOC_SALE = D._id \n" +
              "             and DL1.ID_DOC = D1._id \n" +
              "             and DL1.ID_GOOD = DL.ID_GOOD \n" +
              "    ),0) AS OST \n" +
              "    ,(select count(M.ID_DOC) \n" +
              "         from MOVE M \n" +
              "         where M.ID_DOC = D._id \n" +
              "          and  M.ID_GOOD = DL.ID_GOOD \n" +
              "      ) as FREE_SALE \n" +
              "   from DOC D \n" +
              "   join DOC_LIST DL on D._id = DL.ID_DOC \n" +
              "   where D._id = " + id + "                                                     \n" +
              "   group by DL.ID_GOOD \n" +
              "   ";
    }
    else
    {
      query = "select DL.ID_DOC, DL.ID_DOC, DL.ID_GOOD, DL.PRICE, DL.PRICE_SALE, DL.AMOUNT, DL.SUMM, '' " +
              "     ,DL.GOOD_NAME, DL.UNIT, DL.GOOD_NAME, '', DL.PRICE, DL.DISCOUNT, DL.DISCOUNT_TYPE \n" +
              "     , D.OST                                                                           \n" +
              "    ,(select count(M.ID_DOC) \n" +
              "         from MOVE M \n" +
              "         where M.ID_DOC = D.ID_DOC \n" +
              "          and  M.ID_GOOD = DL.ID_GOOD \n" +
              "      ) as FREE_SALE \n" +
              "   from DOC_OST D \n" +
              "   join DOC_LIST DL on D.ID_DOC = DL.ID_DOC and D.ID_GOOD = DL.ID_GOOD \n" +
              "   where D.OST > 0 and D.ID_DOC = " + id;
    }

    // Column positions are 0 line id, 1 document, 2 good, 3 price, 4 sale price, 5 amount, 6 sum,
    // 8 and 10 name, 9 unit, 12 price, 13 discount, 14 discount type, 15 remaining, and 16
    // FREE_SALE (a count of MOVE rows).
    Cursor c = sqlDatabase.rawQuery(query, null);

    List<Object> tablet = new ArrayList<Object>();

    while (c.moveToNext()) {
      List<Object> row = new ArrayList<Object>();
      for (Integer i = 0; i < c.getColumnCount(); i++) {
        switch (i) {
            case 0:
            case 1:
            case 2:
              row.add(c.getInt(i));
              break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 15:
              row.add(c.getDouble(i));
              break;
            case 14:
            case 16:
              row.add(c.getInt(i));
              break;
              default:
              row.add(c.getString(i));
              break;
        }
      }
      // The return quantity starts at zero for the user to fill in. Lines with nothing left to
      // return (position 15 not above zero) are dropped.
      row.set(5, 0.0);
      if ((double)row.get(15)>0)
        tablet.add(row);
    }
    c.close();

    return tablet;
  }

  @Override
  public void DataSave(Map<String, Object> data, Integer tableIndex) {
    String query = "";
    if (data == null) return;
    if (data.size() < 1) return;

    String[] tableFields = TABLE_FIELDS[tableIndex];
    String[] tableFieldsType = TABLE_FIELDS_TYPE[tableIndex];

    String s1 = "";
    String s2 = "";
    List<Object> bindArgs = new ArrayList<Object>();

    for (Integer i = 1; i < tableFields.length; i++) {
      if (data.get(tableFields[i]) != null) {
        s1 += (s1 != "" ? "," : "") + tableFields[i];
        s2 += (s2 != "" ? "," : "");

        switch (tableFieldsType[i]) {
          case "INTEGER":
          case "LONG":
          case "REAL":
            s2 += data.get(tableFields[i]);
            break;
          case "TEXT":
            s2 += "?";
            bindArgs.add(String.valueOf(data.get(tableFields[i])));
            break;
        }
      }
    }
    query = "insert into " + TABLES_NAME[tableIndex] + "(" + s1 + ") values (" + s2 + ")";
    sqlDatabase.execSQL(query, bindArgs.toArray());


  }

  @Override
  public void SaveMoveStorage(Integer docType, Integer docId, Integer idGood, Double count, Double price,
                              Integer docIdSale) {
    String query = "";

    if (docType == AppConstants.mcReturnSale) {
      // For a sale return, sums per batch the non-incoming movements of this good in the sale
      // document and in returns already linked to it. A negative sum is quantity still out.
      query = "select M.id_doc_op, sum(M.AMOUNT)                        \n" +
          "   from MOVE M                                           \n" +
          "   join DOC D on D._id = M.ID_DOC                        \n" +
          "   where M.ID_DOC <> M.ID_DOC_OP and M.ID_GOOD = " + idGood + "\n" +
          "         and (M.ID_DOC  = " + docIdSale + " or  D.ID_DOC_SALE = " + docIdSale + ")\n" +
          "   group  by id_doc_op                         \n";

      Cursor c = sqlDatabase.rawQuery(query, null);
      query = "";
      // Hands the returned count out to the batches still out, one by one, as the cursor yields
      // them, capping each at that batch's open quantity rounded to 3 places. Example: batches at
      // -2 and -2 with count 3 give +2 and then +1. Any count left over after all batches is not
      // recorded.
      while (c.moveToNext()) {
        if (count > 0) {
          if (c.getDouble(1) < 0) {
            Integer idDocOp = c.getInt(0);
            Double osta = Math.abs(c.getDouble(1));
            Double amount = AppConstants.Round(count <= osta ? count : osta, 3);
            query += "insert into MOVE(ID_GOOD, ID_DOC, ID_DOC_OP, AMOUNT, PRICE) " +
                "values(" + idGood + "," + docId + "," + idDocOp + "," + amount + "," + price + ")\n";
            count -= amount;
          }
        }
      }
      c.close();
    }

    Integer realDocType = docType;
    Double realCount = count;

    // An inventory difference becomes a write-off when negative and an incoming batch when
    // positive. Either way the quantity is made positive, so -4 becomes a write-off of 4.
    if (docType == AppConstants.mcInventory) {
      realDocType = (realCount < 0 ? AppConstants.mcAbolition : AppConstants.mcPurchase);
      realCount = Math.abs(realCount);
    }


    if (realDocType == AppConstants.mcPurchase)
      query = "insert into MOVE(ID_GOOD, ID_DOC, ID_DOC_OP, AMOUNT, PRICE) " +
          "values(" + idGood + "," + docId + "," + docId + "," + realCount + "," + price + ")\n";

    if (realDocType == AppConstants.mcReturnPurchase)
      query = "insert into MOVE(ID_GOOD, ID_DOC, ID_DOC_OP, AMOUNT, PRICE) " +
          "values(" + idGood + "," + docId + "," + docIdSale + ",-" + realCount + "," + price + ")\n";

    if (realDocType == AppConstants.mcSale || realDocType == AppConstants.mcAbolition) {
      // write off the amount from incoming batches that still have stock
      String query2 = "select ID_GOOD, ID_DOC, OST, PRICE_PURCHASED                    \n" +
          "   from DOC_OST                                                \n" +
          "        where id_good = " + idGood + "\n" +
          "           and OST > 0                                         \n";
      Cursor c = sqlDatabase.rawQuery(query2, null);
      String query3 = "";
      Double realOst = 0.0;
      Double realPrice = price;
      // Takes stock from each batch with OST > 0 until the count is used up. Example: count 5
      // against batches holding 3 (document 7) and 4 (document 9) gives -3 against 7 and -2
      // against 9. A sale keeps the given price, while a write-off uses the batch's
      // PRICE_PURCHASED; both are rounded to 2 places. If stock runs out, the remainder is not
      // written.
      while (c.moveToNext() && realCount > 0) {
        Integer idDocOp = c.getInt(1);
        Double osta = c.getDouble(2);
        realOst = (realCount <= osta ? realCount : osta);
        Double realOst2 = AppConstants.Round(realOst, 3);
        if (realDocType == AppConstants.mcAbolition) realPrice = c.getDouble(3);

        realPrice = AppConstants.Round(realPrice, 2);

        query3 += "insert into MOVE(ID_GOOD, ID_DOC, ID_DOC_OP, AMOUNT, PRICE) " +
            "values(" + idGood + "," + docId + "," + idDocOp + ",-" + realOst2 + "," + realPrice + ")\n";
        realCount -= realOst2;
      }
      c.close();
      query = query3;
    }
    // The collected statements are newline-separated. Each runs on its own, and a failing one is
    // skipped silently without stopping the rest.
    if (query.length() > 0) {
      String[] queryArr = query.split("\n");
      for (String s : queryArr) {
        try {
          sqlDatabase.execSQL(s);
        } catch (Exception e) {
        }
      }
    }
  }

  @Override
  public void SaveDoc(double summPayment, double received, Integer paymentType, Integer docIdByDoc, Map<String, String> extData, Integer docId, Integer docType, Integer docUser, Integer docContragent) {
    Calendar calendar = Calendar.getInstance();
    java.util.Date currentDate = new Date();
    calendar.setTime(currentDate);

    String values = " values(" + docId + "," +
        AppConstants.Round(summPayment,2) + "," +
        received + "," +
        calendar.getTimeInMillis() + "," + docType + "," + docUser + "," + docContragent + "," +
        (docIdByDoc > 0 ?
            "(select TYPE_PAYMENT from DOC where _id=" + docIdByDoc + ")" : paymentType) + "," +
        docIdByDoc + "," +
        "(select PAY_REF from DOC where " + "_id" + "=" + docIdByDoc + ")";

    String query = "insert into DOC(_id,SUMM, RECIEVED, TIMESTAMP, DOC_TYPE, ID_USER, ID_CONTRAGENT, TYPE_PAYMENT, ID_DOC_SALE, PAY_REF";
    List<Object> bindArgs = new ArrayList<Object>();
    if (extData != null) {
      for (String key : extData.keySet()) {
        String data = extData.get(key);
        query += "," + key;
        values += ",?";
        bindArgs.add(data == null || data.isEmpty() ? "" : data);
      }
    }
    query += ")\n" + values + ")";
    sqlDatabase.execSQL(query, bindArgs.toArray());
  }

  @Override
  public void SaveMarkingCode(Integer docId, Integer idGood,  ArrayList<String> markingCode) {
    for (String s : markingCode) {
      sqlDatabase.execSQL("insert into MARKING_CODE(ID_DOC, ID_GOOD, MARKING_CODE) values (" + docId + ", "+ idGood + ", ?)", new Object[]{s});
    }
    return;
  }

  @Override
  public Boolean GoodDelete(List ids) {
    Boolean result ;
    sqlDatabase.beginTransaction();
    String s = "";
    for (Object idObj: ids) {
      String query = "select NAME from GOOD_OST where OST > 0 AND _id = " + idObj;
      Cursor c = sqlDatabase.rawQuery(query, null);
      result = c.moveToNext();
      c.close();
      if (result) {
        s += (s.isEmpty() ? "": ",") + idObj.toString();
      }
      else
      {
        query = "delete from GOOD where _id = " + idObj.toString();
        sqlDatabase.execSQL(query);
      }
    }
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();
    return s.isEmpty();
  }

  @Override
  public Boolean ContragentDelete(List ids) {
    Boolean result ;
    sqlDatabase.beginTransaction();
    String s = "";
    for (Object idObj: ids) {
      String query = "select ID_CONTRAGENT from DOC where ID_CONTRAGENT = " + idObj.toString();
      Cursor c = sqlDatabase.rawQuery(query, null);
      result = c.moveToNext();
      c.close();
      if (result) {
        s += (s.isEmpty() ? "": ",") + idObj.toString();
      }
      else
      {
        query = "delete from CONTRAGENT where _id = " + idObj.toString();
        sqlDatabase.execSQL(query);
      }
    }
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();
    return s.isEmpty();
  }

  @Override
  public Boolean CategoryDelete(List ids) {
    Boolean result ;
    sqlDatabase.beginTransaction();
    String s = "";
    for (Object idObj: ids) {
      String query = "select ID_CATEGORY from GOOD where ID_CATEGORY = " + idObj.toString();
      Cursor c = sqlDatabase.rawQuery(query, null);
      result = c.moveToNext();
      c.close();
      if (result) {
        s += (s.isEmpty() ? "": ",") + idObj.toString();
      }
      else
      {
        query = "delete from CATEGORY where _id = " + idObj.toString();
        sqlDatabase.execSQL(query);
      }
    }
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();
    return s.isEmpty();
  }

  @Override
  public Boolean DocumentDelete(List ids) {
    boolean result;
    sqlDatabase.beginTransaction();
    String s = "";
    for (final Object idObj: ids) {
      final String queryCheck = "select distinct B.* \n" +
              "   from move A, move b \n" +
              "   where A.id_doc = " + idObj.toString() + " \n" +
              "       and b.id_good = a.id_good \n" +
              "       and b.id_doc > a.id_doc \n";
      final Cursor cCheck = sqlDatabase.rawQuery(queryCheck, null);
      result = cCheck.moveToNext();
      cCheck.close();
      if (result) {
        s += (s.isEmpty() ? "" : ",") + idObj.toString();
      }
      else {
        String goodIds = "";
        String queryCheck2 = "select ID_GOOD from DOC_LIST where ID_DOC = " + idObj.toString();
        Cursor cCheck2 = sqlDatabase.rawQuery(queryCheck2, null);
        while (cCheck2.moveToNext()) {
          goodIds += (goodIds != "" ? "," : "") + cCheck2.getString(0);
        }
        cCheck2.close();

        // Removes the dependent rows before the header: marking codes, then movements, then lines,
        // then the DOC row.
        String query = "delete from MARKING_CODE where ID_DOC = " + idObj.toString() + "\n";
        sqlDatabase.execSQL(query);
        query = "delete from MOVE where ID_DOC = " + idObj.toString() + "\n";
        sqlDatabase.execSQL(query);

        query = "delete from DOC_LIST where ID_DOC = " + idObj.toString() + "\n";
        sqlDatabase.execSQL(query);
        query = "delete from DOC where _id = " + idObj.toString() + "\n";
        sqlDatabase.execSQL(query);

        // Runs after this document's MOVE rows are gone, so each affected good's price falls back
        // to its latest remaining incoming batch. A document with no lines passes "", which
        // updates nothing.
        setGoodsPriceLast(goodIds);
      }
    }
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();

    // After commit, the autoincrement counters are reset to the current maximum ids, so ids freed
    // from the end of a table are reused. The map from getMaxBasketId is not used.
    doReCalcAutoIncrements();
    getMaxBasketId();

    return s.isEmpty();

  }

  @Override
  public Boolean UserDelete(List ids) {
    Boolean result ;
    sqlDatabase.beginTransaction();
    String s = "";
    for (Object idObj: ids) {
      String query = "select ID_USER from DOC where ID_USER = " + idObj.toString();
      Cursor c = sqlDatabase.rawQuery(query, null);
      result = c.moveToNext();
      c.close();
      if (result) {
        s += (s.isEmpty() ? "": ",") + idObj.toString();
      }
      else
      {
        query = "delete from USER where _id = " + idObj.toString();
        sqlDatabase.execSQL(query);
      }
    }
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();
    return s.isEmpty();
  }

  @Override
  public List<Integer> getExportImportListTable() {
    List<Integer> list = Arrays.asList(0, 1, 2, 3, 4, 5);
    List<Integer> tables = new ArrayList<Integer>();
    for (Integer item:list
         ) {
      switch (item) {
        case 0:
          tables.add(AppConstants.tidCATEGORY);
          break;
        case 1:
          tables.add(AppConstants.tidGOOD);
          break;
        case 2:
          tables.add(AppConstants.tidDOC_LIST);
          tables.add(AppConstants.tidDOC);
          tables.add(AppConstants.tidMOVE);
          tables.add(AppConstants.tidMARKING_CODE);
          break;
        case 3:
          tables.add(AppConstants.tidCONTRAGENT);
          break;
        case 4:
          tables.add(AppConstants.tidUSER);
          break;
      }
    }
    return tables;
  }

  @Override
  public void doReCalcAutoIncrements() {
    final String query = "select NAME from sqlite_sequence";
    Cursor c = sqlDatabase.rawQuery(query, null);
    String s = "";
    while (c.moveToNext()) {
      String tName = c.getString(0);
      s += "update SQLITE_SEQUENCE set seq = (select MAX(_id)   from " + tName +
              ") where NAME = '" + tName + "'\n";
    }
    c.close();

    sqlDatabase.beginTransaction();
    for (String s2: s.split("\n")) {
        try {
          sqlDatabase.execSQL(s2);
        } catch (Exception e) {
        }

    }
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();
  }

  @Override
  public void BeginTransaction() {
    if (!sqlDatabase.inTransaction())
      sqlDatabase.beginTransaction();
  }

  @Override
  public void CommitTransaction () {
    sqlDatabase.setTransactionSuccessful();
    sqlDatabase.endTransaction();

  }

  @Override
  public void DocFiscalDataUpdate(Integer docId, Map<String, String> fields) {
    String q = "";
    List<Object> bindArgs = new ArrayList<Object>();
    for (String s: fields.keySet()) {
      q += (!q.isEmpty() ? ", " : "") + s +"=?";
      bindArgs.add(String.valueOf(fields.get(s)));
    }
    String query = "update DOC set " + q + " where _id =" + docId;
    this.BeginTransaction();
      sqlDatabase.execSQL(query, bindArgs.toArray());
    this.CommitTransaction();
    return ;
  }

  @Override
  public Map<String, Object> getObjectData(Integer tableIndex, Integer id, String[] fields, String addSql) {
    String s1 = TextUtils.join(",", (fields == null || fields.length == 0 ? TABLE_FIELDS[tableIndex] : fields));
    String query = "SELECT " + s1 + " from " + TABLES_NAME[tableIndex] + " where (1=1) " +
        (id >= 0 ? " and _id = " + id: "") +
        (!addSql.isEmpty() ? " and " + addSql : "");
    Map<String, Object> result = new HashMap<>();

    Cursor c = sqlDatabase.rawQuery( query, null);
    if (c.moveToNext()) {
      Object val = null;
      for (Integer i = 0; i < c.getColumnCount(); i++) {
        int type = c.getType(i);
        val = null;
        switch (type) {
          case Cursor.FIELD_TYPE_INTEGER:
            val = c.getLong(i);
            break;
          case Cursor.FIELD_TYPE_FLOAT:
            val = c.getDouble(i);
            break;
          case Cursor.FIELD_TYPE_STRING:
            val = c.getString(i);
            break;
        }
        if (val != null)
          result.put(c.getColumnName(i), val);
      }
    }
    c.close();
    return result;
  }

  @Override
  public List<Map<String, Object>> getListTable(Integer tableIndex, Integer id, String addSql) {
    List<Map<String, Object>> result  = new ArrayList<Map<String, Object>>();
    String query = "SELECT " + TextUtils.join(",", TABLE_FIELDS[tableIndex]) +
        " from " + TABLES_NAME[tableIndex] + " where (1=1) " +
        (id >= 0 ? " and _id = " + id : "") +
        (addSql.isEmpty() ? "" : " and " + addSql);


    Cursor c = sqlDatabase.rawQuery(query, null);
    while (c.moveToNext()) {
      Map<String, Object> row = new HashMap<String, Object>();
        for (Integer i = 0; i < c.getColumnCount(); i++) {
           String type = TABLE_FIELDS_TYPE[tableIndex][i];
           Object data = null;
            switch (type)
            {
              case "INTEGER": data = c.getLong(i); break;
              case "REAL": data = c.getDouble(i); break;
              case "TEXT": data = c.getString(i); break;
              default: data = ""; break;
            }
           row.put(c.getColumnName(i), data);
        }
        result.add(row);
    }
    c.close();
    return result;
  }

  @Override
  public List<Double> getMoneyByShift(String shift) {
    List<Double> result = new ArrayList<Double>();

    String query = "select ifnull(BY_CAS.CASH,0), ifnull(BY_CARD.CARD,0), ifnull(BY_CARD.RETURN,0), " +
        "ifnull(BY_CAS.CASH,0) + ifnull(BY_CARD.CARD,0) - ifnull(BY_CARD.RETURN,0)     \n " +
        "     from (select sum(D.SUMM) as CASH                                                                   \n" +
        "                       from DOC D                                                                       \n" +
        "                       where (D.NUMBER_SHIFT = '" + shift + "' and D.TYPE_PAYMENT = 0 and D.DOC_TYPE = 1))" +
        " as BY_CAS   \n" +
        "               ,(select  sum(D.SUMM) AS CARD                                                            \n" +
        "                       from DOC D                                                                       \n" +
        "                       where (D.NUMBER_SHIFT = '" + shift + "' and D.TYPE_PAYMENT = 1 and D.DOC_TYPE = 1)) as BY_CARD \n" +
        "               ,(select  sum(D.SUMM) AS RETURN                                                          \n" +
        "                       from DOC D                                                                       \n" +
        "                       where (D.NUMBER_SHIFT = '" + shift + "' and D.DOC_TYPE = 4)) as BY_CARD \n";
    Cursor c = sqlDatabase.rawQuery( query, null);
    if (c.moveToNext()) {
        for (Integer i = 0; i < c.getColumnCount(); i++) {
          result.add(c.getDouble(i));
        }
    }
    c.close();
    return result;
  }

  @Override
  public List<List> getGoodByShift(String aShift, Integer aType) {
    List<List> result = new ArrayList<>();
    String query = "select  G._id, G.NAME_SHORT, SUM(M.AMOUNT) * " + (aType == 0 ? -1 : 1) + "  as COUNT, G.UNIT \n" +
        "        from DOC D                                        \n" +
        "        join MOVE M on D._id = M.ID_DOC                   \n" +
        "        join GOOD G on M.ID_GOOD = G._id                  \n" +
        "        where D.NUMBER_SHIFT = '" + aShift + "'          and D.DOC_TYPE = " +
        (aType == 0 ? AppConstants.mcSale : AppConstants.mcReturnSale) + "\n" +
        "group by G._id                                            \n" +
        "order by COUNT desc                                       \n";

    Cursor c = sqlDatabase.rawQuery( query, null);
    while (c.moveToNext()) {
      List<Object> row = new ArrayList<>();
      row.add(c.getInt(0));
      row.add(c.getString(1));
      row.add(c.getDouble(2));
      row.add(c.getString(3));
      result.add(row);
    }
    c.close();
    return result;

  }

  @Override
  public void GoodPriceUpdate(Integer iDoc) {
    String query = "select   \n" +
        "' update GOOD '  \n" +
        "        ||' set PRICE = '  \n" +
        "        || A.PRICE   \n" +
        "        || case when G.MARKUP > 0 then ', SELLING_PRICE = ' || (A.PRICE + A.PRICE * G.MARKUP / 100)  \n" +
        "                when G.MARKUP = 0 and SELLING_PRICE = 0 then ', SELLING_PRICE = ' || A.PRICE  \n" +
        "                when G.MARKUP = 0 and SELLING_PRICE > 0 then '' end  \n" +
        "        || ' where _id = ' || A.ID_GOOD  \n" +
        "from DOC_LIST A  \n" +
        "join GOOD G on A.ID_GOOD = G._id  \n" +
        "where A.ID_DOC = " + iDoc.toString()
        ;
    // Every single quote becomes a double quote. SQLite reads a double-quoted token that names no
    // column as a string literal, so the fragments still concatenate into statement text.
    query = query.replaceAll("'","\"");
    Cursor c = sqlDatabase.rawQuery( query, null);

    while (c.moveToNext()) {
      query = c.getString(0);
      if (query != null) {
      sqlDatabase.execSQL(query);
      }
    }
    c.close();
    return;
  }

  @Override
  public String ExportData(Context ctx, String file, String prefFile, String intFileDir) {

    ArrayList<String> files = new ArrayList<String>();
    files.add(prefFile);
    String result = "";
    for (Integer i : this.getExportImportListTable()) {
      String s = "";
      for (String field: TABLE_FIELDS[i]) {
        // Joins all fields into one text column with ';' between them. Nulls become '' and any ';'
        // inside a value becomes a space, so the row (5, 'Tea;Green', NULL) exports as "5;Tea
        // Green;".
        s += (s != ""  ? "||';'||" : "") + "case  when " + field + "  is null then '' else " +
                " replace("+ field +",'" + ";" + "',' ') end \n";
      }
      Boolean hasImg = ( i == AppConstants.tidCATEGORY || i == AppConstants.tidGOOD);
      final String query = "SELECT " + s + (hasImg ?
              ", case  when IMAGE is null then '' else IMAGE end FROM  " + TABLES_NAME[i] + " \n" :
              " FROM  " + TABLES_NAME[i] + "\n");

      if (!query.isEmpty() ) {
        Cursor c = sqlDatabase.rawQuery(query, null);
        String strData = "";
        while (c.moveToNext()) {
          strData += c.getString(0) + "\n";
          // CATEGORY and GOOD rows also carry IMAGE as a second column. Each non-empty image name
          // is added to the zip list as a file in intFileDir.
          if (c.getString(0).length() > 0 && hasImg && c.getString(1).length() > 0) {
              files.add(intFileDir +"/"+ c.getString(1));
          }
        }
        c.close();
        // записываем файл
        if (strData != "")
          try {
            FileOutputStream fileOutput = ctx.openFileOutput(TABLES_NAME[i] + ".CSV", Context.MODE_PRIVATE);
            files.add(intFileDir +"/"+ TABLES_NAME[i] + ".CSV");
            fileOutput.write(strData.getBytes());
            fileOutput.close();
          } catch (Exception e) {result += "ExportGo" +  "\n" + e;}
      }
    }
    try {
      if (files.size() > 0) Zipper.zip(files, file);
    } catch (Exception e) {result += "ExportGo" +  "\n" + e;}
    return result;
  }

  public ArrayList<File> listFiles(File path)
  {
    ArrayList <File> a = new ArrayList<File>();

    for ( File f : path.listFiles())
    {
      if ( f.isFile() )
      {
        a.add(f);
      }
    }
    return a;
  }


  @Override
  public String ImportData(Context ctx, String fileImport, String prefFile, String crtDir, int param1) {

    String result = "";

    try {
      List<Integer> tables = this.getExportImportListTable();
      // удаляем предыдущие файлы в папке
      for (Integer i : tables) {
        File file = new File(crtDir, TABLES_NAME[i] + ".CSV");
        file.delete();
      }
      Zipper.unzip(fileImport, crtDir);

      ArrayList <File> files = listFiles(new File(crtDir));
      String query = "";
      List<Object[]> queryArgs = new ArrayList<Object[]>();
      for (Integer i : tables) {
        query += "delete from " +  TABLES_NAME[i] + "\n";
        queryArgs.add(new Object[0]);

        for (File f:files) {
          if (f.getName().toUpperCase().equals((TABLES_NAME[i] + ".CSV").toUpperCase())) {
            try {
              // читаем файл
              FileInputStream fin = ctx.openFileInput(f.getName());

              byte[] buffer = new byte[fin.available()];
              fin.read(buffer);
              String str = new String(buffer);
              String[] lines = str.split("\n");

              Integer cntInsert = 0;

              for (String newItem : lines) {
                String[] newItems = newItem.split(";");
                String strValues = "";
                String strFields = "";
                List<Object> values = new ArrayList<Object>();
                // Values are matched to fields by position, and missing trailing values leave
                // those columns out. TEXT is kept trimmed, and an empty non-TEXT value becomes
                // null. REAL keeps only digits, '.' and '-', so "12.5 kg" gives 12.5. Other types
                // parse as Long. If that parse fails, the error is recorded, "*" becomes null, and
                // any other text stays a string.
                for (Integer j = 0; j < TABLE_FIELDS[i].length; j++) {
                  if (j < newItems.length) {
                    String newItem2 = newItems[j].trim();
                    Object value = newItem2;
                    if (TABLE_FIELDS_TYPE[i][j].equals("TEXT")) {
                      value = newItem2;
                    } else if (newItem2.isEmpty()) {
                      value = null;
                    } else if (TABLE_FIELDS_TYPE[i][j].equals("TEXT")) {
                      value = newItem2;
                    } else if (TABLE_FIELDS_TYPE[i][j].equals("REAL")) {
                      value = Double.valueOf(newItem2.replaceAll("[^0-9.-]", ""));
                    } else {
                      try {
                        value = Long.valueOf(newItem2.replaceAll("[^0-9.-]", ""));
                      } catch (Exception e) {result += e; if (newItem2.equals("*")) value = null;}
                    }

                    strFields += (strFields.isEmpty() ? "" : ",") + TABLE_FIELDS[i][j];
                    strValues += (strValues.isEmpty() ? "" : ",") + "?";
                    values.add(value);

                  }
                }

                query += "insert into " + TABLES_NAME[i] + "(" + strFields + ") values(" + strValues + " )\n";
                queryArgs.add(values.toArray());
                cntInsert++;

                // For table index 1, only the first param1 rows are inserted; for example, with
                // param1 = 50, at most 50 rows of that file are imported.
                if (i == 1 && (cntInsert >= param1)) {
                  break;
                }
              }
              fin.close();
              f.delete();
            } catch (Exception e) {result += e;}
          }
        }

        // Runs every statement collected so far inside one transaction, skipping any that fail. It
        // then copies a bundled <package>_preferences.xml over prefFile if present, and resets the
        // autoincrement counters to the new maxima.
        if (query != "") {
          sqlDatabase.beginTransaction();

          String[] queryArr = query.split("\n");
          for (int k = 0; k < queryArr.length; k++) {
            try {
              sqlDatabase.execSQL(queryArr[k], queryArgs.get(k));
            }
            catch (Exception e)
            {result += e;}
          }
          sqlDatabase.setTransactionSuccessful();
          sqlDatabase.endTransaction();

          File prefSorces = new File(crtDir + "/" + ctx.getPackageName() +"_preferences.xml");
          if (prefSorces.exists()) {
            File prefDest = new File(prefFile);
            prefDest.delete();
            try {
              AppConstants.copyFile(prefSorces, prefDest);
            } catch (Exception e) {result += e;}
          }

          doReCalcAutoIncrements();
        }
      }
      // Runs after all tables, whether or not any were imported.
      DBDataDefault.checkUserDefault(sqlDatabase);
    } catch (Exception e) {result += e;}
    return result;
  }

  @Override
  public DataContent.DataItem searchForBarCode(String aBarCode, Integer aTable) {
    if (!aBarCode.isEmpty()) {
      DataContent dc = this.getTableContent(aTable, this.getObjectAddSelect(aTable),
              " WHERE BARCODE = '" + aBarCode.replace("'", "''") +"'");
      if (dc != null && dc.ITEMS.size() > 0)
        return dc.ITEMS.get(0);
      else return null;
    }
    return null;
  }

  @Override
  public List<List<Object>> getCategoryListWith(String extraRowName) {
    String query = "select _id, NAME, IMAGE, MARKUP  from CATEGORY union " +
        "select -1 as _id, '" + extraRowName + "' as NAME, '', -1";
    return SQLToList(query);
  }

  @Override
  public String ReCalcForCategory(Integer categoryId, Double markup) {
    try {
      BeginTransaction();
      String query = "UPDATE GOOD SET SELLING_PRICE = PRICE + PRICE / 100 * " + AppConstants.frmDecimal.format(markup) +
          ", MARKUP = " + AppConstants.frmDecimal.format(markup) + " WHERE ID_CATEGORY = " + categoryId;
      sqlDatabase.execSQL(query);
      CommitTransaction();
      return "";
    } catch (Exception e) {
      return "" + e;
    }
  }

    /**
     * Converts every row into a list typed by SQLite storage type, with integers as Long and reals
     * as Double. A NULL value becomes "".
     */
    private List<List<Object>> SQLToList(String query) {
        List<List<Object>> result = new ArrayList<>();

        Cursor c = sqlDatabase.rawQuery( query, null);
        while (c.moveToNext()) {
            List<Object> row = new ArrayList<>();
            for (Integer i = 0; i < c.getColumnCount(); i++) {
                int type = c.getType(i);
                switch (type)
                {
                    case Cursor.FIELD_TYPE_INTEGER: row.add(c.getLong(i)); break;
                    case Cursor.FIELD_TYPE_FLOAT: row.add(c.getDouble(i)); break;
                    case Cursor.FIELD_TYPE_STRING: row.add(c.getString(i)); break;
                    default: row.add(c.getString(i) != null ? c.getString(i): ""); break;
                }
            }
            result.add(row);
        }
        c.close();
        return result;
    }

  @Override
  public String getReturnDocWhere(Integer docType) {
    if (docType.equals(AppConstants.mcReturnSale))
        return " where _id in ( \n" +
                " select DF.ID_DOC \n" +
                "        from (select DL.ID_DOC, SUM(DL.AMOUNT - ifnull( \n" +
                "                        (select SUM(DL1.AMOUNT)    \n" +
                "                        from DOC D1    \n" +
                "                        join DOC_LIST DL1 on D1.ID_DOC_SALE = D._id    \n" +
                "                        and DL1.ID_DOC = D1._id    \n" +
                "                        and DL.ID_GOOD = DL1.ID_GOOD   \n" +
                "                ),0)) AS OST   \n" +
                "from DOC D join DOC_LIST DL on D._id = DL.ID_DOC   \n" +
                "group by D._id) As DF  \n" +
                "where DF.OST > 0 and DOC_TYPE = 1) \n";
    else
      return " where _id in ( \n" +
              " select ID_DOC \n" +
              "  from DOC_OST \n" +
              "  where OST > 0 and DOC_TYPE = 0  group by ID_DOC) \n";

  }

  @Override
  public List<List<Object>> repInventoryData(Integer docId) {
    String query = String.format("select DL.GOOD_NAME, G.ARTICLE, G.UNIT, " +
           " DF.OST_BEFORE, DF.OST_BEFORE +  DF.AMOUNT, DF.AMOUNT" +
            "                                            \n" +
            "  from (                                                                                                                       \n" +
            "          select M.ID_GOOD, M.ID_DOC                                                                                           \n" +
            "                    ,(select SUM(M1.AMOUNT) from MOVE M1 where M1.ID_DOC < M.ID_DOC and M1.ID_GOOD = M.ID_GOOD) AS OST_BEFORE  \n" +
            "                    ,SUM(M.AMOUNT) AS AMOUNT                                                                                   \n" +
            "                 from MOVE M where M.ID_DOC = %s                                                                               \n" +
            "                 group by M.ID_GOOD                                                                                            \n" +
            "       ) DF                                                                                                                    \n" +
            "       join DOC_LIST DL on DL.ID_GOOD = DF.ID_GOOD and DL.ID_DOC = DF.ID_DOC                                                   \n" +
            "       join GOOD G on G._id = DF.ID_GOOD                                                                                       \n", docId.toString());
    return SQLToList(query);
  }

  @Override
  public List<List<Object>> repGoodOstData(Long aDate, Integer Id_Good, Integer aId_Category, Integer supplierId) {
    String query = "select  G.NAME, G.ARTICLE, G.UNIT, SUM(M1.AMOUNT) AS OST, M.PRICE,  M.PRICE * SUM(M1.AMOUNT) AS SUMM \n" +
        "from MOVE M                                                                                         \n" +
        "     join MOVE M1 on M1.ID_GOOD = M.ID_GOOD and M1.ID_DOC_OP = M.ID_DOC_OP                          \n" +
        "     join GOOD G on G._id = M.ID_GOOD                                                               \n" +
        "     join DOC D ON D._id = M1.ID_DOC and D.TIMESTAMP <= " + aDate + "               \n" +
        "where M.ID_DOC = M.ID_DOC_OP                                                                        \n" +
            (supplierId > 0 ? " and D.ID_CONTRAGENT = " + supplierId.toString() : "") + "\n" +
            (Id_Good > 0 ? " and G._id = " + Id_Good.toString() : "") + "\n" +
            (aId_Category > 0 ? " and G._id in (select _id from GOOD where ID_CATEGORY =" + aId_Category.toString() + ")" : "") +
        "\ngroup by M.ID_GOOD, M.PRICE                                                                         \n" +
        "having SUM(M1.AMOUNT) > 0                                                                           \n" +
        "order by G.NAME                                                                                     \n";

    return SQLToList( query );
  }

  @Override
  public List<List<Object>> repGoodRecycleData(Long aDate, Long aDate2, Integer Id_Good, Integer aId_Category) {
    // For goods moved between aDate and aDate2 inclusive, gives opening stock (before aDate),
    // incoming (types 0 and 5 plus positive type 3 moves), outgoing (types 1, 2 and 4 plus
    // negative type 3, sign flipped) and closing stock (up to aDate2), each rounded to 3 places.
    // With opening 10, incoming 5 and outgoing 4, closing is 11.
    String query = "select A.NAME, A.ARTICLE, A.UNIT\n" +
        "   ,ifnull((select ROUND(SUM(B.AMOUNT),3) \n" +
        "               from MOVE B\n" +
        "               join DOC D on D._id = B.ID_DOC and D.TIMESTAMP < " + aDate +
        " \n               where B.ID_GOOD = A._id),0.0) AS OST_FROM\n" +
        "   ,ifnull((select ROUND(SUM(B.AMOUNT),3) \n" +
        "               from MOVE B\n" +
        "               join DOC D on D._id = B.ID_DOC \n" +
        "                    and (D.DOC_TYPE in (0,5) or" +
        " (D.DOC_TYPE = 3 and B.AMOUNT > 0)) \n" +
        "                    and  D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP <= " + aDate2 + "\n" +
        "               where B.ID_GOOD = A._id),0.0) AS INC\n" +
        "   ,ifnull((select ROUND(SUM(B.AMOUNT * -1),3) \n" +
        "               from MOVE B\n" +
        "               join DOC D on D._id = B.ID_DOC \n" +
        "                   and (D.DOC_TYPE in (1,2,4) or (D.DOC_TYPE = 3 and B.AMOUNT < 0)) \n" +
        "                   and  D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP <= " + aDate2 + " \n" +
        "               where B.ID_GOOD = A._id),0.0) AS DEC\n" +
        "   ,ifnull((select ROUND(SUM(B.AMOUNT),3) \n" +
        "               from MOVE B\n" +
        "               join DOC D on D._id = B.ID_DOC and D.TIMESTAMP <= " + aDate2 + "\n" +
        "               where B.ID_GOOD = A._id),0.0) AS OST_TO\n" +
        "    from GOOD A\n" +
        "        where A._Id in (select distinct M.ID_GOOD\n" +
        "                                    from MOVE M  \n" +
        "                                    join DOC V on V._id = M.ID_DOC  \n" +
        "                                    and  V.TIMESTAMP >= " + aDate +
        " and V.TIMESTAMP <= " + aDate2 + ")" +
            ((Id_Good > 0) ?  " and A._id = " + Id_Good.toString() : "") +
            (aId_Category > 0 ? " and A.ID_CATEGORY =" + aId_Category.toString()  : "") +
        "\n order by A.NAME                                                                                     ";

    return SQLToList(query);
  }

  @Override
  public List<List<Object>> repMoneyRecycleData(Long aDate, Long aDate2, Integer aId_Good, Integer aId_Category) {

    // Gives money figures per good moved in [aDate, aDate2). Stock values use the incoming batch
    // price joined through ID_DOC_OP; DEC is the absolute sale and return value, DISCOUNT is the
    // absolute sum of line discounts, and PROFIT is (sale price - batch price) * quantity minus
    // discount for sales. For example, 2 sold at 100 from a batch bought at 70 with a discount of
    // 10 gives a profit of 50. The dashed lines are SQL line comments, each ended by its newline.
    String query = "select A.NAME, A.ARTICLE, A.UNIT                                                                                                  \n" +
        "   ,ifnull(                                                                                                               \n" +
        "            (select sum(DF.PRICE_BUY * DF.AMOUNT)                                                                         \n" +
        "               from (select  M.AMOUNT as AMOUNT, M1.PRICE as PRICE_BUY                                                    \n" +
        "                        from DOC D                                                                                        \n" +
        "                        join MOVE M on  D._id = M.ID_DOC and D.DOC_TYPE in (0,1,2,3,4,5)\n" +
        "                             and M.ID_GOOD = A._id                                                                        \n" +
        "                             and D.TIMESTAMP < " + aDate + "                                                            \n" +
        "                        left join MOVE M1 on M1.ID_GOOD = M.ID_GOOD and M1.ID_DOC_OP = M1.ID_DOC                          \n" +
        "                             and M1.ID_DOC_OP = M.ID_DOC_OP) as DF)                                                       \n" +
        ",0.0) AS OST_FROM                                                                                                         \n" +
        "   ,ifnull((select ABS(SUM(B.AMOUNT*B.PRICE)) AS SUMM                                                                     \n" +
        "               from MOVE B                                                                                                \n" +
        "               join DOC D on D._id = B.ID_DOC                                                                             \n" +
        "                    and B.ID_GOOD = A._id                                                                                 \n" +
        "                    and D.DOC_TYPE in (0,5)                                               \n" +
        "                    and D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP < " + aDate2 + ")                              \n" +
        ",0.0) AS INC                                                                                                              \n" +
        "-----------------------------------------                                                                                 \n" +
        "   ,ifnull((select ABS(sum(M.AMOUNT * M.PRICE))                                                                           \n" +
        "            from DOC D                                                                                                    \n" +
        "            join MOVE M on  D._id = M.ID_DOC and D.DOC_TYPE in (1,4)                              \n" +
        "                 and M.ID_GOOD =  A._id                                                                                   \n" +
        "                 and D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP < " + aDate2 + "                                  \n" +
        "            left join MOVE M1 on M1.ID_GOOD = M.ID_GOOD and M1.ID_DOC_OP = M1.ID_DOC                                      \n" +
        "                 and M1.ID_DOC_OP = M.ID_DOC_OP)                                                                          \n" +
        ",0.0) AS DEC                                                                                                              \n" +
        "----------------------------------------                                                                                  \n" +
        "   ,ifnull(                                                                                                               \n" +
        "            (select sum(DF.PRICE_BUY * DF.AMOUNT)                                                                         \n" +
        "               from (select  M.AMOUNT as AMOUNT, M1.PRICE as PRICE_BUY                                                    \n" +
        "                        from DOC D                                                                                        \n" +
        "                        join MOVE M on  D._id = M.ID_DOC and D.DOC_TYPE in  (0,1,2,3,4,5)\n" +
        "                             and M.ID_GOOD = A._id                                                                        \n" +
        "                             and D.TIMESTAMP <= "+ aDate2 + "                                                           \n" +
        "                        left join MOVE M1 on M1.ID_GOOD = M.ID_GOOD and M1.ID_DOC_OP = M1.ID_DOC                          \n" +
        "                             and M1.ID_DOC_OP = M.ID_DOC_OP) as DF)                                                       \n" +
        " ,0.0) AS OST_TO                                                                                                          \n" +
        "----------------------------------------                                                                                  \n" +
        "   ,ifnull( Abs(                                                                                                          \n" +
        "            (select sum(case when DL.DISCOUNT_TYPE     = 1 then                                                               \n" +
        "                           cast(cast(100 * (M.PRICE * DL.DISCOUNT) /100 * DL.AMOUNT as INTEGER)as REAL) / 100       \n" +
        "                                else DL.DISCOUNT end)                                                                     \n" +
        "                from (select M.ID_GOOD, D._id AS ID_DOC, sum(M.PRICE * M.AMOUNT) as SUMM                                  \n" +
        "                        from DOC D                                                                                        \n" +
        "                        join MOVE M on  D._id = M.ID_DOC and D.DOC_TYPE in (1,4)                  \n" +
        "                             and M.ID_GOOD = A._id                                                                        \n" +
        "                             and D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP < " + aDate2 + "\n" +
        "                        left join MOVE M1 on M1.ID_GOOD = M.ID_GOOD and M1.ID_DOC_OP = M1.ID_DOC                          \n" +
        "                             and M1.ID_DOC_OP = M.ID_DOC_OP                                                               \n" +
        "                        group by D._id, M.ID_GOOD                                                                         \n" +
        "                             ) as DF                                                                                      \n" +
        "                        left join MOVE M on M.ID_DOC = DF.ID_DOC and M.ID_GOOD = DF.ID_GOOD                               \n" +
        "                        left join DOC_LIST DL on DL.ID_DOC = DF.ID_DOC and DL.ID_GOOD = DF.ID_GOOD))                      \n" +
        ",0.0) AS DISCOUNT                                                                                                         \n" +
        "----------------------------------------                                                                                  \n" +
        "   ,ifnull( (select sum(SUMM) from (                                                                                      \n" +
        "             select sum(case when D.DOC_TYPE in (2,3) then M.PRICE * M.AMOUNT                 \n" +
        "                             when D.DOC_TYPE = 0 then M.PRICE * M.AMOUNT                                     \n" +
        "                             when D.DOC_TYPE = 1  then (M.PRICE - M1.PRICE) * ABS(M.AMOUNT) -                    \n" +
        "                                  case when DL.DISCOUNT_TYPE = 1 then cast(cast(100 * (M.PRICE * DL.DISCOUNT) / 100 * ABS(M.AMOUNT) as INTEGER)as REAL) / 100        \n" +
        "                                       else DL.DISCOUNT end                                                               \n" +
        "                             when D.DOC_TYPE = 4 then (M.PRICE - M1.PRICE) * M.AMOUNT * -1                 \n" +
        "                         end) as SUMM                                                                                      \n" +
        "                 from DOC D                                                                                               \n" +
        "                     join MOVE M on  D._id = M.ID_DOC and D.DOC_TYPE in (1,2,3,4)\n" +
        "                           and M.ID_GOOD = A._id                                                                          \n" +
        "                           and D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP < " + aDate2 + "                        \n" +
        "                     left join MOVE M1 on M1.ID_GOOD = M.ID_GOOD and M1.ID_DOC_OP = M1.ID_DOC                             \n" +
        "                           and M1.ID_DOC_OP = M.ID_DOC_OP                                                                 \n" +
        "                     join DOC_LIST DL on DL.ID_DOC = D._id and DL.ID_GOOD = M.ID_GOOD                                     \n" +
        "                 group by D._id, M.ID_GOOD) as DF)                                                                        \n" +
        ",0.0) AS PROFIT                                                                                                           \n" +
        "----------------------------------------                                                                                  \n" +
        "    from GOOD A                                                                                                           \n" +
        "        where A._Id in                                                                                                    \n" +
        "		    (select distinct M.ID_GOOD                                                                                     \n" +
        "                from MOVE M                                                                                               \n" +
        "                join DOC V on V._id = M.ID_DOC                                                                            \n" +
        "                     and  V.TIMESTAMP >=" + aDate + " and V.TIMESTAMP < " + aDate2 + ")       \n" +
        ((aId_Good > 0) ?  " and A._id = " + aId_Good.toString() : "") +
        (aId_Category > 0 ? " and A.ID_CATEGORY =" + aId_Category.toString()  : "") + "\n order by A.NAME  ";

    return SQLToList(query);

  }

  @Override
  public List<List<Object>> repPurchaseData(Long aDate, Long aDate2, Integer Id_Good, Integer aId_Category, Integer supplierId) {
    String query = "select G.GOOD_NAME, B.ARTICLE, C.NAME, G.ID_DOC, A.TIMESTAMP, G.UNIT, " +
        " (select sum(HDL.AMOUNT)                                              \n" +
        "    from MOVE HDL                                                     \n" +
        "    join DOC HD on HDL.ID_DOC = HD._id and                            \n" +
        "                   HD._id = A._id and                                 \n" +
        "                   HD.TIMESTAMP >= " + aDate + " and             \n" +
        "                   HD.TIMESTAMP <= " + aDate2 + " and               \n" +
        "                   HD.DOC_TYPE in (0,5) and \n" +
        "                   HDL.ID_GOOD = G.ID_GOOD) as AMOUNT,                \n " +
        "G.PRICE,                                                             \n" +
        " (select sum(HDL.AMOUNT * HDL.PRICE)                                  \n" +
        "    from MOVE HDL                                                     \n" +
        "    join DOC HD on HDL.ID_DOC = HD._id and                            \n" +
        "                   HD._id = A._id and                                 \n" +
        "                   HD.TIMESTAMP >= " + aDate + " and             \n" +
        "                   HD.TIMESTAMP <= " + aDate2 + " and               \n" +
        "                   HD.DOC_TYPE in (0,5) and \n" +
        "                   HDL.ID_GOOD = G.ID_GOOD) as PRICE                  \n" +
        " from DOC A                                                           \n" +
        "  join DOC_LIST G on G.ID_DOC = A._id                                 \n" +
        "  left join GOOD B on G.ID_GOOD = B._id                               \n" +
        "  left join CONTRAGENT C on C._id = A.ID_CONTRAGENT                   \n" +
        " where A.DOC_TYPE = 0 and A.TIMESTAMP >= " + aDate + " and A.TIMESTAMP <= " + aDate2 +
            ((supplierId > 0) ?  " and A.ID_CONTRAGENT = " + supplierId.toString() : "") +
            ((Id_Good > 0) ?  " and G.ID_GOOD = " + Id_Good.toString() : "") +
            (aId_Category > 0 ? " and G.ID_GOOD in (select _id from GOOD where ID_CATEGORY =" + aId_Category.toString()  + ")" : "") +
        "\n order by G.GOOD_NAME ";

    return SQLToList(query);

  }

  @Override
  public List<List<Object>> repSaleData(Long aDate, Long aDate2, Integer aId_Good, Integer aId_Category, Integer supplierId) {
    String query = "select DF.*                                                                                            \n" +
        "	,ifnull(D._id, 0), ifnull(D.TIMESTAMP,0), ifnull(ABS(M.AMOUNT),0.0), ifnull(M.PRICE, 0.0), \n" +
        "    ifnull(case when DL.DISCOUNT_TYPE = 1 then (ABS(M.AMOUNT) * M.PRICE) / 100 * DL.DISCOUNT   \n" +
        "		else DL.DISCOUNT end, 0.0)  as DISCOUNT,                                                \n" +
        "    ifnull((ABS(M.AMOUNT) *M.PRICE) -                                                          \n" +
        "		case when DL.DISCOUNT_TYPE = 1 then (ABS(M.AMOUNT) * M.PRICE) / 100 * DL.DISCOUNT            \n" +
        "		else DL.DISCOUNT end, 0.0) as PROFIT                                                    \n" +
        "   from (                                                                                      \n" +
        "		select M.ID_GOOD, DL.GOOD_NAME, G.ARTICLE ,DL.UNIT,                                     \n" +
        "			ifnull(CT.NAME,'') as CONTRAGENT_NAME,                                              \n" +
        "			D.TYPE_PAYMENT, D._ID as ID_DOC, D.TIMESTAMP,                                       \n" +
        "			ABS(M.AMOUNT), M.PRICE,                                                             \n" +
        "            case when DL.DISCOUNT_TYPE = 1 then (ABS(M.AMOUNT) * M.PRICE) / 100 * DL.DISCOUNT  \n" +
        "				else (DL.DISCOUNT / ABS(DL.AMOUNT)) *ABS(M.AMOUNT) end as DISCOUNT,             \n" +
        "               (ABS(M.AMOUNT) * M.PRICE) -                                                     \n" +
        "				case when DL.DISCOUNT_TYPE = 1 then (ABS(M.AMOUNT) * M.PRICE) / 100 * DL.DISCOUNT    \n" +
        "					else (DL.DISCOUNT / ABS(DL.AMOUNT)) *ABS(M.AMOUNT) end as PROFIT            \n" +
        "	 from DOC D                                                                                 \n" +
        "	 join MOVE M on  D._id = M.ID_DOC and D.DOC_TYPE = 1                                        \n" +
        "	 join DOC_LIST DL on DL.ID_DOC = D._id and DL.ID_GOOD = M.ID_GOOD                           \n" +
        "	 join GOOD G on G._id = M.ID_GOOD                                                           \n" +
        "	 left join CONTRAGENT CT on CT._id = D.ID_CONTRAGENT                                        \n" +
        "           where D.TIMESTAMP >= " + aDate + " and D.TIMESTAMP <= " + aDate2 +
        ((supplierId > 0) ?  " and D.ID_CONTRAGENT = " + supplierId.toString() : "") +
        ((aId_Good > 0) ?  " and M.ID_GOOD = " + aId_Good.toString() : "") +
        (aId_Category > 0 ? " and M.ID_GOOD in (select _id from GOOD where ID_CATEGORY =" + aId_Category.toString()  + ")" : "") +
        "              order by M.ID_GOOD                                                               \n" +
        "	 ) as DF                                                                                    \n" +
        "        left join DOC D on D.ID_DOC_SALE = DF.ID_DOC                                           \n" +
        "        left join MOVE M on  D._id = M.ID_DOC and M.ID_GOOD = DF.ID_GOOD and D.DOC_TYPE = 4    \n" +
        "        left join DOC_LIST DL on DL.ID_DOC = D._id and DL.ID_GOOD = M.ID_GOOD					\n" ;

    return SQLToList(query);

    }

  @Override
  public List<String> LoginCheck(String alogin, String apassword) {
    String s  = "";
    for (Integer i = 0; i < TABLE_FIELDS[AppConstants.tidUSER].length; i++ ) {
      s += (s.isEmpty() ? "" : ",") + TABLE_FIELDS[AppConstants.tidUSER][i];
    }
    String query = "select " + s + " \n" +
        "    from USER \n" +
        "    where NAME=? and PASSWORD = ?";

    List<String> result = null;
    Cursor c = sqlDatabase.rawQuery(query, new String[]{String.valueOf(alogin), String.valueOf(apassword)});
    if (c.moveToNext()) {
      result = new ArrayList<String>();
      for (Integer i = 0; i < c.getColumnCount(); i++) {
        result.add(c.getString(i));
      }
    } else {
      DBDataDefault.checkUserDefault(sqlDatabase);
    }

    c.close();

    return result;
  }

  @Override
  public String getUserDefaultPassword() {
    return DBDataDefault.getUserDefault(sqlDatabase);
  }

}
