/*
 * Turns each queued print job into page bitmaps and sends them as ESC commands through the
 * RTPrinter held by the discovery session. onCreatePrinterDiscoverySession stores that session in
 * a static field that the job and cancel handlers read, so a session must exist before a job
 * arrives. A job is refused unless the session reports a connection. The document is copied to a
 * PDF file, rendered page by page, and printed once per copy with feed and cut after each copy's
 * last page. The printer is then disconnected and released after a delay.
 */
package com.calnedor.hang.rtprinter.printerservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintJobInfo;
import android.printservice.PrintDocument;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;
import android.widget.Toast;

import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.printerservice.tools.Constent;
import com.calnedor.hang.rtprinter.printerservice.tools.MyTool;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.utils.FuncUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RtPrinterService extends PrintService {
    private final static String TAG = "RtPrinterService";
    /**
     * The last session created, read by both job callbacks.
     */
    private static RtPrintDiscoverySession rtPrinterDiscoverySession;

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        Log.d(TAG, "KaesonKK onCreatePrinterDiscoverySession()");
        //只需要将定制好的RtPrintDiscoverySession的实例返回即可
        rtPrinterDiscoverySession = new RtPrintDiscoverySession(this);
        return rtPrinterDiscoverySession;
    }

    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob) {
        Log.d(TAG, "KaesonKK onRequestCancelPrintJob()");
        // After cancelling, the printer is released as after a finished job: disconnected, set to
        // null and unregistered, so the next state-tracking start builds a new one.
        printJob.cancel();
        RTPrinter rtPrinter = rtPrinterDiscoverySession.getRtPrinter();
        if (rtPrinter != null && rtPrinter.getPrinterInterface() != null){
            rtPrinter.disConnect();
            rtPrinterDiscoverySession.setRtPrinter(null);
            PrinterObserverManager.getInstance().remove(rtPrinterDiscoverySession);
            Log.d(TAG, "KaesonKK onRequestCancelPrintJob() rtPrinter.disConnect()");
        }
        Log.d("KaesonKK", "printJob cancel");
    }

    @Override
    protected void onPrintJobQueued(final PrintJob printJob) {
        Log.d(TAG, "KaesonKK onPrintJobQueued()");
        // Milliseconds to wait after the job completes before the posted disconnect runs.
        final long disConnectDelay;
        int connectType = MyTool.getSPInt(getApplicationContext(), Constent.SP_CONNECT_TYPE, -1);
        // USB (type 4) disconnects sooner than the other connection types
        if (connectType == 4) {
            disConnectDelay = 2500;
        }else {
            disConnectDelay = 5500;
        }

        // isPrinterCon is set only by the observer callback, so a connect still in progress or a
        // pending USB permission cancels the job here.
        if (!rtPrinterDiscoverySession.isPrinterCon()){
            showToast(getApplicationContext(), "Printer is not Connected;Pls check to connect");
            printJob.cancel();
            return;
        }
        final RTPrinter rtPrinter = rtPrinterDiscoverySession.getRtPrinter();
        if (rtPrinter == null){
            showToast(getApplicationContext(), "Printer is not Connected;Pls check to connect");
            printJob.cancel();
            return;
        }
        showToast(getApplicationContext(), "Printing ... ");
        PrintJobInfo pjinfo = printJob.getInfo();
        PrintDocument document = printJob.getDocument();
        // A job not in the queued state returns without start, complete or cancel, after the toast
        // has already shown.
        if (!printJob.isQueued()){
            Log.d(TAG, "KaesonKK onPrintJobQueued isQueued");
            return;
        }
        printJob.start();
        // PdfRenderer needs a seekable descriptor, so the data is copied to a fixed file in app
        // storage; the previous copy is deleted first.
        FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(document.getData());
        File filesDir = this.getFilesDir();
        File file = new File(filesDir, "docu.pdf");
        file.delete();
        byte[] b = new byte[1024];
        int len;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((len = in.read(b)) > 0) {
                fos.write(b, 0, len);
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getApplicationContext(), "something wrong,please try again");
            printJob.fail("something wrong,please try again");
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("KaesonKK", "start print");
        try{
            // lastPage is an instance field read inside escPrint, so it must be set before each
            // doPrint call.
            lastPage = false;

            ArrayList<Bitmap> list = pdfToBitmap(file);
            if (list.isEmpty()) { // the document did not render whole: nothing of it is printed
                showToast(getApplicationContext(), "something wrong,please try again");
                printJob.fail("something wrong,please try again");
                return;
            }
            // Each copy resends every page; for 2 copies of a 3-page document lastPage is true at
            // j = 2 in each pass, so feed and cut follow the 3rd and 6th of the 6 pages sent.
            for (int i = 1; i <= pjinfo.getCopies(); i++){
                for (int j = 0; j< list.size(); j++){
                    lastPage = (j == list.size()-1);
                    doPrint(rtPrinter, list.get(j));
                    // Sleeps 100 ms after each page and 200 ms more after each copy, on the
                    // calling thread.
                    Thread.sleep(100);
                }
                Thread.sleep(200);
            }
        }catch (Exception e){
            // Any error while sending cancels rather than fails the job and returns before the
            // delayed disconnect is posted.
            Log.d("KaesonKK", "SdkException print error " + e.getMessage());
            showToast(getApplicationContext(), "something wrong,please try again");
            printJob.cancel();
            e.printStackTrace();
            return;
        }
        Log.d("KaesonKK", "end print");
        // new Handler() binds to the calling thread's looper; after disConnectDelay it releases
        // the printer captured above if it still has an interface.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rtPrinter != null && rtPrinter.getPrinterInterface() != null){
                    rtPrinter.disConnect();
                    rtPrinterDiscoverySession.setRtPrinter(null);
                    PrinterObserverManager.getInstance().remove(rtPrinterDiscoverySession);
                    Log.d(TAG, "KaesonKK onPrintJobQueued() disConnect");
                }
            }
        }, disConnectDelay);
        // The job is completed at once; the disconnect above runs later.
        printJob.complete();
        Log.d("KaesonKK", "printJob complete");

    }

    /**
     * Set by onPrintJobQueued before each page and read by escPrint to add feed, cut and drawer
     * commands only after a copy's last page.
     */
    private boolean lastPage = false;
    /**
     * Returns one ARGB bitmap per page, or an empty list if opening or rendering any page throws,
     * including running out of memory; a zero-page document also yields an empty list.
     */
    private ArrayList<Bitmap> pdfToBitmap(File pdfFile) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try{
            fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            final int pageCount = renderer.getPageCount();
            Log.d("KaesonKK", "pdf pagecount = "+pageCount);
            for (int i = 0; i < pageCount; i++) {
                page = renderer.openPage(i);
                // Page sizes are in points (1/72 inch) and are scaled to screen density; at
                // densityDpi 320 a 164-point page becomes 320 / 72 * 164 = 728.9, truncated to 728
                // pixels.
                int width = (int) (getResources().getDisplayMetrics().densityDpi / 72f * page.getWidth());
                int height = (int) (getResources().getDisplayMetrics().densityDpi / 72f * page.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Filled white first so areas the page leaves undrawn are not transparent.
                canvas.drawColor(Color.WHITE);
                page.render(bitmap, new Rect(0, 0,width, height), null,     PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                bitmaps.add(bitmap);
                // Each page is closed before the next openPage, as PdfRenderer allows only one
                // open page at a time.
                page.close();
                page = null;
            }
            renderer.close();
        }catch (Exception | OutOfMemoryError e){ // pages too large to hold fail the job, not the service
            e.printStackTrace();
            bitmaps.clear(); // an empty list fails the job
            try {
                if (page != null) {
                    page.close();
                }
                if (renderer != null) {
                    renderer.close(); // closes fd too
                } else if (fd != null) {
                    fd.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
        }

        return bitmaps;
    }

    private void doPrint(RTPrinter rtPrinter, Bitmap bitmap) throws SdkException {
        escPrint(rtPrinter, bitmap);
    }

    /**
     * Builds the ESC commands for one page bitmap and sends them to the printer.
     */
    private void escPrint(RTPrinter rtPrinter, Bitmap bitmap) throws SdkException {
        // Saved paper width mapped to a printable width: 80 becomes 72 and 58 becomes 48, and
        // other values pass through unchanged.
        int default_type = MyTool.getSPInt(getApplicationContext(), Constent.SP_PRINTER_TYPE, 58);
        // Number of line feeds sent before the cut on a last page, 2 when unset.
        int default_cut_length = MyTool.getSPInt(getApplicationContext(), Constent.SP_FEEDNUMBER, 2);
        Log.d(TAG, "KaesonKK escPrint()" + default_type + ";" + default_cut_length);
        if (default_type == 80){
            default_type = 72;
        }
        if (default_type == 58){
            default_type = 48;
        }
        Cmd escCmd = new EscFactory().create();
        escCmd.append(escCmd.getHeaderCmd());
        CommonSetting commonSetting = new CommonSetting();
        commonSetting.setAlign(1); // centered
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting));
        BitmapSetting bitmapSetting = new BitmapSetting();
        // cashbox mode 1: open the cash drawer before printing
        if (RTApplication.cashbox == 1){
            escCmd.append(escCmd.getOpenMoneyBoxCmd((byte) 0, (byte) 5, (byte) 0));//【已封装】打开p2口钱箱
        }
        bitmapSetting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
        // Bitmap width limit is the mapped width times 8: 48 * 8 = 384 for a 58 setting, 72 * 8 =
        // 576 for 80.
        bitmapSetting.setBimtapLimitWidth(default_type * 8);
        try {
            // A conversion error is rethrown so onPrintJobQueued cancels the job.
            escCmd.append(escCmd.getBitmapCmd(bitmapSetting, bitmap));
        } catch (SdkException e) {
            e.printStackTrace();
            throw e;
        }

        Log.i(TAG, "escPrint: " + lastPage);
        if (lastPage) {
            for (int i = 0; i < default_cut_length; i++) {
                //喂纸命令【已封装】
                escCmd.append(escCmd.getLFCRCmd());
            }
            // 1 appends a half cut, 2 a full cut, and any other value no cut.
            switch (RTApplication.qiedaosetting) {
                case 1:
                    escCmd.append(escCmd.getHalfCutCmd());//【已封装】半切
                    break;
                case 2:
                    escCmd.append(escCmd.getAllCutCmd());//【已封装】全切
                    break;
                default:
                    break;
            }

            // cashbox mode 2: open the cash drawer after the last page
            if (RTApplication.cashbox == 2){
                escCmd.append(escCmd.getOpenMoneyBoxCmd((byte) 0, (byte) 5, (byte) 0));//【已封装】打开p2口钱箱
            }
        }
        // All commands for the page go out in one write; with a null printer they are built but
        // not sent.
        if (rtPrinter != null) {
            rtPrinter.writeMsg(escCmd.getAppendCmds());
            LogUtils.logi(TAG, "KaesonKK escPrint() end" + FuncUtils.ByteArrToHex(escCmd.getAppendCmds()));
        }
    }
    /**
     * Posts to the main looper, so this can be called from any thread.
     */
    public static void showToast(final Context context, final String toastStr) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,toastStr, Toast.LENGTH_LONG).show();
            }
        });
    }
}
