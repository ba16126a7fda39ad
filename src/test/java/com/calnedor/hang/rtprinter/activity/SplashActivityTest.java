package com.calnedor.hang.rtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.calnedor.hang.rtprinter.TestSupport;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.main.RTApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First start and later starts: the database and the default settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;
    private SharedPreferences setting;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartCreatesTheDatabaseAndWritesTheDefaults() {
        Robolectric.buildActivity(SplashActivity.class).setup();

        Cursor saved = DbManager.newInstance(context).query("savedContent", null, null, null);
        assertEquals(0, saved.getCount());
        saved.close();
        assertTrue(context.getDatabasePath("RtPrinter.db").exists());
        assertEquals(1, setting.getInt("flag", -1));
        assertEquals("80*60", setting.getString("labelSize", null));
        assertEquals("80*60", RTApplication.labelSizeStr);
        assertEquals(1, RTApplication.cashbox);
    }

    @Test
    public void laterStartKeepsWhatTheUserSaved() {
        setting.edit().putInt("flag", 1).putString("labelSize", "60*40").putInt("cashbox", 2).commit();

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals("60*40", setting.getString("labelSize", null));
        assertEquals("60*40", RTApplication.labelSizeStr);
        assertEquals(2, RTApplication.cashbox);
    }
}
