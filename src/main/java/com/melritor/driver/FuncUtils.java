/*
 * Turns bytes into a readable hex string, masking each byte with 0xFF so that -1 prints as "FF "
 * rather than a sign-extended value; an empty array gives an empty string.
 */
package com.melritor.driver;

/**
 * 数据格式转换工具
 */
public class FuncUtils {

    /**
     * 字节数组转为大写十六进制字符串，每个字节后跟一个空格，如 "1B 40 "
     */
    public static String ByteArrToHex(byte[] inBytArr) {
        StringBuilder sb = new StringBuilder(inBytArr.length * 3);
        for (byte b : inBytArr) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString();
    }
}
