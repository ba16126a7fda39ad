package com.calnedor.hang.rtprinter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.TestSupport;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.HsWifiPrintDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The screens of the Settings tab, started as SettingFragment starts them, with a Wi-Fi printer
 * stand-in as the connected printer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * The screens write their preferences through this same application, so the tests read the
     * "setting" file through it as well.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds each RTApplication field with its value before the test, as tearDown sets it back.
     */
    private final Map<Field, Object> settings = new HashMap<Field, Object>();
    private WifiPrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // Runs before the screens are built so that no DbManager, DbHelper or observer from an
        // earlier test is still holding a stale context.
        TestSupport.resetSingletons();
        // The screens change RTApplication's settings, which outlive the test: they are put back after it.
        for (Field field : RTApplication.class.getFields()) {
            // Only static, non-final fields are recorded, because Field.set cannot write a final
            // static back; getFields also limits this to public fields.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                settings.put(field, field.get(null));
            }
        }
        printer = new WifiPrinterStandIn(0);
        RTApplication.mode = 19;
        // Same mode and loopback connect as PrintJobs.connectWifiPrinter; the assert fails the
        // test at setup if the socket can't be opened.
        assertTrue(HsWifiPrintDriver.getInstance().WIFISocket("127.0.0.1", printer.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        HsWifiPrintDriver.getInstance().stop();
        printer.close();
        // Writes every recorded value back, including null ones, so a field a screen set from null
        // is cleared again.
        for (Map.Entry<Field, Object> setting : settings.entrySet()) {
            setting.getKey().set(null, setting.getValue());
        }
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Every screen gets the CON_TYPE "heatSensitive" extra and goes through setup(), so it is
        // created, started and resumed before the test touches it.
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("CON_TYPE", "heatSensitive")).setup().get();
    }

    /** Taps a row and the popup's item at position. */
    private static void pick(Activity activity, int rowId, int position) {
        activity.findViewById(rowId).performClick();
        // This relies on the row click having just opened a popup; the latest popup of the
        // application is taken, whichever row opened it.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_layout_listview);
        // The position is passed both as position and as id, with no view.
        list.performItemClick(null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the bytes sent after the given count and returns them. */
    private byte[] sentAfter(int before, int count) throws InterruptedException {
        byte[] all = printer.awaitReceived(before + count, 5000);
        return Arrays.copyOfRange(all, before, all.length);
    }

    @Test
    public void labelSettingsAreSavedShownAgainAndUsedByLabelPrinting() {
        // Starting from ZPL makes the TSC that gets saved the result of picking position 0, not a
        // leftover value.
        RTApplication.labelType = "ZPL";
        SetBqdyjActivity screen = open(SetBqdyjActivity.class);
        pick(screen, R.id.label_setting_type, 0);
        screen.findViewById(R.id.label_setting_size).performClick();
        // The size popup is kept because, unlike the other rows, it is closed with its OK button
        // after the item click.
        PopupWindow size = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) size.getContentView().findViewById(R.id.popup_layout_listview)).performItemClick(null, 3, 3);
        size.getContentView().findViewById(R.id.popup_layout_ok).performClick();
        // Positions map to values per list: gap 2 gives "2", speed 3 gives "4", density 10 gives
        // "10" and direction 1 gives "1", as the saved string below shows.
        pick(screen, R.id.label_setting_jx, 2);
        pick(screen, R.id.label_setting_sd, 3);
        pick(screen, R.id.label_setting_nd, 10);
        pick(screen, R.id.label_setting_cz, 1);
        screen.findViewById(R.id.saveset).performClick();

        assertEquals(context.getString(R.string.success_saved), ShadowToast.getTextOfLatestToast());
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("TSC|60*40|2|4|10|1", sp.getString("labelType", "") + "|" + sp.getString("labelSize", "") + "|"
                + sp.getString("labelGap", "") + "|" + sp.getString("labelSpeed", "") + "|"
                + sp.getString("labelDensity", "") + "|" + sp.getString("labelDirection", ""));
        // The saved size "60*40" is split at the star into width 60 and height 40.
        assertEquals("TSC|60|40|2|4|10|1", RTApplication.labelType + "|" + RTApplication.labelWidth + "|"
                + RTApplication.labelHeight + "|" + RTApplication.labelGap + "|" + RTApplication.labelSpeed + "|"
                + RTApplication.labelDensity + "|" + RTApplication.labelDirection);

        // A fresh screen must read everything back from storage; the compression row is shown for
        // the TSC type.
        SetBqdyjActivity again = open(SetBqdyjActivity.class);
        assertEquals("TSC|60*40|2|4|10|1", text(again, R.id.set_biaoqian_tv_type) + "|"
                + text(again, R.id.set_biaoqian_tv_cc) + "|" + text(again, R.id.set_biaoqian_tv_jx) + "|"
                + text(again, R.id.set_biaoqian_tv_sd) + "|" + text(again, R.id.set_biaoqian_tv_nd) + "|"
                + text(again, R.id.set_biaoqian_tv_cz));
        assertEquals(View.VISIBLE, again.findViewById(R.id.label_setting_bm_compres).getVisibility());
    }

    @Test
    public void storedCompressionIsKeptAndASizeWithoutHeightOpensAgain() {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // commit writes synchronously, so the screen's create already sees the stored compression.
        sp.edit().putString("labelBmCompress", "1").commit();
        RTApplication.labelType = "ZPL";
        SetBqdyjActivity screen = open(SetBqdyjActivity.class);
        pick(screen, R.id.label_setting_type, 0);
        screen.findViewById(R.id.saveset).performClick();
        // Saving after changing only the type leaves the stored compression "1" in place.
        assertEquals("TSC|1", sp.getString("labelType", "") + "|" + sp.getString("labelBmCompress", ""));

        screen.findViewById(R.id.label_setting_size).performClick();
        View size = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) size.findViewById(R.id.et_lb_height)).setText("");
        // OK is confirmed with an empty height; the checks below require the size row to open
        // again afterwards.
        size.findViewById(R.id.popup_layout_ok).performClick();
        screen.findViewById(R.id.label_setting_size).performClick();
        size = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The reopened popup shows width 48 and an empty height field.
        assertEquals("48|", ((EditText) size.findViewById(R.id.et_lb_width)).getText() + "|"
                + ((EditText) size.findViewById(R.id.et_lb_height)).getText());
    }

    @Test
    public void chosenCodePageIsSentToThePrinter() throws Exception {
        SetEscPrinterCodepageActivity screen = open(SetEscPrinterCodepageActivity.class);
        // Position 9 of the code page list is CP850, as the label check confirms.
        pick(screen, R.id.set_encoding_Format, 9);
        assertEquals("CP850 [Multilingual]", text(screen, R.id.set_qd_tv_encodingFormat));
        screen.findViewById(R.id.line_save).performClick();

        // Desktop printer (the default choice): FS . cancels Chinese mode, ESC t 2 selects CP850.
        assertArrayEquals(new byte[]{0x1C, 0x2E, 0x1B, 0x74, 0x02}, sentAfter(0, 5));
    }

    @Test
    public void utf8TextEncodingIsSavedAndTextIsSentAsUtf8() throws Exception {
        SetEncodingActivity screen = open(SetEncodingActivity.class);
        pick(screen, R.id.set_encoding_Format, 1);
        screen.findViewById(R.id.line_save).performClick();
        assertEquals(1, context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("TextEncoding", 0));
        assertEquals(1, RTApplication.textEncodingSetting);
        assertEquals(context.getString(R.string.UTF8), text(open(SetEncodingActivity.class), R.id.set_qd_tv_encodingFormat));

        // As the text screen sends thermal text.
        BasePrintCmd cmd = PubFun.GetHsBasePrintCmd(RTApplication.getConnState());
        // Mirrors the text screen's choice: encoding setting 0 sends GBK, any other value UTF-8.
        cmd.setCharsetName(RTApplication.textEncodingSetting == 0 ? "GBK" : "UTF-8");
        cmd.WriteCmd("打印é");
        // The two CJK characters take three bytes each in UTF-8 and é takes two, which gives the 8
        // bytes awaited.
        assertArrayEquals("打印é".getBytes("UTF-8"), sentAfter(0, 8));
    }

    @Test
    public void cutterBeeperAndDrawerTestsReachThePrinter() throws Exception {
        // Three zero bytes and two ESC @ come before every test command below, 7 bytes in all.
        byte[] begin = {0x00, 0x00, 0x00, 0x1B, 0x40, 0x1B, 0x40};
        SetQdActivity cutter = open(SetQdActivity.class);
        pick(cutter, R.id.set_qd_qdms, 2);
        cutter.findViewById(R.id.line_save).performClick();
        assertEquals(2, RTApplication.qiedaosetting);
        cutter.findViewById(R.id.activity_set_qd_qdcs).performClick();
        // Cutter mode position 2 stores 2; the cutter test sends 7 + 3 = 10 bytes ending in GS V
        // 0.
        assertArrayEquals(concat(begin, new byte[]{0x1D, 0x56, 0x00}), sentAfter(0, 10));

        SetFmActivity beeper = open(SetFmActivity.class);
        pick(beeper, R.id.set_fm_fmms, 2);
        pick(beeper, R.id.set_fm_bibi_count, 2);
        pick(beeper, R.id.set_fm_bibi_time, 4);
        beeper.findViewById(R.id.line_fmsave).performClick();
        // Positions 2, 2 and 4 store beeper 1, count 3 and time 5.
        assertEquals("1|3|5", RTApplication.beeper + "|" + RTApplication.betwices + "|" + RTApplication.betime);
        beeper.findViewById(R.id.activity_set_fm_fmcs).performClick();
        // The beeper test adds 7 + 4 = 11 bytes, counted from byte 10 where the cutter's ended,
        // with count and time as the last two bytes.
        assertArrayEquals(concat(begin, new byte[]{0x1B, 0x42, 3, 5}), sentAfter(10, 11));

        SetQxActivity drawer = open(SetQxActivity.class);
        pick(drawer, R.id.set_qx_qxms, 1);
        drawer.findViewById(R.id.line_cashsave).performClick();
        assertEquals(1, context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("cashbox", 0));
        drawer.findViewById(R.id.activity_set_qx_qxcs).performClick();
        // The drawer test starts at byte 21 (10 + 11) and adds 7 + 8 = 15 bytes: three zeros, then
        // ESC p with three parameter bytes.
        assertArrayEquals(concat(begin, new byte[]{0x00, 0x00, 0x00, 0x1B, 0x70, 0x00, 32, 0x00}), sentAfter(21, 15));
    }

    @Test
    public void closedCutterBeeperAndDrawerScreensStopObserving() {
        // Observer counts are taken first, so the check holds whatever other observers are
        // registered.
        int state = ConnStateObservable.getInstance().countObservers();
        int result = ConnResultObservable.getInstance().countObservers();
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(
                SetQdActivity.class, SetFmActivity.class, SetQxActivity.class)) {
            // Built without an intent and destroyed right after setup; equal counts afterwards
            // mean each screen removed the observers it added.
            Robolectric.buildActivity(screen).setup().destroy();
        }
        assertEquals(state + "|" + result, ConnStateObservable.getInstance().countObservers() + "|"
                + ConnResultObservable.getInstance().countObservers());
    }

    @Test
    public void unconnectedTestsShowTheMessageAndSendNothing() throws Exception {
        // The driver is stopped before any screen opens, so each test button finds no connection.
        HsWifiPrintDriver.getInstance().stop();
        String tip = context.getString(R.string.tip_connect);
        open(SetQdActivity.class).findViewById(R.id.activity_set_qd_qdcs).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // Each toast is cleared so the next assert sees only the following screen's message.
        ShadowToast.reset();
        open(SetFmActivity.class).findViewById(R.id.activity_set_fm_fmcs).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(SetQxActivity.class).findViewById(R.id.activity_set_qx_qxcs).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(0, printer.getReceived().length);
    }

    @Test
    public void scannedWifiAndPasswordReachThePrinter() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Shop", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("", "00:11:22:33:44:66", "[ESS]", -70, 2412)));
        WifiSettingActivity screen = open(WifiSettingActivity.class);
        ListView list = screen.findViewById(R.id.lv_set_wifi);
        assertEquals(1, list.getAdapter().getCount());

        screen.findViewById(R.id.tv_wifi_set).performClick();
        // Tapping set before a network is chosen only shows the wifi_name toast.
        assertEquals(context.getString(R.string.wifi_name), ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        assertEquals("Shop", text(screen, R.id.wifi_set_wifiName));
        ((EditText) screen.findViewById(R.id.et_wifi_pd)).setText("pass1234");
        screen.findViewById(R.id.tv_wifi_set).performClick();
        // 1F 77, ssid, WPA2 (03), AES (00), password, saved in the printer (01).
        byte[] expected = concat(new byte[]{0x1F, 0x77, 4}, "Shop".getBytes(), new byte[]{0x03, 0x00, 8},
                "pass1234".getBytes(), new byte[]{0x01});
        // Both SSID and password are preceded by their length (4 and 8), so the command is 3 + 4 +
        // 3 + 8 + 1 = 19 bytes.
        assertArrayEquals(expected, sentAfter(0, expected.length));
    }

    @Test
    public void dhcpAndStaticIpReachThePrinter() throws Exception {
        WifiSettingNetActivity screen = open(WifiSettingNetActivity.class);
        ((RadioButton) screen.findViewById(R.id.rb_set_net_dhcp_dis)).setChecked(true);
        screen.findViewById(R.id.tx_set_net_save_change).performClick();
        // Choosing DHCP off and saving sends one 4-byte command.
        assertArrayEquals(new byte[]{0x1F, 0x62, 0x44, 0x00}, sentAfter(0, 4));

        ((RadioButton) screen.findViewById(R.id.rb_set_net_mode_ip)).setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_wifi_set_net_ip_ip).getVisibility());
        screen.findViewById(R.id.tx_set_net_save_change).performClick();
        // Saving a static IP with empty fields only shows the wifi_inputip toast; the next byte
        // check starts at 4, so anything sent here would make it fail.
        assertEquals(context.getString(R.string.wifi_inputip), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_set_net_ip)).setText("192.168.1.50");
        ((EditText) screen.findViewById(R.id.et_set_net_mask)).setText("255.255.255.0");
        ((EditText) screen.findViewById(R.id.et_set_net_gateway)).setText("192.168.1.1");
        screen.findViewById(R.id.tx_set_net_save_change).performClick();
        // Three commands of 6, 7 and 7 bytes: 1F 69 with the IP's four octets, 1F 25 00 with the
        // mask, then 1F 25 01 with the gateway.
        assertArrayEquals(new byte[]{0x1F, 0x69, (byte) 192, (byte) 168, 1, 50, 0x1F, 0x25, 0x00, (byte) 255,
                (byte) 255, (byte) 255, 0, 0x1F, 0x25, 0x01, (byte) 192, (byte) 168, 1, 1}, sentAfter(4, 20));
    }

    @Test
    public void aboutAndPrivacyPagesShowTheirText() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tv_appVer));
        ShadowWebView aboutPage = shadowOf((android.webkit.WebView) about.findViewById(R.id.webview_about));
        // The about page is loaded as data with a base URL, not from a URL, so its data text is
        // checked.
        assertTrue(aboutPage.getLastLoadDataWithBaseURL().data.contains("receipt (ESC/POS) and label"));

        about.findViewById(R.id.ll_about_policy).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        // The policy screen is built from the intent the about screen started, so any extras it
        // set reach the page.
        PrivicyPolicyActivity page = Robolectric.buildActivity(PrivicyPolicyActivity.class, policy).setup().get();
        assertEquals(context.getString(R.string.PrivacyPolicy), text(page, R.id.tv_privacy_title));
        assertEquals("file:////android_asset/plocy.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view_advice)).getLastLoadedUrl());
        // The \A delimiter makes Scanner return the whole asset as one token.
        assertTrue(new Scanner(context.getAssets().open("plocy.html"), "UTF-8").useDelimiter("\\A").next()
                .contains("<h1>Privacy Policy</h1>"));
    }

    private static byte[] concat(byte[]... parts) {
        // Parts are joined in argument order; this write overload declares no IOException.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
