/*
 * Gives label printing its own BasePrintCmd object while routing connect, stop and every write to
 * the single HsBluetoothPrintDriver. Connecting in either mode therefore connects both. Only the
 * plain-string write differs: it encodes with this object's mCharsetName rather than the shared
 * driver's, then hands the bytes over. This class sets no connection state of its own, so
 * InitPrinter must ask the shared driver.
 */
package com.melritor.driver;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;

/**
 * 标签机蓝牙打印驱动类：与热敏打印共用 HsBluetoothPrintDriver 的同一个蓝牙连接
 */
public class LabelBluetoothPrintDriver extends BasePrintCmd {

    private static LabelBluetoothPrintDriver mLabelBluetoothPrintDriver = null;

    /**
     * Resolved once when the wrapper is built. The shared driver is a static singleton, so this is
     * always the same instance the thermal code uses.
     */
    private final HsBluetoothPrintDriver mDriver = HsBluetoothPrintDriver.getInstance();

    public static synchronized LabelBluetoothPrintDriver getInstance() {
        if (mLabelBluetoothPrintDriver == null) {
            mLabelBluetoothPrintDriver = new LabelBluetoothPrintDriver();
        }
        return mLabelBluetoothPrintDriver;
    }

    private LabelBluetoothPrintDriver() {
    }

    public void start() {
        mDriver.start();
    }

    public void connect(BluetoothDevice device) {
        mDriver.connect(device);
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
