package com.calnedor.hang.rtprinter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.calnedor.hang.rtprinter.db.DbHelper;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Robolectric keeps the app's static singletons between tests of one run: this clears the ones
 * that hold a context or observers of an earlier test.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() {
        // Fields are cleared by name: a renamed field fails here with an AssertionError.
        setStatic(DbManager.class, "mDbManager", null);
        setStatic(DbHelper.class, "mDbHelper", null);
        setStatic(ExitApplication.class, "instance", null);
        // Drops observers left by activities of earlier tests, which would otherwise still get
        // connection events.
        ConnStateObservable.getInstance().deleteObservers();
        ConnResultObservable.getInstance().deleteObservers();
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of leaving the old singleton
            // in place.
            throw new AssertionError(e);
        }
    }

    /** Bluetooth on, the connect permission granted and a printer named "Printer" paired. */
    public static BluetoothDevice pairedBluetoothPrinter() {
        // Granted before the adapter is used, so a screen that checks the permission before
        // listing devices finds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName("Printer");
        // The bonded set holds exactly this one device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Robolectric's devices share one socket, which a disconnect closes: a new one for the next connect. */
    public static void freshBluetoothSocket() {
        setStatic(ShadowBluetoothDevice.class, "bluetoothSocket", null);
    }

    /** How many registered receivers are of the given class or declared inside it. */
    public static int receivers(Class<?> owner) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            Class<?> type = wrapper.getBroadcastReceiver().getClass();
            // Only receivers declared directly inside owner count, anonymous ones included;
            // classes nested deeper are not matched.
            if (type == owner || type.getEnclosingClass() == owner) {
                count++;
            }
        }
        return count;
    }

    /** Runs what is posted to the main looper, delayed posts included. */
    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
