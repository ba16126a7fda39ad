package com.rt.printerlibrary.printer;

import android.util.Log;

import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.exception.SdkException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: a printer, reached
 * through the connection set on it. Connection events go to the observers of
 * PrinterObserverManager (see PrinterInterface).
 */
public class RTPrinter {
    private static final String TAG = "RTPrinter";

    /**
     * Set from observer callbacks on connection threads as well as from the main thread.
     */
    private volatile PrinterInterface printerInterface;
    private ExecutorService asyncWriter;

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    /**
     * Starts connecting the printer's connection to the printer the config bean describes.
     *
     * @throws SdkException when no connection is set, or the bean does not suit it
     */
    public void connect(Object configObject) throws SdkException {
        connection().connect(configObject);
    }

    public void disConnect() {
        if (printerInterface != null) {
            printerInterface.disConnect();
        }
    }

    /**
     * Sends the bytes to the printer; returns once they are written.
     *
     * @throws SdkException when not connected or the write fails
     */
    public void writeMsg(byte[] msg) throws SdkException {
        connection().writeMsg(msg);
    }

    /**
     * Sends the bytes to the printer on this printer's writer thread, in the order of the calls;
     * a failure is logged (and a lost connection sends state 0).
     */
    public void writeMsgAsync(final byte[] msg) {
        final PrinterInterface target = printerInterface;
        if (target == null) {
            Log.w(TAG, "writeMsgAsync: no printer connection set");
            return;
        }
        synchronized (this) {
            if (asyncWriter == null) {
                asyncWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "printer-write");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
        }
        asyncWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    target.writeMsg(msg);
                } catch (SdkException e) {
                    Log.w(TAG, "writeMsgAsync failed", e);
                }
            }
        });
    }

    private PrinterInterface connection() throws SdkException {
        if (printerInterface == null) {
            throw new SdkException("no printer connection set");
        }
        return printerInterface;
    }
}
