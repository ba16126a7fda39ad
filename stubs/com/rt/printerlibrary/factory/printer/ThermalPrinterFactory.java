package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: makes thermal receipt
 * printers, which take ESC/POS commands (EscFactory).
 */
public class ThermalPrinterFactory extends PrinterFactory {

    @Override
    public RTPrinter create() {
        return new RTPrinter();
    }
}
