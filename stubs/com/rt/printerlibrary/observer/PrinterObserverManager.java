package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the one list of
 * observers that hear every connection's events. Safe to change from any thread, also while
 * events are being sent.
 */
public class PrinterObserverManager {
    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();

    private final CopyOnWriteArrayList<PrinterObserver> observers = new CopyOnWriteArrayList<PrinterObserver>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the observer, once: adding it again changes nothing.
     */
    public void add(PrinterObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void remove(PrinterObserver observer) {
        observers.remove(observer);
    }

    public void clear() {
        observers.clear();
    }

    /**
     * Sends a connection's new state to every observer, on the calling thread.
     */
    public void notifyState(PrinterInterface printerInterface, int state) {
        for (PrinterObserver observer : observers) {
            observer.printerObserverCallback(printerInterface, state);
        }
    }

    /**
     * Sends the bytes a printer sent back to every observer, on the calling thread.
     */
    public void notifyReadMsg(PrinterInterface printerInterface, byte[] bytes) {
        for (PrinterObserver observer : observers) {
            observer.printerReadMsgCallback(printerInterface, bytes);
        }
    }
}
