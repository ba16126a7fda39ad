package com.melritor.driver;

/**
 * 图片打印完成的回调
 */
public interface PrintImageCallback {

    /**
     * 图片数据发送完毕
     */
    void onFinishPrint();

}
