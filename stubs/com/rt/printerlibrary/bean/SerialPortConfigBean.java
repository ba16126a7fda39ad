package com.rt.printerlibrary.bean;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the serial port of the
 * printer built into a handheld terminal. The port is opened as a device file; its line speed is
 * the one the system set for the built-in port (java.io cannot set it).
 */
public class SerialPortConfigBean {
    /**
     * The device file of the built-in printer's serial port.
     */
    private static final String DEFAULT_PATH = "/dev/ttyS1";

    public String serialPortPath;

    /**
     * Sets this bean to the built-in printer's port and returns it.
     */
    public SerialPortConfigBean getDefaultConfig() {
        serialPortPath = DEFAULT_PATH;
        return this;
    }

    @Override
    public String toString() {
        return "COM " + serialPortPath;
    }
}
