package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.exception.SdkException;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: one connection to a
 * printer over one transport, described by its config bean (whose toString names the printer).
 * Connection events reach the observers of PrinterObserverManager: state 1 when connected, 0 when
 * a connect attempt fails, the connection is lost, or disConnect closes it.
 */
public interface PrinterInterface {

    void setConfigObject(Object configObject);

    Object getConfigObject();

    /**
     * Takes the config bean and starts connecting on a background thread; the result comes as a
     * connection event from that thread.
     *
     * @throws SdkException when the bean does not suit this transport
     */
    void connect(Object configObject) throws SdkException;

    /**
     * Closes the connection (or the attempt under way) and, if there was one, sends state 0 from
     * the calling thread before returning.
     */
    void disConnect();

    /**
     * Writes the bytes to the printer on the calling thread.
     *
     * @throws SdkException when not connected, or the write fails (the connection is then lost)
     */
    void writeMsg(byte[] msg) throws SdkException;
}
