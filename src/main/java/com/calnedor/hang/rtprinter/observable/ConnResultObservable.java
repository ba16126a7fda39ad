/*
 * Single process-wide observable for connection results; notifyObservers marks it changed first,
 * because java.util.Observable ignores a notification otherwise.
 */
package com.calnedor.hang.rtprinter.observable;

import java.util.Observable;

/**
 * Result of a connection attempt: notifies an Integer, 34 success, 33 failure.
 */
public class ConnResultObservable extends Observable {

    private static ConnResultObservable mInstance;

    public static synchronized ConnResultObservable getInstance() {
        if (mInstance == null) {
            mInstance = new ConnResultObservable();
        }
        return mInstance;
    }

    @Override
    public void notifyObservers(Object data) {
        // Every call therefore reaches all observers, even when the value repeats.
        setChanged();
        super.notifyObservers(data);
    }
}
