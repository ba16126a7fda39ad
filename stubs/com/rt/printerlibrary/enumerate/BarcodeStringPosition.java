package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: where a barcode's
 * human-readable text is printed.
 */
public enum BarcodeStringPosition {
    BELOW_BARCODE
}
