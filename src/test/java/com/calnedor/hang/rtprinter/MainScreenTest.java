/*
 * Exercises the three tabs of the main screen end to end under Robolectric with the real drivers.
 * WifiPrinterStandIn serves as the Wi-Fi printer on a local port, while shadowed Bluetooth, USB,
 * camera and NFC supply the other connection routes. Outcomes are read from
 * RTApplication.conn_State, which ConnStateNotifier writes before any observer runs.
 * awaitConnState polls that field because a connect can finish on another thread. Each test starts
 * from reset singletons and unconnected application fields, and tearDown stops all three drivers
 * and the server so no socket or state leaks into the next test.
 */
package com.calnedor.hang.rtprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.activity.AboutActivity;
import com.calnedor.hang.rtprinter.activity.BarcodePrintActivity;
import com.calnedor.hang.rtprinter.activity.HsTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.ImagePrintActivity;
import com.calnedor.hang.rtprinter.activity.LabelTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.MainActivity;
import com.calnedor.hang.rtprinter.activity.SetBqdyjActivity;
import com.calnedor.hang.rtprinter.activity.SetEncodingActivity;
import com.calnedor.hang.rtprinter.activity.SetEscPrinterCodepageActivity;
import com.calnedor.hang.rtprinter.activity.SetFmActivity;
import com.calnedor.hang.rtprinter.activity.SetQdActivity;
import com.calnedor.hang.rtprinter.activity.SetQxActivity;
import com.calnedor.hang.rtprinter.activity.TempletPrintActivity;
import com.calnedor.hang.rtprinter.activity.WebPagePrintActivity;
import com.calnedor.hang.rtprinter.dialog.BlueDeviceDialog;
import com.calnedor.hang.rtprinter.fragment.ConnectFragmentSec;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.printerservice.PrintServiceSettingActivity;
import com.calnedor.hang.rtprinter.receiver.UsbDeviceReceiver;
import com.calnedor.hang.rtprinter.savedContent.SavedContentActivity;
import com.calnedor.hang.rtprinter.scan.ScanActivity;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;
import com.calnedor.hang.rtprinter.util.WifiCheckStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.UUID;

