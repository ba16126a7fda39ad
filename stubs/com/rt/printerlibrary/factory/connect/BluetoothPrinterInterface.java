package com.rt.printerlibrary.factory.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: a classic Bluetooth
 * printer, reached through an RFCOMM socket on the serial port profile. Its replies are read, and
 * the end of the socket's input means the printer went away.
 */
class BluetoothPrinterInterface extends BasePrinterInterface {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    boolean accepts(Object configObject) {
        return configObject instanceof BluetoothEdrConfigBean
                && ((BluetoothEdrConfigBean) configObject).bluetoothDevice != null;
    }

    @SuppressLint("MissingPermission")
    @Override
    Link open(Object configObject) throws IOException {
        final BluetoothSocket socket = ((BluetoothEdrConfigBean) configObject).bluetoothDevice
                .createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            close(socket);
            throw e;
        }
        final OutputStream out = socket.getOutputStream();
        return new Link() {
            @Override
            public void write(byte[] data) throws IOException {
                out.write(data);
                out.flush();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return socket.getInputStream();
            }

            @Override
            public void close() {
                BluetoothPrinterInterface.close(socket);
            }
        };
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
