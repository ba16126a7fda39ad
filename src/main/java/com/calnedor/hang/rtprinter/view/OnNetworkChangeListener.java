/*
 * Declares two callbacks, one for a network connection and one for a disconnection.
 */
package com.calnedor.hang.rtprinter.view;

public interface OnNetworkChangeListener {

    void onNetWorkConnect();

    void onNetWorkDisConnect();
}
