/*
 * Seeds and checks the administrator record in the USER table. checkUserDefault looks the admin up
 * by name and calls setDataDefult only when no row matches, which inserts the admin with an empty
 * password and every menu permission set to true; getUserDefault reads back that row's password.
 */
package main.DB.SQLite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import main.Library.AppConstants;
import main.Library.AppConstantsProf;

public final class DBDataDefault {

    //Первоначальные данные для таблицы users
    public static final void  setDataDefult(SQLiteDatabase db)
    {
        //подготовим набор прав доступа для суперпользователя со всеми правами
        String sPermissionAll="";

        // The comma is added only once the string is non-empty, so menu values 3 and 5 would give
        // 3:true,5:true with no leading comma.
        for (int i: AppConstantsProf.UserPermissionMenu.values() ) sPermissionAll+=(sPermissionAll.isEmpty()?"":",") + i + ":true";

        String sSQL="insert into USER (_id, NAME, PASSWORD, PERMISSION, ACTION_DENIED)   values (" + AppConstants.AdminCode + ",'"  + AppConstants.AdminName + "'"
              + ",'',"
              + "'" + sPermissionAll + "','')";
        db.execSQL(sSQL);
    }

    /*проверка наличия записи администратора; при её отсутствии
    создаётся запись по умолчанию
    */
    public static void checkUserDefault(SQLiteDatabase db) {
        boolean bAdDefines=false;
        String sSQL="select _id from USER where NAME = '"+AppConstants.AdminName+"'";

        Cursor mCursor = db.rawQuery(sSQL, null);
        // Only whether any row exists matters; the loop just walks the cursor to its end.
        while (mCursor.moveToNext()) {bAdDefines=true;}
        mCursor.close();
        if(!bAdDefines){
            setDataDefult(db);
        }
    }

    public static String getUserDefault(SQLiteDatabase db){
        String sResult="";
        String sSQL="select PASSWORD from USER where NAME = '"+AppConstants.AdminName+"'";
        Cursor mCursor = db.rawQuery(sSQL, null);
        // sResult keeps its initial value when no admin row is found.
        if(mCursor.moveToNext()){
         sResult=mCursor.getString(0);
        }
        mCursor.close();
        return sResult;
        }
}
