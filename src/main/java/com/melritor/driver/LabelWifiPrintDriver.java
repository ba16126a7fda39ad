/*
 * Gives label printing its own BasePrintCmd object while routing WIFISocket, stop and every write
 * to the single HsWifiPrintDriver, so both modes share one socket. WIFISocket returns the shared
 * driver's blocking result. The plain-string write encodes with this object's mCharsetName first.
 * This class sets no connection state of its own.
 */
package com.melritor.driver;

import java.io.IOException;

/**
 * 标签机WIFI打印驱动类：与热敏打印共用 HsWifiPrintDriver 的同一个WIFI连接
 */
public class LabelWifiPrintDriver extends BasePrintCmd {

    private static LabelWifiPrintDriver mLabelWifiPrintDriver = null;

    /**
     * Resolved when this wrapper is first created; it is the same static instance the thermal code
     * writes through.
     */
    private final HsWifiPrintDriver mDriver = HsWifiPrintDriver.getInstance();

    public static synchronized LabelWifiPrintDriver getInstance() {
        if (mLabelWifiPrintDriver == null) {
            mLabelWifiPrintDriver = new LabelWifiPrintDriver();
        }
        return mLabelWifiPrintDriver;
    }

    private LabelWifiPrintDriver() {
    }

    public boolean WIFISocket(String ip, int port) {
        return mDriver.WIFISocket(ip, port);
    }

    public void stop() {
        mDriver.stop();
    }

    /**
     * 连接状态在共用的驱动中，由它判断是否发送初始化指令
     */
    @Override
    public boolean InitPrinter() {
        return mDriver.InitPrinter();
    }

    @Override
    public void WriteCmd(byte[] cmd) {
        mDriver.WriteCmd(cmd);
    }

    @Override
    public void WriteCmd(String command, boolean isbig5) {
        mDriver.WriteCmd(command, isbig5);
    }

    /**
     * 按本驱动的 mCharsetName 编码后经共用连接发送
     */
    @Override
    public void WriteCmd(String command) {
        try {
            mDriver.WriteCmd(command.getBytes(mCharsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(byte[] cmd, int count) {
        mDriver.WriteCmd(cmd, count);
    }
}
