/*
 * Keeps the app-wide connection fields and the two observables in step for every driver. Each
 * entry point first writes RTApplication.conn_State (and mode, on success) on the calling thread,
 * then hands the observer calls to the main thread. Only connected and failed also notify
 * ConnResultObservable. Listeners waiting for the outcome of a connect attempt therefore hear
 * nothing when a link drops or is closed on purpose.
 */
package com.melritor.driver;

import android.os.Handler;
import android.os.Looper;

import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;

/**
 * 驱动的连接状态上报：写入 RTApplication.conn_State / mode，并通过 ConnStateObservable
 * （34 已连接，33 连接失败或断开，16 未连接）和 ConnResultObservable（34 成功，33 失败）通知界面。
 * 观察者会更新界面，所以在主线程之外发生的状态改变被投递到主线程通知。
 */
class ConnStateNotifier {

    static final int CONNECTED = Contants.FLAG_SUCCESS_CONNECT;
    static final int FAILED = Contants.FLAG_FAIL_CONNECT;
    static final int UNCONNECTED = Contants.UNCONNECTED;

    /**
     * 连接成功
     *
     * @param mode 连接方式：17 蓝牙，18 USB，19 WIFI，20 串口
     */
    static void connected(int mode) {
        RTApplication.mode = mode;
        RTApplication.conn_State = CONNECTED;
        notify(CONNECTED, true);
    }

    /**
     * 连接失败
     */
    static void failed() {
        RTApplication.conn_State = FAILED;
        notify(FAILED, true);
    }

    /**
     * 已建立的连接中断（写入失败）
     */
    static void lost() {
        RTApplication.conn_State = FAILED;
        notify(FAILED, false);
    }

    /**
     * 主动断开
     */
    static void closed() {
        RTApplication.conn_State = UNCONNECTED;
        notify(UNCONNECTED, false);
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them. result decides whether
     * ConnResultObservable receives the same state as ConnStateObservable.
     */
    private static void notify(final int state, final boolean result) {
        Runnable notifier = new Runnable() {
            @Override
            public void run() {
                ConnStateObservable.getInstance().notifyObservers(state);
                if (result) {
                    ConnResultObservable.getInstance().notifyObservers(state);
                }
            }
        };
        // On the main thread the observers run synchronously, before the caller continues. From a
        // worker thread they run later, after the state fields have already changed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifier.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notifier);
        }
    }
}
