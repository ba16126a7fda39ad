package android_serialport_api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the serial port of android-serialport-api (a native library that no Maven
 * repository serves): opens the device path as a file for reading and writing, so whatever is
 * written reaches that file (a real port's device node, or a plain file standing for it). A file
 * takes no line settings, so the baud rate and flags are not applied.
 */
public class SerialPort {

    private final RandomAccessFile mFile;
    private final FileOutputStream mFileOutputStream;

    /**
     * Opens an existing device path.
     *
     * @param device   the port's device file, e.g. /dev/ttyS1
     * @param baudrate the line speed (not applicable to a file)
     * @param flags    extra open flags (not applicable to a file)
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // Only existence is checked here; the library also checks read and write access and throws
        // SecurityException when it cannot get it.
        if (!device.exists()) {
            throw new FileNotFoundException(device.getPath());
        }
        mFile = new RandomAccessFile(device, "rw");
        mFileOutputStream = new FileOutputStream(mFile.getFD());
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
