package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PrinterInterface;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: makes classic Bluetooth (SPP) printer
 * connections.
 */
public class BluetoothFactory {

    public PrinterInterface create() {
        return new BluetoothPrinterInterface();
    }
}
