/*
 * Holds one app-wide RFCOMM link to a Bluetooth printer. connect() tears down any previous link
 * and starts a ConnectThread, which does the blocking socket connect away from the caller. Under
 * the driver's lock, that thread then installs the socket and output stream and reports through
 * ConnStateNotifier, unless a later connect or close has replaced it. The public connect, stop,
 * start and byte-write methods are synchronized on the driver, so they never interleave on the
 * shared fields. A failed write tears the link down and reports it lost.
 */
package com.melritor.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.calnedor.hang.rtprinter.driver.Contants;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙打印驱动类：通过 SPP（RFCOMM）连接发送指令
 */
public class HsBluetoothPrintDriver extends BasePrintCmd {

    private static final String TAG = "HsBluetoothPrintDriver";
    /** 串口协议（SPP）的 UUID */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Lazily created singleton. LabelBluetoothPrintDriver wraps this same instance, so thermal and
     * label printing share one socket.
     */
    private static HsBluetoothPrintDriver mHsBluetoothPrintDriver = null;

    /**
     * Non-null only while a connect attempt is in flight. The thread compares itself with this
     * field to learn whether it has been superseded.
     */
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (mHsBluetoothPrintDriver == null) {
            mHsBluetoothPrintDriver = new HsBluetoothPrintDriver();
        }
        return mHsBluetoothPrintDriver;
    }

    private HsBluetoothPrintDriver() {
        mState = STATE_NONE;
    }

    /**
     * 复位：取消正在进行的连接并关闭已有连接，不上报状态
     */
    public synchronized void start() {
        close();
    }

    /**
     * 在后台线程连接蓝牙设备，结果由 ConnStateObservable 和 ConnResultObservable 通知
     */
    public synchronized void connect(BluetoothDevice device) {
        close();
        mState = STATE_CONNECTING;
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * 断开连接，通知未连接（16）
     */
    public synchronized void stop() {
        // Unlike the USB and Wi-Fi drivers, a pending connect also counts as open here, so
        // stopping mid-connect still reports unconnected.
        boolean open = mState != STATE_NONE;
        close();
        if (open) {
            ConnStateNotifier.closed();
        }
    }

    /**
     * Shared teardown for start, connect, stop and write failure. Cancelling the thread closes its
     * socket, which aborts a blocked connect() in that thread, and the state always ends at
     * STATE_NONE. Nothing is reported here; each caller decides what to notify.
     */
    private void close() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        closeSocket(mSocket);
        mSocket = null;
        mOutStream = null;
        mState = STATE_NONE;
    }

    private static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of socket failed", e);
            }
        }
    }

    /**
     * 蓝牙写入缓冲区；写入失败视为连接中断（33）
     */
    public synchronized void BT_Write(byte[] out) {
        // Data is dropped silently when not connected, including while a connect is still pending.
        if (mState != STATE_CONNECTED) {
            return;
        }
        try {
            mOutStream.write(out);
            mOutStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            close();
            ConnStateNotifier.lost();
        }
    }

    /**
     * 蓝牙写入文本，按 mCharsetName 编码
     */
    public void BT_Write(String text) {
        try {
            BT_Write(text.getBytes(mCharsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(byte[] cmd) {
        BT_Write(cmd);
    }

    @Override
    public void WriteCmd(String command, boolean isbig5) {
        try {
            // isbig5 selects Big5, otherwise UTF-8, as in the serial driver.
            BT_Write(command.getBytes(isbig5 ? "Big5" : "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(String command) {
        BT_Write(command);
    }

    @Override
    public void WriteCmd(byte[] cmd, int count) {
        // Only the first count bytes are sent; a count larger than the array pads with zero bytes.
        BT_Write(Arrays.copyOf(cmd, count));
    }

    /**
     * 连接线程：打开 RFCOMM 连接，成功后交给驱动，被 close() 取消时不上报
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        /**
         * volatile because cancel() reads it from another thread while run() may still be
         * assigning it.
         */
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            OutputStream out = null;
            try {
                socket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket = socket;
                socket.connect();
                out = socket.getOutputStream();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                closeSocket(socket);
                socket = null;
            }
            // The blocking connect runs outside the lock, so stop() and writes are not held up;
            // only the hand-over of the result is locked.
            synchronized (HsBluetoothPrintDriver.this) {
                // Superseded by a later connect or close: the socket, possibly already closed by
                // cancel, is discarded and nothing is reported, so only the newer attempt decides
                // the state.
                if (mConnectThread != this) {
                    closeSocket(socket);
                    return;
                }
                mConnectThread = null;
                if (socket == null) {
                    mState = STATE_NONE;
                    ConnStateNotifier.failed();
                    return;
                }
                mSocket = socket;
                mOutStream = out;
                mState = STATE_CONNECTED;
                ConnStateNotifier.connected(Contants.CONNECTED_BY_BLUETOOTH);
            }
        }

        void cancel() {
            closeSocket(mmSocket);
        }
    }
}
