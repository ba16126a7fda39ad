package com.calnedor.hang.rtprinter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnedor.hang.rtprinter.db.DbHelper;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static singletons between tests of one run: this clears the ones
 * that hold a context or observers of an earlier test.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() {
        setStatic(DbManager.class, "mDbManager", null);
        setStatic(DbHelper.class, "mDbHelper", null);
        setStatic(ExitApplication.class, "instance", null);
        ConnStateObservable.getInstance().deleteObservers();
        ConnResultObservable.getInstance().deleteObservers();
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is posted to the main looper, delayed posts included. */
    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
