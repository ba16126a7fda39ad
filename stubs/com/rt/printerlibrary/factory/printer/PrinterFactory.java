package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: makes printers of one
 * kind.
 */
public abstract class PrinterFactory {

    public abstract RTPrinter create();
}
