package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.bean.SerialPortConfigBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the serial port of a
 * built-in printer, opened as its device file and written to with java.io. The device file must
 * exist (it is never created). Its replies are not read.
 */
class SerialPortPrinterInterface extends BasePrinterInterface {

    @Override
    boolean accepts(Object configObject) {
        return configObject instanceof SerialPortConfigBean
                && ((SerialPortConfigBean) configObject).serialPortPath != null;
    }

    @Override
    Link open(Object configObject) throws IOException {
        File device = new File(((SerialPortConfigBean) configObject).serialPortPath);
        if (!device.exists()) {
            throw new FileNotFoundException(device + " does not exist");
        }
        final FileOutputStream out = new FileOutputStream(device);
        return new Link() {
            @Override
            public void write(byte[] data) throws IOException {
                out.write(data);
                out.flush();
            }

            @Override
            public InputStream getInputStream() {
                return null;
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
