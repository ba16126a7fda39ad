/*
 * Declares a single no-argument callback for when sending data has finished.
 */
package com.melritor.driver;

public interface SendDataCallBack {

    /**
     *发送完数据回调
     */

    void onFinishSend();

}
