/*
 * SQLite helper for the woscholl.db file at version 1. It creates one table, newsmsg, whose text
 * columns are keyed by jsonString.
 */
package brivivel.cn.com.woschool.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME="woscholl.db";
    private static final int DATABASE_VERSION=1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * These constructors still pass the fixed name and version to the superclass; the name and
     * version arguments are not used.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because jsonString is the primary key, a plain insert of a duplicate jsonString is
        // rejected. IF NOT EXISTS makes a rerun harmless, and SQLite does not enforce the varchar
        // lengths.
        String sql="CREATE TABLE IF NOT EXISTS newsmsg(jsonString varchar(2048) PRIMARY KEY, _url varchar(2048),response varchar(122880),callback varchar(100),urlTag varchar(10))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
