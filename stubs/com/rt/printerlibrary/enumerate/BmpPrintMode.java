package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: how a raster bitmap is
 * sent: MODE_SINGLE_FAST is one raster command at normal (single) dot size for the whole bitmap.
 */
public enum BmpPrintMode {
    MODE_SINGLE_FAST
}
