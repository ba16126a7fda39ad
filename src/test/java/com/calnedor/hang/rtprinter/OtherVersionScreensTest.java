/*
 * Drives the app's screens under Robolectric against a local Wi-Fi printer server bound on
 * loopback, then checks the bytes that server receives, the "setting" preferences, the
 * saved-content table and RTApplication's statics. Each screen is started by an explicit intent
 * through open, except the older connect fragment, which is hosted in a bare FragmentActivity.
 * setUp resets singletons and snapshots every public non-final static of RTApplication. tearDown
 * stops both print drivers, closes the printer and writes the snapshot back, so no test sees
 * another's connection or settings. Driver connections run on their own thread, so awaitMain polls
 * the main looper until a result is posted.
 */
package com.calnedor.hang.rtprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.fragment.ConnectFragment;
import com.calnedor.hang.rtprinter.main.MainActivity;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.print.HsTextPrintActivity;
import com.calnedor.hang.rtprinter.print.LabelTextPrintActivity;
import com.calnedor.hang.rtprinter.setting.HeatSensitiveSettingActivity;
import com.calnedor.hang.rtprinter.setting.LabelSettingActivity;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;
import com.calnedor.hang.rtprinter.util.CursorUtil;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The other version's screens, each started by an explicit intent, with the Wi-Fi printer
 * stand-in as the printer: the two-tab main screen, the receipt and label setting screens, the
 * text print screens and the older connect screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * Prefix the tests expect ahead of each command sequence the setting and text print screens
     * send. The older connect screen's self test is expected without it.
     */
    private static final byte[] BEGIN = {0x00, 0x00, 0x00, 0x1B, 0x40};
    /**
     * Bytes both self-test buttons are expected to send: the receipt setting screen's and the
     * older connect screen's.
     */
    private static final byte[] SELF_TEST = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};

    /**
     * Used for intents, strings, preferences, the Wi-Fi service and the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Snapshot of RTApplication's statics keyed by field. It is filled in setUp and written back
     * in tearDown.
     */
    private final Map<Field, Object> settings = new HashMap<Field, Object>();
    /**
     * Built with 0 and asked for its port through getPort, so no test hard-codes a port.
     */
    private WifiPrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // Runs before the snapshot, so the snapshot holds the values left after the reset.
        TestSupport.resetSingletons();
        // The screens change RTApplication's statics, which outlive the test: they are put back after it.
        for (Field field : RTApplication.class.getFields()) {
            // getFields returns only public fields. Final statics are skipped because Field.set
            // could not write them back.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                // Only the reference or boxed value is kept, so the restore undoes reassignments,
                // not changes made inside a kept object.
                settings.put(field, field.get(null));
            }
        }
        printer = new WifiPrinterStandIn(0);
    }

    @After
    public void tearDown() throws Exception {
        // Both singleton drivers are stopped before the printer closes, so no connection carries
        // into the next test.
        HsWifiPrintDriver.getInstance().stop();
        HsBluetoothPrintDriver.getInstance().stop();
        printer.close();
        for (Map.Entry<Field, Object> setting : settings.entrySet()) {
            // A null target is used because these are static fields.
            setting.getKey().set(null, setting.getValue());
        }
    }

    private void connect() {
        // Connects the driver directly on loopback to the printer's port, bypassing any screen.
        // The driver's boolean result must be true.
        assertTrue(HsWifiPrintDriver.getInstance().WIFISocket("127.0.0.1", printer.getPort()));
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start, resume and visible. idleMain then runs whatever those
        // callbacks posted.
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
        TestSupport.idleMain();
        return activity;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view of the dialog the screen shows last. */
    private static View dialog(Activity activity) {
        TestSupport.idleMain();
        // Looks only at framework fragments, not support ones. The main looper is idled first so a
        // pending show transaction is already committed.
        List<android.app.Fragment> fragments = activity.getFragmentManager().getFragments();
        // The last fragment is assumed to be a DialogFragment. android.R.id.content gives the
        // dialog's content root for later findViewById calls.
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(android.R.id.content);
    }

    /** Taps a row of a setting screen and the list dialog's item at position. */
    private static void choose(Activity activity, int rowId, int position) {
        activity.findViewById(rowId).performClick();
        ListView list = dialog(activity).findViewById(R.id.lv_dialog_list_basic_content);
        // No item view is passed; the position is used as the id too.
        list.performItemClick(null, position, position);
        TestSupport.idleMain();
    }

    /** Runs the main looper until the condition holds, while a driver connects on its thread. */
    private static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper, because
        // the driver thread posts its result there.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            TestSupport.idleMain();
        }
        // The condition is checked once more, so a timeout fails here instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void mainScreenTabsSwitchTogetherOpenTheirSettingsAndBackAsksToExit() {
        MainActivity main = open(MainActivity.class);
        TabHost tabHost = main.findViewById(R.id.fth_tabhost);
        ViewPager pager = main.findViewById(R.id.pager);
        // Robolectric's TabHost keeps the tab indicators as its own children, not the TabWidget's.
        ArrayList<View> indicators = new ArrayList<View>();
        // Both calls append to the same list, so two matches means one indicator per tab.
        tabHost.findViewsWithText(indicators, context.getString(R.string.heat_sensitive), View.FIND_VIEWS_WITH_TEXT);
        tabHost.findViewsWithText(indicators, context.getString(R.string.label), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, indicators.size());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ll_heat_sensitive_text_print).getVisibility());
        // On the first tab the setting button opens the receipt setting screen.
        main.findViewById(R.id.tv_main_setting).performClick();
        assertEquals(HeatSensitiveSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Changing the tab must move the pager, and the later pager change must move the tab back.
        tabHost.setCurrentTab(1);
        assertEquals(1, pager.getCurrentItem());
        // The label tab sets hslablemode to 0; returning to the first tab sets it to 0x10.
        assertEquals(0, RTApplication.hslablemode);
        assertEquals(context.getString(R.string.label_setting), text(main.getWindow().getDecorView(), R.id.tv_main_setting));
        main.findViewById(R.id.tv_main_setting).performClick();
        assertEquals(LabelSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(0);
        assertEquals(0, tabHost.getCurrentTab());
        assertEquals(0x10, RTApplication.hslablemode);

        // Back does not finish at once: it shows a confirm dialog whose exit button finishes the
        // activity.
        main.onBackPressed();
        dialog(main).findViewById(R.id.exit_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void receiptTabTestPrintRowOpensNothing() {
        MainActivity main = open(MainActivity.class);
        // Clears activities started during setup, so assertNull only sees what the tap starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ll_heat_sensitive_test_print).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchingTabsWhileConnectedDropsTheConnection() {
        // Connecting before opening the screen makes it show the connected state on creation.
        connect();
        MainActivity main = open(MainActivity.class);
        assertEquals(context.getString(R.string.connected), text(main.getWindow().getDecorView(), R.id.connect_state));
        ((TabHost) main.findViewById(R.id.fth_tabhost)).setCurrentTab(1);
        TestSupport.idleMain();
        // 16 is also the state the Bluetooth test reaches after its disconnect dialog is
        // confirmed.
        assertEquals(16, RTApplication.getConnState());
        assertEquals(context.getString(R.string.tip_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.unconnected), text(main.getWindow().getDecorView(), R.id.connect_state));
    }

    @Test
    public void receiptSettingsConnectTheWifiPrinterAndSendTheCutterAndSelfTests() throws Exception {
        HeatSensitiveSettingActivity screen = open(HeatSensitiveSettingActivity.class);
        ((RadioButton) screen.findViewById(R.id.rb_heat_sensitive_setting_wifi)).setChecked(true);
        View wifiRow = screen.findViewById(R.id.ll_heat_sensitive_setting_connect_spinner_wifi);
        assertEquals(View.VISIBLE, wifiRow.getVisibility());
        wifiRow.performClick();
        View address = dialog(screen);
        ((EditText) address.findViewById(R.id.wifi_ip)).setText("127.0.0.1");
        ((EditText) address.findViewById(R.id.wifi_port)).setText(String.valueOf(printer.getPort()));
        address.findViewById(R.id.popup_layout_ok).performClick();
        String ipPort = "127.0.0.1:" + printer.getPort();
        // After OK, the row shows the address as ip:port.
        assertEquals(ipPort, text(wifiRow, R.id.text));

        screen.findViewById(R.id.tv_setting_heat_sensitive_connect).performClick();
        final String success = context.getString(R.string.success_connect);
        // The connect runs on the driver's thread, so the test waits for the success toast.
        awaitMain(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // 19 is the same value RTApplication.mode takes when the older screen's Wi-Fi option is
        // tapped.
        assertEquals(19, RTApplication.getConnState());
        // A successful connect saves ip:port under hsWifiAddress in the "setting" preferences.
        assertEquals(ipPort, context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hsWifiAddress", ""));

        // The first cutter option is picked before the cutter test button is pressed.
        choose(screen, R.id.ll_heat_sensitive_setting_spinner_cutter_test, 0);
        screen.findViewById(R.id.tv_setting_heat_sensitive_cutter_test).performClick();
        screen.findViewById(R.id.tv_heat_sensitive_setting_print_self_test_page).performClick();
        byte[] reset = {0x1B, 0x40};
        // Two transmissions, each opened by BEGIN and the two reset bytes: first the cutter bytes,
        // then the self test.
        byte[] expected = concat(BEGIN, reset, new byte[]{0x1D, 0x56, 0x01}, BEGIN, reset, SELF_TEST);
        // Waits up to 5000 ms for that many bytes.
        assertArrayEquals(expected, printer.awaitReceived(expected.length, 5000));
    }

    @Test
    public void labelSettingsChosenAndSavedReachThePrinterAndThePreferences() throws Exception {
        connect();
        // Matches the value the label tab sets, as the main-screen test shows.
        RTApplication.hslablemode = 0;
        LabelSettingActivity screen = open(LabelSettingActivity.class);
        assertEquals("48*60", text(screen.findViewById(R.id.ll_label_setting_spinner_size), R.id.text));
        // Picks size item 3, gap item 2 and speed item 2. The expected output below shows these
        // are 60*40, 2 mm and speed 4.
        choose(screen, R.id.ll_label_setting_spinner_size, 3);
        choose(screen, R.id.ll_label_setting_spinner_gap, 2);
        choose(screen, R.id.ll_label_setting_spinner_speed, 2);
        screen.findViewById(R.id.tv_label_setting_save_setting).performClick();

        // SIZE takes width 60 and height 40 from "60*40". The other lines carry the chosen gap and
        // speed.
        String setup = "GAP 2 mm,0 mm\r\nSPEED 4\r\nDENSITY 0\r\nDIRECTION 0\r\nSIZE 60 mm,40 mm\r\n"
                + "CODEPAGE 850\r\nREFERENCE 0,0\r\nEOP\r\n";
        byte[] expected = concat(BEGIN, setup.getBytes("US-ASCII"));
        assertArrayEquals(expected, printer.awaitReceived(expected.length, 5000));
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("60*40|2|4", sp.getString("labelSize", "") + "|" + sp.getString("labelGap", "") + "|"
                + sp.getString("labelSpeed", ""));
        // Saving also updates the in-memory size string, in the form "60mm*40mm", and its width
        // and height.
        assertEquals("60mm*40mm|60|40", RTApplication.labelSizeStr + "|" + RTApplication.labelWidth + "|"
                + RTApplication.labelHeight);
    }

    @Test
    public void textScreensPrintALineAndSaveIt() throws Exception {
        connect();
        HsTextPrintActivity hs = open(HsTextPrintActivity.class);
        ((EditText) hs.findViewById(R.id.et_print_hs_text_content)).setText("Receipt");
        hs.findViewById(R.id.print).performClick();
        hs.findViewById(R.id.saves).performClick();
        // The text followed by four "\n\r" pairs.
        byte[] line = "Receipt\n\r\n\r\n\r\n\r".getBytes("US-ASCII");
        // The byte count allows BEGIN, 17 more bytes and the line. Only the suffix is compared, so
        // those 17 bytes are not checked.
        byte[] sent = printer.awaitReceived(BEGIN.length + 17 + line.length, 5000);
        assertTrue(new String(sent, "US-ASCII").endsWith(new String(line, "US-ASCII")));

        // Set before opening, so the SIZE line reads 40 mm,30 mm.
        RTApplication.labelSizeStr = "40mm*30mm";
        LabelTextPrintActivity label = open(LabelTextPrintActivity.class);
        ((EditText) label.findViewById(R.id.et_print_label_text_content)).setText("Label");
        label.findViewById(R.id.print).performClick();
        label.findViewById(R.id.saves).performClick();
        String tsc = "CLS\r\nSIZE 40 mm,30 mm\r\nTEXT 10,10,\"1\",0,1,1,\"Label\"\r\nPRINT 1,1\r\nEOP\r\n";
        // The received bytes accumulate, so the wait adds the earlier receipt bytes and BEGIN, and
        // the label commands are read from that offset.
        byte[] all = printer.awaitReceived(sent.length + BEGIN.length + tsc.length(), 5000);
        assertEquals(tsc, new String(all, sent.length + BEGIN.length, tsc.length(), "US-ASCII"));

        // No filter. The test expects the receipt row first and the label row second.
        Cursor rows = DbManager.newInstance(context).query("savedContent", null, null, null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // Mode 1 marks the receipt row; data6 holds its text.
        assertEquals("1|Receipt", CursorUtil.getCursorInt(rows, "mode") + "|" + CursorUtil.getCursorString(rows, "data6"));
        rows.moveToNext();
        assertEquals("2|Label|40*30", CursorUtil.getCursorInt(rows, "mode") + "|"
                + CursorUtil.getCursorString(rows, "data6") + "|" + CursorUtil.getCursorString(rows, "data4"));
        rows.close();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelTextScreenTakesAFullPrinterLineOnADenseScreen() {
        RTApplication.labelSizeStr = "40mm*30mm";
        // xhdpi qualifiers and native graphics measure text as on a dense device. All 24 digits
        // must survive setText, so nothing cuts the line short.
        LabelTextPrintActivity label = open(LabelTextPrintActivity.class);
        // 40 mm in font 1 (8 dots and 2 apart) is 30 letters a line; 24 digits fit in it.
        EditText line = label.findViewById(R.id.et_print_label_text_content);
        line.setText("123456789012345678901234");
        assertEquals("123456789012345678901234", line.getText().toString());
    }

    /** The older connect screen, alone in a plain activity, with Wi-Fi on. */
    private ConnectFragment olderConnectScreen() {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A plain host, so only ConnectFragment's own behaviour is exercised.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectFragment fragment = new ConnectFragment();
        // Added into the activity's content root and committed; idleMain runs the commit.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        TestSupport.idleMain();
        return fragment;
    }

    @Test
    public void olderConnectScreenConnectsTheWifiPrinterAndPrintsTheSelfTest() throws Exception {
        final View view = olderConnectScreen().getView();
        view.findViewById(R.id.wifi).performClick();
        // Tapping Wi-Fi sets RTApplication.mode to 19.
        assertEquals(19, RTApplication.mode);
        view.findViewById(R.id.fragment_connect_relative).performClick();
        // The address editor is a PopupWindow, not a dialog, so it is taken from the application
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.wifi_ip)).setText("127.0.0.1");
        ((EditText) popup.getContentView().findViewById(R.id.wifi_port)).setText(String.valueOf(printer.getPort()));
        popup.getContentView().findViewById(R.id.popup_layout_ok).performClick();
        assertEquals("127.0.0.1:" + printer.getPort(), text(view, R.id.select_device));

        view.findViewById(R.id.connect_device).performClick();
        final String connected = context.getString(R.string.connected);
        // Waits until the state text reads connected; the connect button then reads break_off.
        awaitMain(() -> connected.equals(text(view, R.id.connect_state)));
        assertEquals(context.getString(R.string.break_off), text(view, R.id.connect_device));
        view.findViewById(R.id.print_test).performClick();
        // The self test arrives without the BEGIN prefix the setting screens send.
        assertArrayEquals(SELF_TEST, printer.awaitReceived(SELF_TEST.length, 5000));
    }

    @Test
    public void olderConnectScreenConnectsTheSavedBluetoothPrinterAndDisconnectsAfterThePickerIsClosed() throws Exception {
        // A saved paired device in mode 17 lets connect work without opening the picker.
        RTApplication.mode = 17;
        RTApplication.Device = TestSupport.pairedBluetoothPrinter();
        RTApplication.DeviceName = "Printer";
        View view = olderConnectScreen().getView();
        view.findViewById(R.id.connect_device).performClick();
        awaitMain(() -> RTApplication.getConnState() == 17);

        // Opens the device picker and closes it with its dismiss view, with no device chosen.
        view.findViewById(R.id.fragment_connect_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rel_dismiss).performClick();
        // Tapping connect while connected asks for confirmation; the positive button disconnects,
        // giving state 16.
        view.findViewById(R.id.connect_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(16, RTApplication.getConnState());
    }

    @Test
    public void olderConnectScreenBearsAnotherConnectionConnectsTheSavedWifiPrinterAndLetsGoWhenRemoved()
            throws Exception {
        // Saved Wi-Fi address and port, which the screen's connect uses.
        RTApplication.mode = 19;
        RTApplication.wifiip = "127.0.0.1";
        RTApplication.wifiport = printer.getPort();
        ConnectFragment fragment = olderConnectScreen();
        final View view = fragment.getView();
        // The driver is connected and stopped before the screen's own connect, so the screen
        // connects after an earlier connection.
        connect();
        HsWifiPrintDriver.getInstance().stop();
        view.findViewById(R.id.connect_device).performClick();
        final String connected = context.getString(R.string.connected);
        awaitMain(() -> connected.equals(text(view, R.id.connect_state)));

        // Removing the fragment must unregister its receivers and both observables' observers; the
        // counts of zero below check this.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        TestSupport.idleMain();
        assertEquals(0, TestSupport.receivers(ConnectFragment.class));
        assertEquals(0, ConnStateObservable.getInstance().countObservers());
        assertEquals(0, ConnResultObservable.getInstance().countObservers());
    }
}
