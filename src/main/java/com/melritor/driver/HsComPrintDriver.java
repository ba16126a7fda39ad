/*
 * Drives a printer over a serial link held in a ComHelper. Connecting builds a new helper, closing
 * any previous one first, and every write is passed on only while the helper reports itself
 * active. Disconnecting closes it. Connection state lives in mState and changes only through
 * setState, which posts a Bundle to the Handler set by setHandler. The same Handler goes into each
 * new ComHelper, so setHandler should come before connect.
 */
package com.melritor.driver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnedor.hang.rtprinter.driver.Contants;

import java.io.File;

/**
 * 串口打印驱动类
 */
public class HsComPrintDriver extends BasePrintCmd implements Contants {

    private final String TAG = "HsComPrintDriver";
    private Handler mHandler;

    /**
     * Shared instance, created lazily by getInstance; the public constructor can still make
     * separate instances.
     */
    private static HsComPrintDriver mHsComPrintDriver = null;

    public static HsComPrintDriver getInstance() {
        if (mHsComPrintDriver == null) {
            mHsComPrintDriver = new HsComPrintDriver();
        }
        return mHsComPrintDriver;
    }

    /**
     * Stays null until the first connect, and each connect replaces it.
     */
    private ComHelper comHelper = null;

    public HsComPrintDriver() {
        mState = STATE_NONE;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts a message whose Bundle holds the keys "flag" and "state". It does nothing while no
     * Handler is set.
     */
    protected void sendMessageToMainThread(int msg, int state) {
        if (null != mHandler) {
            Message m = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", msg);
            bundle.putInt("state", state);
            m.setData(bundle);
            mHandler.sendMessage(m);
        }
    }


    protected void sendMessageToMainThread(int msg) {
        if (null != mHandler) {
            Message m = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", msg);
            m.setData(bundle);
            mHandler.sendMessage(m);
        }
    }

    /**
     * Only STATE_NONE and STATE_CONNECTED post a message; any other value only updates mState. It
     * shares its lock with getState, so a reader never sees a half-made change.
     */
    protected synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;

        // 0 = disconnected, 1 = connected; message type 32 carries the connection state
        switch (mState) {
            case STATE_NONE:
                sendMessageToMainThread(FLAG_STATE_CHANGE, UNCONNECTED);
                break;
            case STATE_CONNECTED:
                sendMessageToMainThread(FLAG_STATE_CHANGE, 20);
                break;
        }
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 串口连接（默认）
     */
    public void connect() {
        // Success is judged in finally by isActive, not by the absence of an exception. A helper
        // built without error but inactive reports neither connected nor failed.
        try {
            if (null != comHelper) {
              comHelper.closeSerial();
            }
            // The old helper is closed before the new one is built, so only one is in use at a
            // time.
            comHelper=new ComHelper(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_NONE);
            ConnStateNotifier.failed();
        } finally {
            if (null != comHelper) {
                if (comHelper.isActive()) {
                    setState(STATE_CONNECTED);
                    ConnStateNotifier.connected(20);
                }
            }
        }
    }


    /**
     * 串口连接
     */
    public void connect(File device,int baudrate) {
        try {
            if (null != comHelper) {
                comHelper.closeSerial();
            }
            // Same flow as connect(), but the caller picks the device file and baud rate.
            comHelper=new ComHelper(mHandler, device, baudrate);
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_NONE);
            ConnStateNotifier.failed();
        } finally {
            if (null != comHelper) {
                if (comHelper.isActive()) {
                    setState(STATE_CONNECTED);
                    ConnStateNotifier.connected(20);
                }
            }
        }
    }


    /**
     * 串口断开连接
     */
    public void disConnect() {
        // Closing sends the disconnected message (32, 16) and reports 16 to the screens.
        if (null != comHelper) {
            // An inactive helper is neither closed nor reported, so calling this twice sends the
            // closed notice only once.
            if(comHelper.isActive()){
                comHelper.closeSerial();
                setState(STATE_NONE);
                ConnStateNotifier.closed();
            }
        }
    }

    /**
     * 串口写入命令
     */
    @Override
    public void WriteCmd(String cmd) {
        if (null != comHelper) {
            if(comHelper.isActive()){
                try {
                    // Encodes with mCharsetName from the base class. Any failure, such as an
                    // unknown charset or a write error, is printed and swallowed, so the caller
                    // gets no signal.
                    comHelper.write(cmd.getBytes(mCharsetName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 串口写入缓冲区
     */
    @Override
    public void WriteCmd(byte[] buffer) {
        if (null != comHelper) {
            if(comHelper.isActive()){
                try {
                    comHelper.write(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 串口写入缓冲区
     */
    @Override
    @Deprecated
    public void WriteCmd(byte[] buffer, int sCount) {
        if (null != comHelper) {
            if(comHelper.isActive()){
                try {
                    // sCount is ignored; the whole buffer is always written.
                    comHelper.write(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void WriteCmd(String msg, boolean isbig5) {
        if (null != comHelper) {
            if(comHelper.isActive()){
                try {
                        // isbig5 selects Big5; any other value selects UTF-8.
                        comHelper.write(msg.getBytes(isbig5 ? "Big5" : "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
