package com.calnedor.hang.rtprinter.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calnedor.hang.rtprinter.PrintJobs;
import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.TestSupport;
import com.calnedor.hang.rtprinter.activity.TempletPrintActivity;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The template row of the Print tab: the template list opens the "two lines and a barcode"
 * template, which prints to the Wi-Fi printer.
 */
@RunWith(RobolectricTestRunner.class)
public class TempletPrintTest {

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
    public void thermalTemplateTwoLinesAndBarcode() throws Exception {
        Activity activity = openSecondTemplate(HsTempletActivity2.class);
        ((EditText) activity.findViewById(R.id.et_hs_templet2_content1)).setText("Tea");
        ((EditText) activity.findViewById(R.id.et_hs_templet2_content2)).setText("Price 5");
        ((EditText) activity.findViewById(R.id.et_hs_templet2_input)).setText("TEA-5");
        activity.findViewById(R.id.tv_hs_templet2_create).performClick();
        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("1");

        String job = PrintJobs.awaitJob(printer, "TEA-5\u0000", "GBK");
        assertTrue(job.contains("\u001ba\u0001"));
        assertTrue(job.matches("(?s).*Tea\n\r.*Price 5\n\r.*\u001dH\u0002\u001dk\u0008TEA-5\u0000.*"));
    }

    @Test
    public void tscTemplateLinesOneLineApartThenBarcode() throws Exception {
        RTApplication.hslablemode = 0;
        Activity activity = openSecondTemplate(LabelTempletActivity2.class);
        TestSupport.idleMain();
        ((EditText) activity.findViewById(R.id.et_label_templet2_content1)).setText("Tea\nGreen");
        ((EditText) activity.findViewById(R.id.et_label_templet2_content2)).setText("Price 5");
        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("1");

        String job = PrintJobs.awaitJob(printer, "PRINT 1,1\r\n", "GBK");
        assertTrue(job.startsWith("SIZE 48 mm,60 mm\r\n"));
        // TSS24.BF2: 24-dot letters, 29 dots a line; the barcode under the last line.
        assertTrue(job.matches("(?s).*TEXT \\d+,50,\"TSS24.BF2\",0,1,1,\"\b*Tea\"\r\n"
                + "TEXT \\d+,79,\"TSS24.BF2\",0,1,1,\"\b*Green\"\r\n"
                + "TEXT \\d+,108,\"TSS24.BF2\",0,1,1,\"\b*Price5\"\r\n"
                + "BARCODE \\d+,137,\"128M\",72,1,0,2,2,\"123456789\"\r\nPRINT 1,1\r\n"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseUiOffersTscExpressWaybillTemplates() throws Exception {
        RTApplication.hslablemode = 0;
        TempletPrintActivity list = Robolectric.buildActivity(TempletPrintActivity.class, new Intent())
                .setup().get();
        ListView templates = (ListView) list.findViewById(R.id.lv_template);
        assertEquals(5, templates.getCount());
        templates.performItemClick(null, 2, 2);
        PrintJobs.confirmCopies("2");

        String job = PrintJobs.awaitJob(printer, "PRINT 1,2\r\n", "GBK");
        assertTrue(job.startsWith("SIZE 72 mm,80 mm\r\n"));
        assertTrue(job.contains("BARCODE 20,450,\"39\","));
    }

    @Test
    public void thermalTemplateTextFollowsTheUtf8EncodingSetting() throws Exception {
        RTApplication.textEncodingSetting = 1;
        try {
            Activity activity = openSecondTemplate(HsTempletActivity2.class);
            ((EditText) activity.findViewById(R.id.et_hs_templet2_content1)).setText("绿茶");
            ((EditText) activity.findViewById(R.id.et_hs_templet2_content2)).setText("Price 5");
            activity.findViewById(R.id.print).performClick();
            PrintJobs.confirmCopies("1");

            assertTrue(PrintJobs.awaitJob(printer, "123456789\u0000", "UTF-8").contains("绿茶\n\r"));
        } finally {
            RTApplication.textEncodingSetting = 0;
        }
    }

    @Test
    public void closedThermalTemplateStopsObservingTheConnection() {
        int observers = ConnStateObservable.getInstance().countObservers();
        ActivityController<HsTempletActivity2> screen = Robolectric.buildActivity(HsTempletActivity2.class,
                new Intent()).setup();
        screen.pause().stop().destroy();
        assertEquals(observers, ConnStateObservable.getInstance().countObservers());
    }

    @Test
    public void zplTemplateWithCopiesNotANumberSaysSoAndSendsNothing() throws Exception {
        RTApplication.hslablemode = 0;
        RTApplication.labelType = "ZPL";
        TempletPrintActivity list = Robolectric.buildActivity(TempletPrintActivity.class, new Intent())
                .setup().get();
        ((ListView) list.findViewById(R.id.lv_template)).performItemClick(null, 1, 1);
        PrintJobs.confirmCopies("2 ");

        String message = RuntimeEnvironment.getApplication().getString(R.string.tip_input_correct_format_text);
        for (int i = 0; i < 250 && !message.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            TestSupport.idleMain();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.getReceived().length);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelTemplateTakesAFullPrinterLineOnADenseScreen() {
        RTApplication.hslablemode = 0;
        Activity activity = Robolectric.buildActivity(LabelTempletActivity3.class, new Intent()).setup().get();
        TestSupport.idleMain();
        // 48 mm in 24-dot letters is 14 letters a line; 14 digits fit in it.
        EditText line = (EditText) activity.findViewById(R.id.et_label_templet2_content1);
        line.setText("12345678901234");
        assertEquals("12345678901234", line.getText().toString());
    }

    /** Opens the template list as the Print tab does and taps its second template. */
    private static Activity openSecondTemplate(Class<? extends Activity> expected) {
        TempletPrintActivity list = Robolectric.buildActivity(TempletPrintActivity.class, new Intent())
                .setup().get();
        ListView templates = (ListView) list.findViewById(R.id.lv_template);
        assertEquals(2, templates.getCount());
        templates.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
