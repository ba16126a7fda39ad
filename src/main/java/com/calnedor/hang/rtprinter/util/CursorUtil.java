package com.calnedor.hang.rtprinter.util;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by its name.
 */
public class CursorUtil {

    public static String getCursorString(Cursor cursor, String columnName) {
        // getColumnIndex gives -1 for a name not in the result, so the column must be in the
        // query's projection.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public static int getCursorInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }
}
