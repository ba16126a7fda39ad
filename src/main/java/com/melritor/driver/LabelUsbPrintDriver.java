/*
 * Gives label printing its own BasePrintCmd object while routing connect, stop and every write to
 * the single HsUsbPrintDriver, so both modes share one claimed interface. connect returns the
 * shared driver's synchronous result. The plain-string write encodes with this object's
 * mCharsetName before handing the bytes over. This class sets no connection state of its own.
 */
package com.melritor.driver;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * 标签机USB打印驱动类：与热敏打印共用 HsUsbPrintDriver 的同一个USB连接
 */
public class LabelUsbPrintDriver extends BasePrintCmd {

    private static LabelUsbPrintDriver mLabelUsbPrintDriver = null;

    /**
     * Resolved when this wrapper is first created, so the shared USB driver exists before any
     * label write.
     */
    private final HsUsbPrintDriver mDriver = HsUsbPrintDriver.getInstance();

    public static synchronized LabelUsbPrintDriver getInstance() {
        if (mLabelUsbPrintDriver == null) {
            mLabelUsbPrintDriver = new LabelUsbPrintDriver();
        }
        return mLabelUsbPrintDriver;
    }

    private LabelUsbPrintDriver() {
    }

    public boolean connect(UsbDevice device) {
        return mDriver.connect(device);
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
