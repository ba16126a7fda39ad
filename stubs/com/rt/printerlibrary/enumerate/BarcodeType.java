package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the barcode symbologies
 * the commands build.
 */
public enum BarcodeType {
    CODE128,
    QR_CODE
}
