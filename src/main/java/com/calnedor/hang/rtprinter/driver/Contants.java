package com.calnedor.hang.rtprinter.driver;

/**
 * Shared constants for connection state, print mode and event flags. Connection states are 0x10 to
 * 0x13, distinct from the 0x20 event flags.
 */
public interface Contants {

    public static final int UNCONNECTED = 0x10;

    public static final int CONNECTED_BY_BLUETOOTH = 0x11;

    public static final int CONNECTED_BY_USB = 0x12;

    public static final int CONNECTED_BY_WIFI = 0x13;

    /**
     * Print mode: 0 receipt, 1 label. The app keeps it in RTApplication.hslablemode (0x10 receipt,
     * 0 label), set by main.MainActivity's tabs; RTApplication.mode is the transport.
     */
    public static final int TYPE_58 =0x00;

    public static final int TYPE_80 =0x01;

    /**
     * 连接状态改变的事件
     */
    public static final int FLAG_STATE_CHANGE = 0x20;

    /**
     * 连接失败的事件
     */
    public static final int FLAG_FAIL_CONNECT = 0x21;

    /**
     * 连接成功的事件
     */
    public static final int FLAG_SUCCESS_CONNECT = 0x22;

    /**
     * 读数据的事件
     */
    public static final int FLAG_MSG_READ = 0x23;

    /**
     * true，打印日志
     */
    public static final boolean DEBUG = true;


}
