package com.rt.printerlibrary.cmd;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: makes command builders
 * for ZPL label printers.
 */
public class ZplFactory {

    public Cmd create() {
        return new ZplCmd();
    }
}
