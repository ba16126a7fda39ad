package com.calnedor.hang.rtprinter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;
import com.melritor.driver.HsWifiPrintDriver;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * What the print screens' tests share: a Wi-Fi printer stand-in connected as the app connects it,
 * the settings the screens read, and the copies popup every print goes through.
 */
public final class PrintJobs {

    private PrintJobs() {
    }

    /** Thermal mode, TSC labels of 48 x 60 mm, no cut; then a printer on Wi-Fi. */
    public static WifiPrinterStandIn connectWifiPrinter() throws IOException {
        // Static singletons from an earlier test still hold its context and observers, so they are
        // cleared before this connection reports its state.
        TestSupport.resetSingletons();
        RTApplication.hslablemode = 0x10;
        RTApplication.labelType = "TSC";
        RTApplication.labelSizeStr = "48*60";
        RTApplication.labelWidth = "48";
        RTApplication.labelHeight = "60";
        RTApplication.qiedaosetting = 0;
        WifiPrinterStandIn printer = new WifiPrinterStandIn(0);
        RTApplication.mode = 19;
        assertTrue(HsWifiPrintDriver.getInstance().WIFISocket("127.0.0.1", printer.getPort()));
        // Runs what the connect posted to the main looper before a screen is built on top of it.
        TestSupport.idleMain();
        return printer;
    }

    public static void disconnect(WifiPrinterStandIn printer) throws IOException {
        // The driver is stopped before the printer side closes, then whatever the stop posted is
        // run.
        HsWifiPrintDriver.getInstance().stop();
        printer.close();
        TestSupport.idleMain();
    }

    /** Types the copies into the popup the print button opened and confirms it. */
    public static void confirmCopies(String copies) {
        // This is the copies popup only if nothing has opened another popup since the print
        // button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        ((EditText) view.findViewById(R.id.printcopies)).setText(copies);
        view.findViewById(R.id.print_copies_confirm).performClick();
    }

    /** What the printer got, once it holds the end of the job (or after 5 s). */
    public static String awaitJob(WifiPrinterStandIn printer, String end, String charset)
            throws InterruptedException {
        String received = "";
        // Polls for up to 5 s (250 x 20 ms). All received bytes are decoded again on each poll. If
        // the end never arrives, the partial job is returned for the caller's assert to fail on.
        // An empty end matches at once and returns "".
        for (int i = 0; i < 250 && !received.contains(end); i++) {
            Thread.sleep(20);
            received = new String(printer.getReceived(), Charset.forName(charset));
        }
        return received;
    }
}
