package com.rt.printerlibrary.cmd;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: makes command builders
 * for ESC/POS receipt printers.
 */
public class EscFactory {

    public Cmd create() {
        return new EscCmd();
    }
}
