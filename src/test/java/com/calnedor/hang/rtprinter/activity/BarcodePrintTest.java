package com.calnedor.hang.rtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calnedor.hang.rtprinter.PrintJobs;
import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.TestSupport;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The barcode row of the Print tab (no extras): type chosen in the list dialog, content created,
 * printed to the Wi-Fi printer as barcode commands.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodePrintTest {

    private WifiPrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        printer = PrintJobs.connectWifiPrinter();
    }

    @After
    public void tearDown() throws Exception {
        PrintJobs.disconnect(printer);
    }

    @Test
    public void code128OnThermalPrintsTheEscPosBarcode() throws Exception {
        BarcodePrintActivity activity = start();
        create(activity, "AB-123");
        print(activity);

        String job = PrintJobs.awaitJob(printer, "AB-123\u0000", "ISO-8859-1");
        assertTrue(job.contains("\u001dH\u0002\u001dk\u0008AB-123\u0000"));   // HRI below, GS k
    }

    @Test
    public void qrCodeOnTscLabelPrintsQrcode() throws Exception {
        RTApplication.hslablemode = 0;
        BarcodePrintActivity activity = start();
        chooseType(activity, "QR_CODE");
        create(activity, "https://example.org/1");
        print(activity);

        String job = PrintJobs.awaitJob(printer, "PRINT 1,1\r\n", "GBK");
        assertTrue(job.startsWith("SIZE 48 mm,60 mm\r\n"));
        assertTrue(job.contains("CLS\r\nQRCODE 20,20,M,6,A,0,\"https://example.org/1\"\r\nPRINT 1,1\r\n"));
    }

    @Test
    public void invalidEan13ShowsItsRuleAndKeepsNothingToPrint() throws Exception {
        BarcodePrintActivity activity = start();
        chooseType(activity, "EAN13");
        create(activity, "12AB");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_barcode_text_EAN13),
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.print).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_text),
                ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static BarcodePrintActivity start() {
        return Robolectric.buildActivity(BarcodePrintActivity.class, new Intent()).setup().get();
    }

    private static void chooseType(BarcodePrintActivity activity, String type) {
        activity.findViewById(R.id.tv_print_barcode_input_tip).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().getFragments().get(0);
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.lv_dialog_list_basic_content);
        for (int i = 0; i < list.getCount(); i++) {
            if (type.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        TestSupport.idleMain();
    }

    private static void create(BarcodePrintActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_print_barcode_input)).setText(code);
        activity.findViewById(R.id.tv_print_barcode_create).performClick();
    }

    private static void print(BarcodePrintActivity activity) {
        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("1");
    }
}
