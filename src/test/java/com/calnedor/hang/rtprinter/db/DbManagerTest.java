package com.calnedor.hang.rtprinter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.calnedor.hang.rtprinter.TestSupport;
import com.calnedor.hang.rtprinter.util.CursorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved content as the print screens store it and the saved-content screen lists and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private DbManager dbManager;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        dbManager = DbManager.newInstance(RuntimeEnvironment.getApplication());
    }

    private long save(int mode, int type, String data10) {
        ContentValues values = new ContentValues();
        values.put("mode", mode);
        values.put("type", type);
        values.put("data10", data10);
        assertTrue(dbManager.insert("savedContent", values));
        Cursor last = dbManager.query("savedContent", new String[]{"max(_id) as _id"}, null, null);
        last.moveToFirst();
        long id = last.getLong(0);
        last.close();
        return id;
    }

    @Test
    public void savedRowsAreGroupedByTypeWithinTheirModeAndDeletedById() {
        long text = save(1, 0, "text");
        save(1, 0, "text 2");
        save(1, 1, "CODE128");
        save(2, 0, "label");

        Cursor groups = dbManager.query("savedContent", new String[]{"_id", "mode", "type"},
                "mode = ?", new String[]{"1"}, "type", null, "type");
        assertEquals(2, groups.getCount());
        groups.moveToFirst();
        assertEquals(0, CursorUtil.getCursorInt(groups, "type"));
        groups.close();

        Cursor children = dbManager.query("savedContent", null, "mode = ? and type = ? ",
                new String[]{"1", "0"});
        assertEquals(2, children.getCount());
        children.close();

        assertEquals(1, dbManager.delete("savedContent", "_id = ?", new String[]{String.valueOf(text)}));
        Cursor left = dbManager.query("savedContent", null, "mode = ? and type = ? ",
                new String[]{"1", "0"});
        left.moveToFirst();
        assertEquals("text 2", CursorUtil.getCursorString(left, "data10"));
        assertEquals(1, left.getCount());
        left.close();
    }
}
