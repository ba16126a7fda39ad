package com.calnedor.hang.rtprinter.stub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a Wi-Fi (network) printer: a small TCP server on a loopback port that stores every
 * byte it receives, as a raw-port printer takes its print data. The app's drivers never read from
 * the printer, so the stand-in sends nothing back. The app reaches it through its Wi-Fi address
 * "127.0.0.1:port".
 */
public class WifiPrinterStandIn implements Closeable {

    private final ServerSocket mServerSocket;
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();

    /**
     * Listens on 127.0.0.1.
     *
     * @param port the port, or 0 for any free port (see {@link #getPort()})
     */
    public WifiPrinterStandIn(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "WifiPrinterStandIn");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The port it listens on.
     */
    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /**
     * All bytes received so far, over every connection, in arrival order.
     */
    public synchronized byte[] getReceived() {
        return mReceived.toByteArray();
    }

    /**
     * Waits until at least count bytes have arrived or the time is up.
     *
     * @return all bytes received so far
     */
    public synchronized byte[] awaitReceived(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (mReceived.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return mReceived.toByteArray();
    }

    /**
     * Stops listening; open connections end as their peers close them.
     */
    @Override
    public void close() throws IOException {
        mServerSocket.close();
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receive(socket);
                    }
                }, "WifiPrinterStandIn-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void receive(Socket socket) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int length;
            while ((length = in.read(buffer)) != -1) {
                synchronized (this) {
                    mReceived.write(buffer, 0, length);
                    notifyAll();
                }
            }
            socket.close();
        } catch (IOException e) {
            // connection reset by the peer
        }
    }
}