/**
 * The main screen's three tabs, started from the launcher: connecting a printer, the print rows
 * and the settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The exact bytes the self-test button must send, compared byte for byte with what
     * WifiPrinterStandIn receives.
     */
    private static final byte[] SELF_TEST = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};

    private Context context;
    private WifiPrinterStandIn printer;

    @Before
    public void setUp() throws IOException {
        TestSupport.resetSingletons();
        // 16 is the unconnected value ConnStateNotifier writes. Mode 0 with no device means
        // nothing is remembered, so the connect button starts from scratch.
        RTApplication.conn_State = 16;
        RTApplication.mode = 0;
        RTApplication.Device = null;
        RTApplication.DeviceName = null;
        context = RuntimeEnvironment.getApplication();
        // Constructed with port 0; every test reads the real port back through getPort().
        printer = new WifiPrinterStandIn(0);
    }

    @After
    public void tearDown() throws IOException {
        // Each stop() reports only if its driver had a link (or, for Bluetooth, a pending
        // attempt), so this is harmless after tests that never connected.
        HsWifiPrintDriver.getInstance().stop();
        HsBluetoothPrintDriver.getInstance().stop();
        HsUsbPrintDriver.getInstance().stop();
        printer.close();
    }

    private static View page(MainActivity main, int position) {
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, which
        // lets a tab's fragment be found without going through the adapter.
        Fragment fragment = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tabpage + ":" + position);
        return fragment.getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void awaitConnState(int state) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, running TestSupport.idleMain each
        // round so observer calls posted to the main thread run. The final idle and assert fail
        // the test if the state never arrives.
        for (int i = 0; i < 500 && RTApplication.conn_State != state; i++) {
            Thread.sleep(10);
            TestSupport.idleMain();
        }
        TestSupport.idleMain();
        assertEquals(state, RTApplication.conn_State);
    }

    /** Wi-Fi chosen on the connect tab, the printer's address typed into its popup. */
    private static void chooseWifiPrinter(View connect, int port) {
        connect.findViewById(R.id.wifi).performClick();
        connect.findViewById(R.id.fragment_connect_relative).performClick();
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) entry.findViewById(R.id.wifi_ip)).setText("127.0.0.1");
        ((EditText) entry.findViewById(R.id.wifi_port)).setText(String.valueOf(port));
        entry.findViewById(R.id.popup_layout_ok).performClick();
    }

    @Test
    public void connectTabConnectsOverWifiEveryTabShowsItAndTheSelfTestPrints() throws Exception {
        MainActivity main = AppStartTest.startFromLauncher();
        View connect = page(main, 0);
        // The type80 button must store 1 under printertype in the setting preferences.
        connect.findViewById(R.id.type80).performClick();
        assertEquals(1, context.getSharedPreferences("setting", 0).getInt("printertype", -1));

        chooseWifiPrinter(connect, printer.getPort());
        assertEquals("127.0.0.1:" + printer.getPort(), text(connect, R.id.select_device));
        connect.findViewById(R.id.connect_device).performClick();
        TestSupport.idleMain();
        // The progress dialog is captured right after the click, before the connection completes,
        // so that its later hiding can be checked.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        // 34 is the connected value; the progress dialog must be gone once it is reached.
        awaitConnState(34);
        assertFalse(progress.isShowing());

        String connected = context.getString(R.string.connected);
        assertEquals(connected, text(connect, R.id.connect_state));
        // All three tabs observe the same state, so each must show the connected text.
        assertEquals(connected, text(page(main, 1), R.id.fragment_print_connstate));
        assertEquals(connected, text(page(main, 2), R.id.connect_state));

        connect.findViewById(R.id.print_test).performClick();
        TestSupport.idleMain();
        // Compares the first SELF_TEST.length bytes the server receives, waiting with a 5000 ms
        // limit.
        assertArrayEquals(SELF_TEST, printer.awaitReceived(SELF_TEST.length, 5000));

        // Pressing the connect button while connected asks for confirmation. Confirming
        // disconnects, and the print tab must then show unconnected.
        connect.findViewById(R.id.connect_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        TestSupport.idleMain();
        assertEquals(16, RTApplication.getConnState());
        assertEquals(context.getString(R.string.unconnected), text(page(main, 1), R.id.fragment_print_connstate));
    }

    @Test
    public void noDeviceChosenOrNothingListeningLeavesItUnconnected() throws Exception {
        MainActivity main = AppStartTest.startFromLauncher();
        View connect = page(main, 0);
        connect.findViewById(R.id.bluetooth).performClick();
        connect.findViewById(R.id.connect_device).performClick();
        // Bluetooth with no device chosen must show the pxzbluetooth toast.
        assertEquals(context.getString(R.string.pxzbluetooth), ShadowToast.getTextOfLatestToast());

        int deadPort;
        // Binds a free port and closes it at once, leaving a port where nothing listens, so the
        // connect is refused quickly.
        try (ServerSocket closed = new ServerSocket(0)) {
            deadPort = closed.getLocalPort();
        }
        chooseWifiPrinter(connect, deadPort);
        connect.findViewById(R.id.connect_device).performClick();
        // The driver reports failed (33), yet getConnState must read 16 and the tab must still
        // show unconnected.
        awaitConnState(33);
        assertEquals(16, RTApplication.getConnState());
        assertEquals(context.getString(R.string.unconnected), text(connect, R.id.connect_state));
    }

    @Test
    public void pairedBluetoothPrinterIsChosenFromItsListAndConnects() throws Exception {
        BluetoothDevice device = TestSupport.pairedBluetoothPrinter();
        // Made with the same SPP UUID the driver uses, so the test can later check that this
        // socket is connected.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        MainActivity main = AppStartTest.startFromLauncher();
        View connect = page(main, 0);
        connect.findViewById(R.id.bluetooth).performClick();
        connect.findViewById(R.id.fragment_connect_relative).performClick();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView paired = (ListView) list.getContentView().findViewById(R.id.boundes_layout_listview);
        paired.performItemClick(null, 0, 0);
        // The list entry shows the name, three spaces and the address in brackets.
        assertEquals("Printer   [00:11:22:33:AA:BB]", text(connect, R.id.select_device));

        connect.findViewById(R.id.connect_device).performClick();
        awaitConnState(34);
        // After connecting, getConnState must report 17, the Bluetooth mode, not the raw 34.
        assertEquals(17, RTApplication.getConnState());
        assertTrue(socket.isConnected());
    }

    @Test
    public void attachedUsbPrinterIsChosenFromItsListAndConnects() throws Exception {
        // A single bulk endpoint at address 0x01. Its direction bit is clear, so it counts as OUT
        // in HsUsbPrintDriver's search.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // A device built in the test whose only configuration holds that interface. It is added
        // with permission granted, so connect proceeds without a request.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker",
                "printer", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        MainActivity main = AppStartTest.startFromLauncher();
        View connect = page(main, 0);
        connect.findViewById(R.id.usb).performClick();
        connect.findViewById(R.id.fragment_connect_relative).performClick();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) list.getContentView().findViewById(R.id.tv_choose_device)).performItemClick(null, 0, 0);
        // The row shows the print_device text followed by the device id.
        assertEquals(context.getString(R.string.print_device) + device.getDeviceId(), text(connect, R.id.select_device));

        connect.findViewById(R.id.connect_device).performClick();
        awaitConnState(34);
        // 18 is the USB mode.
        assertEquals(18, RTApplication.getConnState());
    }

    @Test
    public void scannedMacComesBackAndConnectsOverBluetooth() throws Exception {
        // Bluetooth permission and an enabled adapter are in place before the scan result arrives,
        // since that result leads straight into a Bluetooth connect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = AppStartTest.startFromLauncher();
        page(main, 0).findViewById(R.id.print_conect_Scan).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the 200x200 frame built below, so the decoder reads the
        // buffer with the right dimensions.
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode("aa-bb-cc-dd-ee-ff", BarcodeFormat.QR_CODE, 200, 200);
        // NV21 layout: 200*200 = 40000 luminance bytes plus half as many chroma bytes, 60000 in
        // all. Only the luminance plane is filled, which is the plane a barcode decoder reads.
        byte[] frame = new byte[200 * 200 * 3 / 2];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Dark QR modules become luminance 0 and light ones 255, stored row by row.
                frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        ((Camera.PreviewCallback) scan.findViewById(R.id.zxingview)).onPreviewFrame(frame, camera);
        TestSupport.idleMain();
        assertTrue(scan.isFinishing());
        Intent result = shadowOf(scan).getResultIntent();
        // The scanner must return the address uppercased with colons, even though the code held
        // dashes.
        assertEquals("AA:BB:CC:DD:EE:FF", result.getStringExtra("mac"));

        // Delivers the scan result back to the main screen as if the scan activity had returned
        // it.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, result);
        awaitConnState(34);
        assertEquals(17, RTApplication.getConnState());
        // The connected device must be the one named by the scanned address.
        assertEquals("AA:BB:CC:DD:EE:FF", RTApplication.Device.getAddress());
    }

    @Test
    public void savedBluetoothModeConnectsWithoutThePickerReconnectsADroppedLinkAndDisconnectsAfterThePickerIsClosed()
            throws Exception {
        BluetoothDevice device = TestSupport.pairedBluetoothPrinter();
        // Mode 17 with a stored device makes up a remembered Bluetooth printer, so the connect
        // button uses it without opening the picker.
        RTApplication.mode = 17;
        RTApplication.Device = device;
        RTApplication.DeviceName = "Printer";
        View connect = page(AppStartTest.startFromLauncher(), 0);
        connect.findViewById(R.id.connect_device).performClick();
        awaitConnState(34);

        TestSupport.freshBluetoothSocket();
        // Simulates the link dropping. The screen must show the Connect_disconnect toast and reach
        // 34 again by itself.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        TestSupport.idleMain();
        assertEquals(context.getString(R.string.Connect_disconnect), ShadowToast.getTextOfLatestToast());
        awaitConnState(34);

        // Opening and dismissing the picker must keep the saved device, so the next press on the
        // connect button asks to disconnect and, once confirmed, leaves 16.
        connect.findViewById(R.id.fragment_connect_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rel_dismiss).performClick();
        connect.findViewById(R.id.connect_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        TestSupport.idleMain();
        assertEquals(16, RTApplication.getConnState());
    }

    @Test
    public void savedWifiModeConnectsWithoutThePopup() throws Exception {
        // These preferences together with mode 19 make up the saved Wi-Fi setup the connect button
        // reads, so no address popup is needed.
        context.getSharedPreferences("setting", 0).edit().putInt("flag", 1).putString("wifiip", "127.0.0.1")
                .putInt("wifiport", printer.getPort()).commit();
        RTApplication.mode = 19;
        page(AppStartTest.startFromLauncher(), 0).findViewById(R.id.connect_device).performClick();
        awaitConnState(34);
        assertEquals(19, RTApplication.getConnState());
    }

    @Test
    public void scannedPrinterConnectsAgainFromTheConnectButton() throws Exception {
        BluetoothDevice device = TestSupport.pairedBluetoothPrinter();
        MainActivity main = AppStartTest.startFromLauncher();
        View connect = page(main, 0);
        connect.findViewById(R.id.print_conect_Scan).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("mac", device.getAddress()));
        awaitConnState(34);
        // Stopping the driver directly, outside the UI, must still move the state to 16 through
        // the notifier.
        HsBluetoothPrintDriver.getInstance().stop();
        awaitConnState(16);

        TestSupport.freshBluetoothSocket();
        // The connect button must reuse the device from the earlier scan.
        connect.findViewById(R.id.connect_device).performClick();
        awaitConnState(34);
        assertEquals(17, RTApplication.getConnState());
    }

    @Test
    public void closedUsbListAndMainScreenLeaveNoReceiverOrObserverBehind() {
        // Built without the splash, since only receiver and observer bookkeeping is checked here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleMain();
        View connect = page(main.get(), 0);
        connect.findViewById(R.id.usb).performClick();
        connect.findViewById(R.id.fragment_connect_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.liner_layout).performClick();
        // Closing the USB list must unregister its receiver. The connect fragment keeps its own
        // two receivers until the activity is destroyed.
        assertEquals(0, TestSupport.receivers(UsbDeviceReceiver.class));
        assertEquals(2, TestSupport.receivers(ConnectFragmentSec.class));

        main.pause().stop().destroy();
        assertEquals(0, TestSupport.receivers(ConnectFragmentSec.class));
        // Destroying the main screen must remove every observer it added to both observables.
        assertEquals(0, ConnStateObservable.getInstance().countObservers());
        assertEquals(0, ConnResultObservable.getInstance().countObservers());
    }

    @Test
    public void bluetoothListShownAgainListsThePrinterItsSecondSearchFinds() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        TestSupport.pairedBluetoothPrinter();
        MainActivity main = AppStartTest.startFromLauncher();
        // One dialog instance is shown twice, to check that the second search's result reaches the
        // list shown the second time.
        BlueDeviceDialog dialog = new BlueDeviceDialog(main, (TextView) page(main, 0).findViewById(R.id.select_device));
        dialog.show();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_layout_unpaired).performClick();
        // Ends the first search so that the second click starts a new one.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.idleMain();

        dialog.show();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.findViewById(R.id.popup_layout_unpaired).performClick();
        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:AA:CC");
        // The found device is given the imaging major class before it is broadcast, and it must be
        // the only entry in the unpaired list.
        shadowOf(found).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        TestSupport.idleMain();
        assertEquals(1, ((ListView) list.findViewById(R.id.unboundes_layout_listview)).getCount());
    }

    @Test
    public void wifiHeartbeatStopsBeforeAnyHandlerIsSet() {
        // Clearing the singleton forces a fresh instance, so stopWifiHart runs before any handler
        // exists and must not throw.
        TestSupport.setStatic(WifiCheckStatus.class, "mWifiCheckStatus", null);
        WifiCheckStatus.getInstance().stopWifiHart();
    }

    /** Launched by an NDEF text record naming the Wi-Fi printer; waits until it is connected. */
    private ActivityController<MainActivity> launchByNfcTag() throws Exception {
        // The text record carries type=IP and the address with the server's port.
        NdefRecord record = NdefRecord.createTextRecord("en", "type=IP,value=127.0.0.1:" + printer.getPort());
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tag).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The 500 ms lets the tag's connect start; awaitConnState then polls until the state is
        // connected.
        awaitConnState(34);
        return main;
    }

    @Test
    public void nfcTextRecordConnectsAsItSays() throws Exception {
        launchByNfcTag();
        assertEquals(19, RTApplication.getConnState());
        // The port taken from the tag must be stored in RTApplication.wifiport.
        assertEquals(printer.getPort(), RTApplication.wifiport);
    }

    @Test
    public void nfcTagIsNotHandledAgainAfterDisconnect() throws Exception {
        ActivityController<MainActivity> main = launchByNfcTag();
        HsWifiPrintDriver.getInstance().stop();
        awaitConnState(16);

        // Restarting keeps the activity's original intent, which still carries the tag, so the
        // restart must not start a second connect.
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A real sleep gives any connect running off the main thread time to finish before the
        // check that the state is still 16.
        Thread.sleep(300);
        TestSupport.idleMain();
        assertEquals(16, RTApplication.conn_State);
    }

    private static void assertRowOpens(MainActivity main, View row, Class<?> screen) {
        row.performClick();
        // Each row must start an activity for exactly the given screen class.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void printTabSwitchShowsItsRowsAndEachRowOpensItsScreen() {
        MainActivity main = AppStartTest.startFromLauncher();
        View print = page(main, 1);
        Fragment label = main.getSupportFragmentManager().findFragmentById(R.id.fragment_print_bqfragment);
        Fragment thermal = main.getSupportFragmentManager().findFragmentById(R.id.fragment_print_rmfragment);
        // At first the thermal fragment shows and hslablemode is 0x10; switching to the label tab
        // must set it to 0.
        assertTrue(label.isHidden());
        assertEquals(0x10, RTApplication.hslablemode);
        assertRowOpens(main, print.findViewById(R.id.ll_heat_sensitive_text_print), HsTextPrintActivity.class);

        print.findViewById(R.id.fragment_print_biaoqian).performClick();
        // Completes the hide and show transaction before visibility is checked.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(label.isHidden());
        assertTrue(thermal.isHidden());
        assertEquals(0, RTApplication.hslablemode);
        assertRowOpens(main, print.findViewById(R.id.ll_label_text_print), LabelTextPrintActivity.class);
        assertRowOpens(main, print.findViewById(R.id.ll_label_barcode_print), BarcodePrintActivity.class);
        assertRowOpens(main, print.findViewById(R.id.ll_label_templet_print), TempletPrintActivity.class);
        assertRowOpens(main, print.findViewById(R.id.ll_label_picture_print), ImagePrintActivity.class);
        assertRowOpens(main, print.findViewById(R.id.ll_label_web_page_print), WebPagePrintActivity.class);
        assertRowOpens(main, print.findViewById(R.id.ll_label_saved_content), SavedContentActivity.class);
    }

    @Test
    public void settingsTabRowsOpenTheirScreensOrDialogs() {
        MainActivity main = AppStartTest.startFromLauncher();
        ListView rows = (ListView) page(main, 2).findViewById(R.id.fragment_setting_listview);
        // Ten rows: rows 0 to 5 and row 9 open screens, rows 6 and 7 ask before a Wi-Fi action,
        // and row 8 shows a dialog that leads to the print service settings.
        assertEquals(10, rows.getAdapter().getCount());
        Class<?>[] screens = {SetBqdyjActivity.class, SetEscPrinterCodepageActivity.class,
                SetEncodingActivity.class, SetQdActivity.class, SetFmActivity.class, SetQxActivity.class};
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        rows.performItemClick(null, 9, 9);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        for (int wifiRow = 6; wifiRow <= 7; wifiRow++) {
            rows.performItemClick(null, wifiRow, wifiRow);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idleMain();
            // With no printer connected, confirming either Wi-Fi row must only show the
            // unconnected toast and open nothing.
            assertEquals(context.getString(R.string.unconnected), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }

        rows.performItemClick(null, 8, 8);
        Dialog disconnect = ShadowDialog.getLatestDialog();
        // Row 8's dialog must have a positive button, and clicking it opens
        // PrintServiceSettingActivity.
        assertNotNull(disconnect.findViewById(R.id.positiveButton));
        disconnect.findViewById(R.id.positiveButton).performClick();
        assertEquals(PrintServiceSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
