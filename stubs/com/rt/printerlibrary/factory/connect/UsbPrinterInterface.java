package com.rt.printerlibrary.factory.connect;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.rt.printerlibrary.bean.UsbConfigBean;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: a USB printer, written
 * to by bulk transfers on the first bulk OUT endpoint of its interfaces. The app must hold the USB
 * permission for the device. Its replies are not read.
 */
class UsbPrinterInterface extends BasePrinterInterface {
    /**
     * Bytes a bulk transfer takes at most.
     */
    private static final int CHUNK = 16384;
    private static final int TIMEOUT_MS = 5000;

    @Override
    boolean accepts(Object configObject) {
        return configObject instanceof UsbConfigBean && ((UsbConfigBean) configObject).usbDevice != null;
    }

    @Override
    Link open(Object configObject) throws IOException {
        UsbConfigBean bean = (UsbConfigBean) configObject;
        UsbDevice device = bean.usbDevice;
        UsbManager usbManager = (UsbManager) bean.context.getSystemService(Context.USB_SERVICE);
        final UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new IOException("cannot open " + device.getDeviceName());
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            final UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                final UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    if (!connection.claimInterface(usbInterface, true)) {
                        connection.close();
                        throw new IOException("cannot claim the interface of " + device.getDeviceName());
                    }
                    return new Link() {
                        @Override
                        public void write(byte[] data) throws IOException {
                            int offset = 0;
                            while (offset < data.length) {
                                int sent = connection.bulkTransfer(endpoint, data, offset,
                                        Math.min(CHUNK, data.length - offset), TIMEOUT_MS);
                                if (sent <= 0) {
                                    throw new IOException("bulk transfer failed after " + offset + " bytes");
                                }
                                offset += sent;
                            }
                        }

                        @Override
                        public InputStream getInputStream() {
                            return null;
                        }

                        @Override
                        public void close() {
                            connection.releaseInterface(usbInterface);
                            connection.close();
                        }
                    };
                }
            }
        }
        connection.close();
        throw new IOException(device.getDeviceName() + " has no bulk OUT endpoint");
    }
}
