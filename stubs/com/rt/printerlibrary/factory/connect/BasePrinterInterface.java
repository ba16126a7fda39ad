package com.rt.printerlibrary.factory.connect;

import android.util.Log;

import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the connection logic
 * that every transport shares. A transport opens a Link; connect opens it on a background thread
 * and sends state 1 from there, or 0 if it fails. A Link that can read gets a reader thread that
 * sends the printer's bytes to the observers; the end of its stream or a failed read or write
 * means the printer went away, and sends 0. disConnect closes the Link and sends 0 on the calling
 * thread. Each attempt is numbered, so a result or loss of an attempt that disConnect or a later
 * connect has replaced is dropped.
 */
abstract class BasePrinterInterface implements PrinterInterface {
    private static final String TAG = "PrinterInterface";

    /**
     * One open connection to a printer.
     */
    interface Link {
        void write(byte[] data) throws IOException;

        /**
         * The printer's replies, or null where the transport is not read.
         */
        InputStream getInputStream() throws IOException;

        void close();
    }

    private Object configObject;
    private Link link;
    private boolean connecting;
    private int attempt;
    private final Object writeLock = new Object();

    /**
     * Whether the config bean is one this transport can open.
     */
    abstract boolean accepts(Object configObject);

    /**
     * Opens the connection described by the config bean; blocks until it is open.
     */
    abstract Link open(Object configObject) throws IOException;

    @Override
    public synchronized void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    @Override
    public synchronized Object getConfigObject() {
        return configObject;
    }

    @Override
    public void connect(final Object configObject) throws SdkException {
        if (!accepts(configObject)) {
            throw new SdkException(getClass().getSimpleName() + " cannot connect to " + configObject);
        }
        disConnect();
        final int thisAttempt;
        synchronized (this) {
            this.configObject = configObject;
            connecting = true;
            thisAttempt = ++attempt;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Link opened;
                try {
                    opened = open(configObject);
                } catch (Exception e) {
                    Log.w(TAG, "connect " + configObject + " failed", e);
                    lost(thisAttempt);
                    return;
                }
                InputStream in;
                try {
                    in = opened.getInputStream();
                } catch (IOException e) {
                    Log.w(TAG, "connect " + configObject + " failed", e);
                    opened.close();
                    lost(thisAttempt);
                    return;
                }
                synchronized (BasePrinterInterface.this) {
                    if (thisAttempt != attempt) {
                        opened.close();
                        return;
                    }
                    connecting = false;
                    link = opened;
                }
                PrinterObserverManager.getInstance().notifyState(BasePrinterInterface.this, 1);
                if (in != null) {
                    startReading(in, thisAttempt);
                }
            }
        }, "printer-connect");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void disConnect() {
        Link old;
        boolean wasActive;
        synchronized (this) {
            wasActive = connecting || link != null;
            old = link;
            link = null;
            connecting = false;
            attempt++;
        }
        if (old != null) {
            old.close();
        }
        if (wasActive) {
            PrinterObserverManager.getInstance().notifyState(this, 0);
        }
    }

    @Override
    public void writeMsg(byte[] msg) throws SdkException {
        Link current;
        int thisAttempt;
        synchronized (this) {
            current = link;
            thisAttempt = attempt;
        }
        if (current == null) {
            throw new SdkException("printer is not connected");
        }
        try {
            synchronized (writeLock) {
                current.write(msg);
            }
        } catch (IOException e) {
            lost(thisAttempt);
            throw new SdkException("write to " + getConfigObject() + " failed: " + e.getMessage());
        }
    }

    /**
     * Ends the attempt (a failed connect, or a connection that went away) and sends state 0,
     * unless disConnect or a later connect has already replaced it.
     */
    private void lost(int thisAttempt) {
        Link old;
        synchronized (this) {
            if (thisAttempt != attempt || !(connecting || link != null)) {
                return;
            }
            old = link;
            link = null;
            connecting = false;
            attempt++;
        }
        if (old != null) {
            old.close();
        }
        PrinterObserverManager.getInstance().notifyState(this, 0);
    }

    private void startReading(final InputStream in, final int thisAttempt) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    int count;
                    while ((count = in.read(buffer)) >= 0) {
                        if (count > 0) {
                            PrinterObserverManager.getInstance().notifyReadMsg(BasePrinterInterface.this,
                                    Arrays.copyOf(buffer, count));
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "read " + getConfigObject() + " ended: " + e.getMessage());
                }
                lost(thisAttempt);
            }
        }, "printer-read");
        thread.setDaemon(true);
        thread.start();
    }
}
