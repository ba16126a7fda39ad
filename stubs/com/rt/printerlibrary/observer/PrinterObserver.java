package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: hears connection events
 * (state 1 connected, 0 disconnected) and the bytes printers send back. Calls come on the thread
 * where the event happened, often not the main thread.
 */
public interface PrinterObserver {

    void printerObserverCallback(PrinterInterface printerInterface, int state);

    void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes);
}
