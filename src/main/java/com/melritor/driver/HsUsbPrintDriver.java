/*
 * Drives a printer over USB host mode as a shared singleton. connect() runs synchronously: it
 * checks permission, picks the first bulk OUT endpoint across the device's interfaces, opens the
 * device and claims that interface, then reports the outcome through ConnStateNotifier. USB_Write
 * splits data into chunks of at most 16384 bytes for bulkTransfer; a negative result closes the
 * link and reports it lost. The lock on the driver keeps connect, writes and disconnect from
 * interleaving on the connection fields.
 */
package com.melritor.driver;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;

import java.io.IOException;
import java.util.Arrays;

/**
 * USB打印驱动类：通过设备的批量输出端点（bulk OUT）发送指令
 */
public class HsUsbPrintDriver extends BasePrintCmd {

    private static final String TAG = "HsUsbPrintDriver";
    /** 单次批量传输的超时（毫秒） */
    private static final int TIMEOUT = 3000;
    /** 单次批量传输的最大字节数 */
    private static final int MAX_TRANSFER = 16384;

    private static HsUsbPrintDriver mHsUsbPrintDriver = null;

    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointOut;

    public static synchronized HsUsbPrintDriver getInstance() {
        if (mHsUsbPrintDriver == null) {
            mHsUsbPrintDriver = new HsUsbPrintDriver();
        }
        return mHsUsbPrintDriver;
    }

    private HsUsbPrintDriver() {
        mState = STATE_NONE;
    }

    /**
     * 连接已获授权的USB设备
     *
     * @return 是否连接成功
     */
    public boolean connect(UsbDevice device) {
        // Uses the application context and no permission intent, so an unauthorised device is
        // reported as failed instead of triggering a prompt.
        return connect(device, RTApplication.context, null);
    }

    /**
     * 连接USB设备；尚未授权时用 permissionIntent 申请权限并返回 false，授权结果由调用者的广播接收
     *
     * @return 是否连接成功
     */
    public synchronized boolean connect(UsbDevice device, Context context, PendingIntent permissionIntent) {
        // Any previous connection is always dropped first, so a failed attempt leaves the driver
        // unconnected rather than still on the old device.
        close();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(device)) {
            // With an intent, permission is requested and nothing is reported. The device is only
            // connected by a later call to connect once permission exists.
            if (permissionIntent != null) {
                usbManager.requestPermission(device, permissionIntent);
            } else {
                ConnStateNotifier.failed();
            }
            return false;
        }
        // The outer loop stops once an endpoint is found, and the inner break stops at the first
        // match, so the earliest bulk OUT endpoint in interface order wins. mInterface and
        // mEndpointOut are set as a pair.
        for (int i = 0; i < device.getInterfaceCount() && mEndpointOut == null; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    mInterface = usbInterface;
                    mEndpointOut = endpoint;
                    break;
                }
            }
        }
        // Without a suitable endpoint the device is never opened. A null connection and a refused
        // claim both fall through to the failure path below.
        UsbDeviceConnection connection = mEndpointOut == null ? null : usbManager.openDevice(device);
        // Passing force as true lets claimInterface detach a kernel driver bound to the interface.
        if (connection != null && connection.claimInterface(mInterface, true)) {
            mConnection = connection;
            mState = STATE_CONNECTED;
            ConnStateNotifier.connected(Contants.CONNECTED_BY_USB);
            return true;
        }
        if (connection != null) {
            connection.close();
        }
        mInterface = null;
        mEndpointOut = null;
        ConnStateNotifier.failed();
        return false;
    }

    /**
     * 断开USB连接，通知未连接（16）
     */
    public synchronized void disconnect() {
        // Only an established connection reports closed; disconnecting an idle driver is silent.
        boolean open = mState == STATE_CONNECTED;
        close();
        if (open) {
            ConnStateNotifier.closed();
        }
    }

    /**
     * 断开USB连接，同 disconnect()
     */
    public void stop() {
        disconnect();
    }

    /**
     * The interface is released before the connection closes, matching the claim made in connect.
     * mInterface is still set at that point because it is cleared only afterwards.
     */
    private void close() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
        mInterface = null;
        mEndpointOut = null;
        mState = STATE_NONE;
    }

    /**
     * USB写入缓冲区；传输失败视为连接中断（33）
     */
    public synchronized void USB_Write(byte[] out) {
        if (mState != STATE_CONNECTED) {
            return;
        }
        // Example: 40000 bytes go out as three transfers of 16384, 16384 and 7232 bytes. An empty
        // array sends nothing and keeps the link.
        for (int offset = 0; offset < out.length; offset += MAX_TRANSFER) {
            byte[] part = Arrays.copyOfRange(out, offset, Math.min(out.length, offset + MAX_TRANSFER));
            // Each chunk is copied into its own array because this bulkTransfer overload always
            // sends from index 0 of the buffer it is given.
            if (mConnection.bulkTransfer(mEndpointOut, part, part.length, TIMEOUT) < 0) {
                Log.e(TAG, "bulkTransfer failed");
                close();
                ConnStateNotifier.lost();
                return;
            }
        }
    }

    /**
     * USB写入文本，按 mCharsetName 编码
     */
    public void USB_Write(String text) {
        try {
            USB_Write(text.getBytes(mCharsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(byte[] cmd) {
        USB_Write(cmd);
    }

    @Override
    public void WriteCmd(String command, boolean isbig5) {
        try {
            // isbig5 selects Big5, otherwise UTF-8, as in the serial driver.
            USB_Write(command.getBytes(isbig5 ? "Big5" : "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(String command) {
        USB_Write(command);
    }

    @Override
    public void WriteCmd(byte[] cmd, int count) {
        USB_Write(Arrays.copyOf(cmd, count));
    }
}
