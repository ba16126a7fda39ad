/*
 * Wraps one SerialPort, opened in the constructor, and writes whole byte arrays to it. closeSerial
 * releases the port, after which isActive reports false.
 */
package com.melritor.driver;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import android_serialport_api.SerialPort;

/**
 * 串口操作类：打开、写入和关闭一个串口
 */
class ComHelper {

    /** 默认串口设备 */
    private static final String DEFAULT_DEVICE = "/dev/ttyS1";
    /** 默认波特率 */
    private static final int DEFAULT_BAUDRATE = 115200;

    private SerialPort mSerialPort;
    private OutputStream mOutputStream;

    /**
     * 打开默认串口
     *
     * @param handler 串口消息的接收者；打印只写不读，没有消息发给它
     */
    ComHelper(Handler handler) throws IOException {
        this(handler, new File(DEFAULT_DEVICE), DEFAULT_BAUDRATE);
    }

    /**
     * 打开指定串口
     *
     * @param handler  串口消息的接收者；打印只写不读，没有消息发给它
     * @param device   串口设备
     * @param baudrate 波特率
     */
    ComHelper(Handler handler, File device, int baudrate) throws IOException {
        mSerialPort = new SerialPort(device, baudrate, 0);
        mOutputStream = mSerialPort.getOutputStream();
    }

    /**
     * 串口是否打开
     */
    boolean isActive() {
        return mSerialPort != null;
    }

    /**
     * Call only while isActive: after closeSerial the stream is null and this throws
     * NullPointerException.
     */
    void write(byte[] data) throws IOException {
        mOutputStream.write(data);
        // Flushing on each call pushes the command out at once rather than leaving it in a buffer.
        mOutputStream.flush();
    }

    void closeSerial() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // Setting both fields to null makes a second closeSerial do nothing.
            mSerialPort = null;
            mOutputStream = null;
        }
    }
}
