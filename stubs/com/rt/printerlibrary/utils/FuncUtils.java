package com.rt.printerlibrary.utils;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: shows command bytes in
 * logs.
 */
public class FuncUtils {

    /**
     * Returns the bytes as upper-case hex pairs separated by spaces, e.g. "1B 40".
     */
    public static String ByteArrToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
