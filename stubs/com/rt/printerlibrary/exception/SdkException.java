package com.rt.printerlibrary.exception;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: a command that cannot be
 * built from its settings, or a message that cannot reach the printer.
 */
public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
