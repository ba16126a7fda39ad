/*
 * Opens the app's SQLite database file RtPrinter.db at schema version 1 through one lazily
 * created, shared helper. On first creation of the file, onCreate builds the single savedContent
 * table; the helper is then reached through DbManager.
 */
package com.calnedor.hang.rtprinter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 *
 */

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "RtPrinter.db";
    private static final int VERSION = 1;

    private static DbHelper mDbHelper;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Only the first call creates the helper, so the context passed on later calls is ignored.
     */
    public static DbHelper newInstance(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DbHelper(context);
        }
        return mDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns: an autoincrement _id, a mode string, an integer type, a saved URI string and
        // ten generic string columns data1 to data10. SQLiteOpenHelper runs this only when the
        // database file does not yet exist.
        String sql = "create table savedContent "
                + "(_id Integer primary key autoincrement,"
                + "mode varchar(64),"
                + "type Integer,"
                + "savedUri varchar(64),"
                + "data1 varchar(64),"
                + "data2 varchar(64),"
                + "data3 varchar(64),"
                + "data4 varchar(64),"
                + "data5 varchar(64),"
                + "data6 varchar(64),"
                + "data7 varchar(64),"
                + "data8 varchar(64),"
                + "data9 varchar(64),"
                + "data10 varchar(64)"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
