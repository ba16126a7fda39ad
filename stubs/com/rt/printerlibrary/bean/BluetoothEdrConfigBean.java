package com.rt.printerlibrary.bean;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the paired classic
 * Bluetooth (EDR) printer to connect to over an RFCOMM serial port profile socket.
 */
public class BluetoothEdrConfigBean {
    public BluetoothDevice bluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Names the printer in the connect and disconnect messages, as "name [address]".
     */
    @SuppressLint("MissingPermission")
    @Override
    public String toString() {
        return bluetoothDevice.getName() + " [" + bluetoothDevice.getAddress() + "]";
    }
}
