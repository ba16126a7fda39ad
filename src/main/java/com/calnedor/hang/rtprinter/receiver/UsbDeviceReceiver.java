/*
 * Routes USB broadcasts to one callback: attach and detach events by their action, and any other
 * broadcast carrying a true permission flag as a granted permission.
 */
package com.calnedor.hang.rtprinter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB printer attached, detached, and the answer to a permission request (any other action the
 * receiver is registered for).
 */
public class UsbDeviceReceiver extends BroadcastReceiver {

    public interface CallBack {
        void onPermissionGranted(UsbDevice usbDevice);

        void onDeviceAttached(UsbDevice usbDevice);

        void onDeviceDetached(UsbDevice usbDevice);
    }

    private final CallBack mCallBack;

    public UsbDeviceReceiver(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read before the action check; the same device extra goes to whichever callback runs.
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            mCallBack.onDeviceAttached(usbDevice);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            mCallBack.onDeviceDetached(usbDevice);
        } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            mCallBack.onPermissionGranted(usbDevice);
        }
    }
}
