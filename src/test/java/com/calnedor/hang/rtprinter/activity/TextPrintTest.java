package com.calnedor.hang.rtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Text from the Print tab's text rows (started with no extras, as HeatSensitiveFragment and
 * LabelFragment start them) to the Wi-Fi printer.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPrintTest {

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
    public void thermalTextBoldCentredTwoCopiesThenCut() throws Exception {
        RTApplication.qiedaosetting = 1;
        HsTextPrintActivity activity = Robolectric.buildActivity(HsTextPrintActivity.class, new Intent())
                .setup().get();
        ((EditText) activity.findViewById(R.id.et_print_hs_text_content)).setText("Receipt 42");
        activity.findViewById(R.id.cll_print_hs_text_bold).performClick();
        activity.findViewById(R.id.cll_print_hs_text_align_center).performClick();
        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("2");

        String job = PrintJobs.awaitJob(printer, "\u001dV\u0001", "GBK");
        assertTrue(job.contains("\u001ba\u0001"));   // ESC a 1: centre
        assertTrue(job.contains("\u001b!\u0008"));   // ESC ! 8: bold
        assertEquals(2, job.split("Receipt 42", -1).length - 1);
        assertTrue(job.indexOf("\u001dV\u0001") > job.lastIndexOf("Receipt 42"));   // GS V 1: cut after both
    }

    @Test
    public void thermalTextInverseOffLeavesNoBlackBackground() {
        HsTextPrintActivity activity = Robolectric.buildActivity(HsTextPrintActivity.class, new Intent())
                .setup().get();
        EditText content = activity.findViewById(R.id.et_print_hs_text_content);
        content.setText("Receipt 42");
        activity.findViewById(R.id.cll_print_hs_text_inverse_color).performClick();
        activity.findViewById(R.id.cll_print_hs_text_inverse_color).performClick();

        Spanned text = content.getText();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            assertEquals(Color.TRANSPARENT, span.getBackgroundColor());
        }
    }

    @Test
    public void emptyThermalTextIsRefusedAndNothingSent() throws Exception {
        HsTextPrintActivity activity = Robolectric.buildActivity(HsTextPrintActivity.class, new Intent())
                .setup().get();
        activity.findViewById(R.id.print).performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_text),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        Thread.sleep(100);
        assertEquals(0, printer.getReceived().length);
    }

    @Test
    public void labelTextCentredInTscCpclAndZpl() throws Exception {
        RTApplication.hslablemode = 0;
        String tsc = printLabelText("TSC", "PRINT 1,1\r\n");
        assertTrue(tsc.startsWith("SIZE 48 mm,60 mm\r\n"));
        assertTrue(tsc.matches("(?s).*TEXT \\d+,20,\"1\",0,1,1,\"\b+AB\"\r\nTEXT \\d+,\\d+,\"1\",0,1,1,\"\b+CDE\".*"));

        String cpcl = printLabelText("CPCL", "FORM\r\nPRINT\r\n");
        assertTrue(cpcl.startsWith("! 0 200 200 480 1\r\nPAGE-WIDTH 384\r\n"));
        assertTrue(cpcl.matches("(?s).*TEXT 0 0 \\d+ 20 \b+AB\r\nTEXT 0 0 \\d+ \\d+ \b+CDE\r\n.*"));

        String zpl = printLabelText("ZPL", "^XZ");
        assertTrue(zpl.startsWith("^XA"));
        assertTrue(zpl.matches("(?s).*\\^FO\\d+,20\\^AAN,1,1\\^FD\b+AB\\^FS\\^FO\\d+,\\d+\\^AAN,1,1\\^FD\b+CDE\\^FS.*"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void labelTextSlidersTakeAtLeastHalfTheScreen() {
        RTApplication.hslablemode = 0;
        LabelTextPrintActivity activity = Robolectric.buildActivity(LabelTextPrintActivity.class, new Intent())
                .setup().visible().get();
        TestSupport.idleMain();
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        for (int id : new int[]{R.id.seekbar_x, R.id.seekbar_y}) {
            assertTrue(activity.findViewById(id).findViewById(R.id.seekbar).getWidth() >= screen / 2);
        }
    }

    /** Two centred lines from the label text screen; returns the job the printer got. */
    private String printLabelText(String labelType, String end) throws Exception {
        RTApplication.labelType = labelType;
        int before = printer.getReceived().length;
        LabelTextPrintActivity activity = Robolectric.buildActivity(LabelTextPrintActivity.class, new Intent())
                .setup().get();
        TestSupport.idleMain();
        ((EditText) activity.findViewById(R.id.et_print_label_text_content)).setText("AB\nCDE");
        activity.findViewById(R.id.cll_print_label_text_align_center).performClick();
        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("1");
        String job = PrintJobs.awaitJob(printer, end, "GBK");
        return job.substring(before);
    }
}
