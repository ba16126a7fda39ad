/*
 * Holds one shared TCP connection to a network printer. WIFISocket blocks the calling thread for
 * up to CONNECT_TIMEOUT while holding the driver's lock, then stores the socket and stream and
 * reports through ConnStateNotifier. On failure it closes the new socket and reports failed.
 * Writes go straight to the socket stream and are flushed; an IOException during a write closes
 * the link and reports it lost.
 */
package com.melritor.driver;

import android.util.Log;

import com.calnedor.hang.rtprinter.driver.Contants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * WIFI打印驱动类：通过 TCP 连接（打印机的 ip:端口）发送指令
 */
public class HsWifiPrintDriver extends BasePrintCmd {

    private static final String TAG = "HsWifiPrintDriver";
    /** 建立连接的超时（毫秒） */
    private static final int CONNECT_TIMEOUT = 5000;

    private static HsWifiPrintDriver mHsWifiPrintDriver = null;

    private Socket mSocket;
    private OutputStream mOutStream;

    public static synchronized HsWifiPrintDriver getInstance() {
        if (mHsWifiPrintDriver == null) {
            mHsWifiPrintDriver = new HsWifiPrintDriver();
        }
        return mHsWifiPrintDriver;
    }

    private HsWifiPrintDriver() {
        mState = STATE_NONE;
    }

    /**
     * 连接WIFI打印机（阻塞，须在非主线程调用），结果也由 ConnStateObservable 和 ConnResultObservable 通知
     *
     * @return 是否连接成功
     */
    public synchronized boolean WIFISocket(String ip, int port) {
        // The old connection is closed before the new address is tried, so a failed attempt leaves
        // nothing connected.
        close();
        Socket socket = new Socket();
        try {
            // The limit is 5000 ms: a refused port fails at once, while an unreachable host fails
            // after the timeout. An unresolvable name also ends in the catch, because connect
            // throws an IOException for an unresolved address.
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            mOutStream = socket.getOutputStream();
            mSocket = socket;
            mState = STATE_CONNECTED;
            ConnStateNotifier.connected(Contants.CONNECTED_BY_WIFI);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "connect " + ip + ":" + port + " failed", e);
            closeSocket(socket);
            mOutStream = null;
            ConnStateNotifier.failed();
            return false;
        }
    }

    /**
     * 断开连接，通知未连接（16）
     */
    public synchronized void stop() {
        // Only an established connection reports closed, so stop() on an idle driver stays silent.
        boolean open = mState == STATE_CONNECTED;
        close();
        if (open) {
            ConnStateNotifier.closed();
        }
    }

    private void close() {
        closeSocket(mSocket);
        mSocket = null;
        mOutStream = null;
        mState = STATE_NONE;
    }

    private static void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of socket failed", e);
            }
        }
    }

    /**
     * WIFI写入缓冲区；写入失败视为连接中断（33）
     */
    public synchronized void WIFI_Write(byte[] out) {
        // Data sent while unconnected is dropped without an error.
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
     * WIFI写入文本，按 mCharsetName 编码
     */
    public void WIFI_Write(String text) {
        try {
            WIFI_Write(text.getBytes(mCharsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(byte[] cmd) {
        WIFI_Write(cmd);
    }

    @Override
    public void WriteCmd(String command, boolean isbig5) {
        try {
            // isbig5 selects Big5, otherwise UTF-8, as in the serial driver.
            WIFI_Write(command.getBytes(isbig5 ? "Big5" : "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void WriteCmd(String command) {
        WIFI_Write(command);
    }

    @Override
    public void WriteCmd(byte[] cmd, int count) {
        // Sends only the first count bytes; a count beyond the array pads the data with zeros.
        WIFI_Write(Arrays.copyOf(cmd, count));
    }
}
