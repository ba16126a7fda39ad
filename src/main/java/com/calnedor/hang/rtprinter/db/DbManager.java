/*
 * Wraps the shared DbHelper in one lazily created manager that runs inserts, deletes and queries
 * against any named table. Inserts and deletes open the writable database and close it before
 * returning. Queries open a readable database and return a live Cursor, leaving the database open
 * for the caller to read.
 */
package com.calnedor.hang.rtprinter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理器
 *
 */

public class DbManager {

    private DbHelper mDbHelper;

    private static DbManager mDbManager;

    private DbManager(Context context) {
        mDbHelper = DbHelper.newInstance(context);
    }

    /**
     * Only the first call builds the manager and its helper; later calls return that same instance
     * whatever context they pass.
     */
    public static DbManager newInstance(Context context) {
        if (mDbManager == null) {
            mDbManager = new DbManager(context);
        }
        return mDbManager;
    }

    public boolean insert(String table, ContentValues values) {
        boolean result = true;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long id = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a new row id above zero counts as
        // success.
        result = id > 0;
        db.close();
        return result;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int result = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Returns the number of rows removed, or 0 if nothing matched.
        result = db.delete(table, whereClause, whereArgs);
        db.close();
        return result;
    }

    public Cursor query(String table,
                        String[] columns,
                        String selection,
                        String[] selectionArgs,
                        String groupBy,
                        String having,
                        String orderBy) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The database is not closed here because the returned Cursor still reads from it.
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table,
                        String[] columns,
                        String selection,
                        String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Same as the full query, with no grouping, having filter or ordering.
        return db.query(table, columns, selection, selectionArgs, null, null, null);
    }

    public void closeDbHelper() {
        mDbHelper.close();
    }

}
