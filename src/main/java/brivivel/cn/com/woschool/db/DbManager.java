/*
 * Each call builds a new helper, replacing the static one, and opens the database for writing.
 */
package brivivel.cn.com.woschool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {
    private static DbHelper helper;

    public static SQLiteDatabase createDBManager(Context context){
        helper=new DbHelper(context);
        return helper.getWritableDatabase();
    }
}
