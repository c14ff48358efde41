/*
 * Defines the SQLite schema as parallel arrays indexed by table position and builds the database
 * from them through Android's SQLiteOpenHelper. TABLES_NAME, DATA_TYPE, TABLE_FIELDS,
 * TABLE_FIELDS_TYPE, TABLE_FIELDS_ADD and TABLE_ORDER share one index, so entry i of each
 * describes the same object. DATA_TYPE 1 marks a view whose SQL is in VIEWS at that index.
 * onCreate builds every table and view, the indexes and the admin user; onUpgrade carries older
 * files forward step by step to version 8.
 */
package main.DB.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import main.Library.AppConstants;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Index 4, "DOC_LIST A", has a space in its name, so createTableOrView creates nothing for it;
     * placed in a FROM clause it reads as DOC_LIST with alias A.
     */
    public final static String[] TABLES_NAME =      {"CATEGORY"     ,"GOOD"          ,"DOC_LIST"               ,"DOC"        ,"DOC_LIST A"     ,"CONTRAGENT" ,"USER",  "MOVE","GOOD_OST","DOC_OST","MARKING_CODE" };
    /**
     * 0 means a table built from TABLE_FIELDS, 1 a view built from VIEWS; GOOD_OST (8) and DOC_OST
     * (9) are the views.
     */
    public final static Integer[] DATA_TYPE =       {0              ,0               ,0                        ,0            ,0                ,0            ,0        ,     0,        1,        1,         0     };

    //наименование полей таблиц

    public final static String[][] TABLE_FIELDS = {
            {"_id"          ,"NAME"           , "IMAGE"          ,"ARTICLE"   ,"MARKUP"                                                             },
            {"_id"          ,"NAME"           , "NAME_SHORT"     ,"PRICE"      ,"BARCODE"    ,"IMAGE"    ,"ID_CATEGORY" ,"UNIT"            ,"ARTICLE" ,"MARKUP" ,"SELLING_PRICE", "IS_MARKING_CODE"},
            {"_id"          ,"ID_DOC"         , "GOOD_NAME"      ,"PRICE"      ,"PRICE_SALE" ,"AMOUNT"   ,"SUMM"        ,"UNIT"           ,"ID_GOOD"  ,"DISCOUNT","DISCOUNT_TYPE", "IS_MARKING_CODE"},
            {"_id"          ,"SUMM"           , "RECIEVED"       ,"TIMESTAMP",
                    "ORG_NAME","ORG_ADDRESS","ORG_PLACE",
                    "CASHIER","CASHIER_INN","WWW_FISCAL_ORG","ORG_INN","FACTORY_NUMBER",
                    "NUMBER_SHIFT","NUMBER_CASH_DOC","CASH_REGISTER_NUMBER","FISCAL_NUMBER_HOLDER","FISCAL_NUMBER_DOC","FISCAL_DOCUMENT_FEATURE",
                    "DOC_TYPE","ID_USER","ID_CONTRAGENT",
                    "TYPE_PAYMENT","ID_DOC_SALE","PAY_REF"                                                                                            },
            {"_id"          ,"ID_DOC"         , "GOOD_NAME"      ,"PRICE",             "PRICE_SALE" ,"AMOUNT" ,"SUMM","UNIT"    },
            {"_id"          ,"NAME"           , "ADDRESS"        ,"PHONE"      ,"EMAIL"      ,"COMMENTS" },
            {"_id"          ,"NAME"           , "PASSWORD"       ,"PERMISSION","ACTION_DENIED"                                                            },
            {"_id"          ,"ID_GOOD"        , "ID_DOC"         ,"ID_DOC_OP"  ,"AMOUNT"     ,"PRICE"    },

            {"_id"          ,"NAME"           , "NAME_SHORT"     ,"PRICE"      ,"BARCODE"    ,"IMAGE"    ,"ID_CATEGORY" ,"UNIT"            ,"ARTICLE" ,"MARKUP" ,"SELLING_PRICE", "OST", "IS_MARKING_CODE"},
            {"_id"          ,"ID_GOOD"        , "ID_DOC"          ,"ID_DOC_OP"  ,"INC"        ,"DEC"      , "OST"                , "PRICE_PURCHASED",  "PRICE_SALE"},
            {"_id"          ,"ID_DOC"         ,"ID_GOOD" , "MARKING_CODE"  }
};

    //типы полей
    public final static String[][] TABLE_FIELDS_TYPE = {
            {"INTEGER"      ,"TEXT"         ,"TEXT"   ,"TEXT"   ,"REAL"    },
            {"INTEGER"      ,"TEXT"         ,"TEXT"   ,"REAL"   ,"TEXT"   ,"TEXT", "INTEGER","TEXT", "TEXT", "REAL","REAL","INTEGER"},
            {"INTEGER"      ,"INTEGER"      ,"TEXT"   ,"REAL"   ,"REAL"   ,"REAL", "REAL"   ,"TEXT", "INTEGER",   "REAL","INTEGER", "INTEGER"},
            {"INTEGER"      ,"REAL"         ,"REAL"   ,"LONG"   ,"TEXT"   ,"TEXT" ,"TEXT"   ,"TEXT" ,"TEXT" ,"TEXT" ,"TEXT"  ,"TEXT",
             "TEXT" ,"INTEGER"  ,"TEXT" ,"TEXT" ,"INTEGER" ,"INTEGER" ,"INTEGER" ,"INTEGER" ,"INTEGER" ,"INTEGER" ,"INTEGER" ,"TEXT" },
            {"INTEGER"      ,"INTEGER"      ,"TEXT" ,"REAL"   ,"REAL"   ,"INTEGER" ,"REAL","TEXT"},
            {"INTEGER"      ,"TEXT"         ,"TEXT" ,"TEXT"   ,"TEXT"   ,"TEXT"},
            {"INTEGER"      ,"TEXT"         ,"TEXT" ,"TEXT"   ,"TEXT"   },
            {"INTEGER"      ,"INTEGER"      ,"INTEGER","INTEGER","REAL","REAL"  },
            {"INTEGER"      ,"TEXT"         ,"TEXT", "REAL", "TEXT", "TEXT", "INTEGER","TEXT", "TEXT", "REAL","REAL", "REAL", "INTEGER"},
            {"INTEGER"      ,"INTEGER"      ,"INTEGER","INTEGER","INTEGER","INTEGER", "REAL"   ,"REAL", "REAL"},
            {"INTEGER"      ,"INTEGER"      ,"INTEGER", "TEXT"}

};

    //дополнительные поля выборки
    public final static String[]TABLE_FIELDS_ADD  = {
            ""
            ,",(SELECT A.NAME FROM CATEGORY A WHERE A._ID = GOOD.ID_CATEGORY)"
            ,""
            ,""
            ,""
            ,""
            ,""
            , ""
            , ""
            , ""
            , ""
    };

    // сортировки

    public final static String[] TABLE_ORDER = {
            " ORDER BY UPPER(NAME) ASC"
            ," ORDER BY UPPER(NAME_SHORT) ASC"
            ,""
            ," ORDER BY _id DESC"
            ," ORDER BY TIMESTAMP DESC"
            ," ORDER BY UPPER(NAME) ASC"
            ," ORDER BY UPPER(NAME) ASC"
            , ""
            , ""
            , ""
            , ""
    };

    private static final String DATABASE_NAME = "MbCashStore.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on existing files;
     * each step there is guarded by oldVersion < n, so a new schema change needs a new version and
     * a new guarded block.
     */
    private static final int DATABASE_VERSION = 8;

    private Context context;

    /**
     * Only entries whose DATA_TYPE is 1 are read, so the empty strings just keep positions aligned
     * with TABLES_NAME. GOOD_OST adds to each GOOD row its stock as the rounded sum of all MOVE
     * amounts. DOC_OST treats a MOVE row with ID_DOC equal to ID_DOC_OP as a document's incoming
     * stock (INC). Rows of other documents pointing back to it give DEC and the average
     * PRICE_SALE. OST is INC + DEC, so with INC 10 and DEC -3 it is 7. INC needs no ifnull because
     * row A itself matches its subquery.
     */
    private String[] VIEWS =
            {
            ""

            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""

            ,""" 
CREATE VIEW GOOD_OST AS   										        
    SELECT B.*,ROUND(SUM(A.AMOUNT),3) AS OST               
      FROM MOVE A JOIN GOOD B on A.ID_GOOD = B._id         
           GROUP BY A.ID_GOOD                              
"""
            ,""" 
CREATE VIEW DOC_OST AS                                                               
SELECT D.ID_GOOD,                                                            
           D.ID_DOC,                                                         
           D.PRICE_PURCHASED,                                                
           D.PRICE_SALE,                                                     
           D.INC,                                                            
           D.DEC,                                                            
           ROUND(D.inc + D.Dec,3) AS OST                                     
      FROM (                                                                 
               SELECT DISTINCT A.id_good,                                    
                               A.id_doc,                                     
                               A.PRICE AS PRICE_PURCHASED,                   
                               ifnull((                                      
                                       SELECT ROUND(AVG(B.PRICE),2)          
                                         FROM MOVE B                         
                                        WHERE B.ID_GOOD = A.ID_GOOD AND      
                                              B.ID_DOC_OP = A.ID_DOC AND     
                                              B.ID_DOC <> B.ID_DOC_OP	      
                                       ), 0) AS PRICE_SALE,                  
                               (                                             
                                   SELECT ROUND(SUM(B.AMOUNT),3) AS AMOUNT   
                                     FROM MOVE B                             
                                    WHERE B.ID_GOOD = A.ID_GOOD AND          
                                          B.ID_DOC_OP = A.ID_DOC AND         
                                          B.ID_DOC = B.ID_DOC_OP             
                               )  AS INC,                                    
                               ifnull( (                                     
                                           SELECT ROUND(SUM(C.AMOUNT),3)     
                                             FROM MOVE C                     
                                            WHERE C.ID_GOOD = A.ID_GOOD AND  
                                                  C.ID_DOC_OP = A.ID_DOC AND 
                                                  C.ID_DOC <> C.ID_DOC_OP    
                                       ), 0) AS DEC                          
                 FROM MOVE A                                                 
                WHERE A.id_doc = A.id_doc_op                                 
           )                                                                 
           AS D                                                              
"""
    };

    /**
     * Run only from onCreate; no onUpgrade step creates them. ONE and TWO cover MOVE lookups by
     * good, document and source document, as in the DOC_OST subqueries, and TS covers DOC by
     * TIMESTAMP.
     */
    private String[] INDEX =
    {"""
CREATE INDEX ONE 
             ON MOVE (ID_GOOD ASC, ID_DOC ASC)
    """,
"""
CREATE INDEX TWO 
             ON MOVE (ID_GOOD ASC, ID_DOC ASC, ID_DOC_OP ASC)    
    """,
    """
CREATE INDEX TS 
             ON DOC (TIMESTAMP ASC) 
        """
    };

    /**
     * Case-insensitive linear search: "good" gives 1 and "doc_list a" gives 4. When nothing
     * matches, the loop ends with ret equal to TABLES_NAME.length, which the check below turns
     * into a RuntimeException.
     */
    public static int getTableIndex (String TableName) {
        int ret = 0;
        for( ret=0; ret<TABLES_NAME.length;ret++ ){
            if(TABLES_NAME[ret].toUpperCase().equals(TableName.toUpperCase())) break;
        }
        if(ret >= TABLES_NAME.length){
            throw new RuntimeException("getTableIndex. ERROR Reading Table Index for Table Name");
        }
        return ret;
    }

    public DBHelper (Context context) {
        // A null CursorFactory makes the helper use the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context= context;
    }

    /**
     * Tables get CREATE TABLE IF NOT EXISTS with _id as the autoincrement key, then each other
     * column with its type from the same position of TABLE_FIELDS_TYPE. Columns named NAME or
     * NAME_SHORT get UNIQUE ON CONFLICT ROLLBACK. Errors from a view's SQL are not caught and
     * propagate to the caller.
     */
    private void createTableOrView (SQLiteDatabase db, Integer Object_Index) {
        String sql;
        if(DATA_TYPE[Object_Index] == 0) {
            // indexOf(" ") is -1 for a name without a space, so only such names build a table;
            // "DOC_LIST A" gives 9 and is skipped.
            if(TABLES_NAME[Object_Index].indexOf(" ") <= 0) {
                sql = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME[Object_Index] + "(\n_id integer primary key autoincrement\n";
                // Starts at 1 because _id is already written with its key clause. For CATEGORY
                // this adds NAME TEXT UNIQUE ON CONFLICT ROLLBACK, IMAGE TEXT, ARTICLE TEXT and
                // MARKUP REAL.
                for (int i = 1; i < TABLE_FIELDS[Object_Index].length; i++) {
                    sql += String.format("    ,%s %s%s\n", TABLE_FIELDS[Object_Index][i], TABLE_FIELDS_TYPE[Object_Index][i]
                            ,(TABLE_FIELDS[Object_Index][i].equals("NAME") || TABLE_FIELDS[Object_Index][i].equals("NAME_SHORT"))
                            ? " UNIQUE ON CONFLICT ROLLBACK" : "");
                }
                sql += ");";
                // Because a failing table is swallowed here, onCreate moves on to the next object.
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    // ошибки создания таблицы игнорируются
                }
            }
        }else db.execSQL(VIEWS[Object_Index]);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        for (int i = 0; i < TABLES_NAME.length; i++) createTableOrView( db, i );
        // Indexes run after the loop because they need MOVE and DOC to exist already; the admin
        // row comes last because it needs USER.
        for ( String mIndex: INDEX) db.execSQL(mIndex);
        DafultData(db);
    }


    /**
     * Steps are cumulative: a file at version 2 runs every block from < 3 through < 8 in order.
     * Most blocks swallow their exception, so an error such as adding a column that already exists
     * does not stop the later steps.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        if( oldVersion < 3 ) {
            try{
                db.execSQL("ALTER TABLE DOC ADD TYPE_PAYMENT INTEGER\n");
            } catch (Exception e) {
            }
        }

        if( oldVersion < 4 ){
            try{
                db.execSQL("ALTER TABLE DOC ADD ID_DOC_SALE INTEGER\n");
            } catch (Exception e) {
            }
        }

        if( oldVersion < 5 ){
            try{
                db.execSQL("ALTER TABLE DOC ADD PAY_REF TEXT\n");
            } catch (Exception e) {
            }
        }

        // DOC is rebuilt by copying into DOC_TR, dropping the old table and renaming the copy. MOL
        // is dropped and USER is created without ACTION_DENIED, which the < 7 step adds
        // afterwards.
        if( oldVersion < 6 ){
            try{
                db.execSQL("""
create table DOC_TR                    
(_id				          INTEGER,  
 SUMM                         REAL,    
 RECIEVED                     REAL,    
 TIMESTAMP                    LONG,    
 ORG_NAME                     TEXT,    
 ORG_ADDRESS                  TEXT,    
 ORG_PLACE                    TEXT,    
 CASHIER                      TEXT,    
 CASHIER_INN                  TEXT,    
 WWW_FISCAL_ORG               TEXT,    
 ORG_INN                      TEXT,    
 FACTORY_NUMBER               TEXT,    
 NUMBER_SHIFT                 TEXT,    
 NUMBER_CASH_DOC              INTEGER, 
 CASH_REGISTER_NUMBER         TEXT,    
 FISCAL_NUMBER_HOLDER         TEXT,    
 FISCAL_NUMBER_DOC            INTEGER, 
 FISCAL_DOCUMENT_FEATURE      INTEGER, 
 DOC_TYPE                     INTEGER, 
 ID_USER                      INTEGER, 
 ID_CONTRAGENT                INTEGER, 
 TYPE_PAYMENT                 INTEGER, 
 ID_DOC_SALE                  INTEGER, 
 PAY_REF                      TEXT)    
""");
                // The insert and select lists pair by position, so the old ID_MOL column lands in
                // ID_USER.
                db.execSQL(
""" 
 insert into DOC_TR (      
_id				        
,SUMM                      
,RECIEVED                  
,TIMESTAMP                 
,ORG_NAME                  
,ORG_ADDRESS               
,ORG_PLACE                 
,CASHIER                   
,CASHIER_INN               
,WWW_FISCAL_ORG            
,ORG_INN                   
,FACTORY_NUMBER            
,NUMBER_SHIFT              
,NUMBER_CASH_DOC           
,CASH_REGISTER_NUMBER      
,FISCAL_NUMBER_HOLDER      
,FISCAL_NUMBER_DOC         
,FISCAL_DOCUMENT_FEATURE   
,DOC_TYPE                  
,ID_USER                   
,ID_CONTRAGENT             
,TYPE_PAYMENT              
,ID_DOC_SALE               
,PAY_REF )                 
 select                    
_id				        
,SUMM                      
,RECIEVED                  
,TIMESTAMP                 
,ORG_NAME                  
,ORG_ADDRESS               
,ORG_PLACE                 
,CASHIER                   
,CASHIER_INN               
,WWW_FISCAL_ORG            
,ORG_INN                   
,FACTORY_NUMBER            
,NUMBER_SHIFT              
,NUMBER_CASH_DOC           
,CASH_REGISTER_NUMBER      
,FISCAL_NUMBER_HOLDER      
,FISCAL_NUMBER_DOC         
,FISCAL_DOCUMENT_FEATURE   
,DOC_TYPE                  
,ID_MOL                    
,ID_CONTRAGENT             
,TYPE_PAYMENT              
,ID_DOC_SALE               
,PAY_REF                   
 FROM DOC                  
""");
                // DOC is dropped only after the copy ran; any exception earlier jumps to the catch
                // and skips the remaining statements of this step.
                db.execSQL("DROP TABLE DOC");
                db.execSQL("ALTER TABLE DOC_TR RENAME TO DOC");
                db.execSQL("DROP TABLE MOL");
                db.execSQL("create table USER (_id INTEGER primary key autoincrement, NAME TEXT, PASSWORD TEXT, PERMISSION TEXT)");
                DafultData(db);
            }catch (Exception ex){
                // The failure is only printed; the catch ends normally and the later version steps
                // still run.
                try {
                    throw new IOException(ex.getMessage()+"");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if( oldVersion < 7 ) {
            try{
                db.execSQL("ALTER TABLE USER ADD ACTION_DENIED TEXT\n");
            } catch (Exception e) {
            }
        }
        if(oldVersion < 8 ) {
            try{
                db.execSQL("ALTER TABLE GOOD ADD IS_MARKING_CODE INTEGER\n");
                db.execSQL("ALTER TABLE DOC_LIST ADD IS_MARKING_CODE INTEGER\n");
                // Builds MARKING_CODE from its TABLE_FIELDS entry. It shares the try with both
                // ALTERs, so if either ALTER throws, for example because the column is already
                // present, the table is not created.
                createTableOrView(db,AppConstants.tidMARKING_CODE);

            } catch (Exception e) {
            }
        }
    }

    private void DafultData(SQLiteDatabase db) {
        // Inserts the admin row without checking for an existing one;
        // DBDataDefault.checkUserDefault is the variant that inserts only when the row is missing.
        DBDataDefault.setDataDefult(db);
    }






}
