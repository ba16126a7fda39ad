package com.calnedor.hang.rtprinter.observable;

import java.util.Observable;

/**
 * Connection state of the printer: notifies an Integer, 34 connected, 33 failed or lost,
 * 16 not connected.
 */
public class ConnStateObservable extends Observable {

    private static ConnStateObservable mInstance;

    public static synchronized ConnStateObservable getInstance() {
        if (mInstance == null) {
            mInstance = new ConnStateObservable();
        }
        return mInstance;
    }

    @Override
    public void notifyObservers(Object data) {
        // Without setChanged, Observable would drop the notification. Setting it on each call
        // means every state is delivered, on the caller's thread.
        setChanged();
        super.notifyObservers(data);
    }
}
