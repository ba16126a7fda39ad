package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PrinterInterface;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: makes serial port printer
 * connections.
 */
public class SerailPortFactory {

    public PrinterInterface create() {
        return new SerialPortPrinterInterface();
    }
}
