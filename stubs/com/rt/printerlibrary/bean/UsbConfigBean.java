package com.rt.printerlibrary.bean;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the USB printer to
 * connect to, the context whose UsbManager opens it, and the intent that a permission request
 * broadcasts.
 */
public class UsbConfigBean {
    public Context context;
    public UsbDevice usbDevice;
    public PendingIntent pendingIntent;

    public UsbConfigBean(Context context, UsbDevice usbDevice, PendingIntent pendingIntent) {
        this.context = context;
        this.usbDevice = usbDevice;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Names the printer in the connect and disconnect messages, by its USB device path.
     */
    @Override
    public String toString() {
        return "USB " + usbDevice.getDeviceName();
    }
}
