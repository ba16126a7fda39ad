package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the error correction level
 * of a QR code (L recovers about 7% of the symbol).
 */
public enum QrcodeEccLevel {
    L
}
