package com.rt.printerlibrary.enumerate;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the direction the label
 * comes out: REVERSE prints it turned by 180 degrees.
 */
public enum PrintDirection {
    REVERSE
}
