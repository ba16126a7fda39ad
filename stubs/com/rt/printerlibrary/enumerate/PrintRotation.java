package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the rotation of a text or
 * barcode field.
 */
public enum PrintRotation {
    Rotate0
}
