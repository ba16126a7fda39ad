package com.calnedor.hang.rtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.calnedor.hang.rtprinter.PrintJobs;
import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.stub.WifiPrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Pictures and web pages to the Wi-Fi printer as raster images (ESC/POS GS v 0), and the web
 * page screen's cancel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePrintTest {

    private static final String RASTER = "\u001dv0\u0000";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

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
    public void albumPicturePrintsAsRasterImage() throws Exception {
        printBlackAlbumPicture(16, 8);

        // One block: 2 bytes a row, 8 rows, all black.
        String job = PrintJobs.awaitJob(printer, RASTER + "\u0002\u0000\u0008\u0000" + repeat('\u00ff', 16),
                "ISO-8859-1");
        assertTrue(job.contains("\u001ba\u0001" + RASTER + "\u0002\u0000\u0008\u0000" + repeat('\u00ff', 16)));
    }

    @Test
    public void tallPictureLastBlockDeclaresItsRows() throws Exception {
        // 930 rows go in 31-row blocks; the last block too declares 31 rows before its data.
        printBlackAlbumPicture(64, 930);

        String job = PrintJobs.awaitJob(printer, RASTER + "\u0008\u0000\u001f\u0000" + repeat('\u00ff', 8 * 31)
                + "\n\r", "ISO-8859-1");
        assertTrue(job.endsWith(RASTER + "\u0008\u0000\u001f\u0000" + repeat('\u00ff', 8 * 31) + "\n\r\n\r\n\r"));
    }

    /** Picks an all-black picture of this size from the album and prints one copy. */
    private void printBlackAlbumPicture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File png = temp.newFile("picked.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImagePrintActivity activity = Robolectric.buildActivity(ImagePrintActivity.class, new Intent())
                .setup().get();
        activity.findViewById(R.id.selectbyalbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("1");
    }

    /**
     * Robolectric's WebView has no engine and captures no picture: the page is given here as what
     * the engine would draw, 16 x 8 black, so the screen's own capture and print path runs.
     */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            picture.beginRecording(16, 8).drawColor(Color.BLACK);
            picture.endRecording();
            return picture;
        }
    }

    @Test
    @Config(shadows = RenderedWebView.class)
    public void localWebPagePrintsAsImage() throws Exception {
        File page = temp.newFile("page.html");
        Files.write(page.toPath(), "<html><body>Web</body></html>".getBytes("UTF-8"));
        String url = Uri.fromFile(page).toString();
        WebPagePrintActivity activity = Robolectric.buildActivity(WebPagePrintActivity.class, new Intent())
                .setup().get();
        ((EditText) activity.findViewById(R.id.et_print_web_page_web_url)).setText(url);
        activity.findViewById(R.id.fl_print_web_page_preview).performClick();
        WebView webView = (WebView) activity.findViewById(R.id.wv_print_web_page_web_page);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("1");

        String job = PrintJobs.awaitJob(printer, RASTER + "\u0002\u0000\u0008\u0000" + repeat('\u00ff', 16),
                "ISO-8859-1");
        assertTrue(job.contains("\u001ba\u0001" + RASTER + "\u0002\u0000\u0008\u0000" + repeat('\u00ff', 16)));
    }

    @Test
    @Config(shadows = RenderedWebView.class)
    public void webPageWithNoCopiesSaysSoAndSendsNothing() throws Exception {
        WebPagePrintActivity activity = Robolectric.buildActivity(WebPagePrintActivity.class, new Intent())
                .setup().get();
        ((EditText) activity.findViewById(R.id.et_print_web_page_web_url)).setText("http://127.0.0.1/page.html");
        activity.findViewById(R.id.fl_print_web_page_preview).performClick();
        activity.findViewById(R.id.print).performClick();
        PrintJobs.confirmCopies("");

        assertEquals(activity.getString(R.string.tip_input_correct_format_text), ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        assertEquals(0, printer.getReceived().length);
    }

    @Test
    public void cancelGoesToTheConnectedLabelPrinter() throws Exception {
        RTApplication.hslablemode = 0;
        WebPagePrintActivity activity = Robolectric.buildActivity(WebPagePrintActivity.class, new Intent())
                .setup().get();
        activity.findViewById(R.id.cancelPrint).performClick();

        assertEquals("CANCEL\r\n", PrintJobs.awaitJob(printer, "CANCEL\r\n", "GBK"));
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
