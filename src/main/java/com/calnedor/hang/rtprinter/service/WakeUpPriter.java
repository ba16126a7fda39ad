/*
 * Started service that, while a WiFi printer connection is active, wakes that printer one second
 * after each start request. The check reads the shared connection state in RTApplication. The work
 * runs on the Timer's background thread and calls the driver singleton in this order: wake,
 * initialise, apply default settings. Binding is not supported, and destroying the service cancels
 * the timer.
 */
package com.calnedor.hang.rtprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 唤醒WIFI打印机
 */

public class WakeUpPriter extends Service {
    Timer timer = new Timer();
    /**
     * Holds the printer wake-up sequence; it is only invoked from wrapper tasks and never
     * scheduled itself.
     */
    TimerTask timetask = new TimerTask() {
        @Override
        public void run() {
            HsWifiPrintDriver drv = HsWifiPrintDriver.getInstance();
            drv.WakeUpPritner();
            drv.InitPrinter();
            drv.SetDefaultSetting();
            System.out.println("hellow!!!--------------------");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("WakeUpPriter","启动服务....");
        System.out.println("服务————-----------------");
        // Start requests received while disconnected, or connected by another mode, do nothing.
        if(RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT && RTApplication.mode == Contants.CONNECTED_BY_WIFI){
            Log.e("WakeUpPriter","服务开启....");
            System.out.println("服务开启————-----------------");
            // 每次调度新的任务，同一个TimerTask不能重复调度
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timetask.run();
                }
            }, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling discards any wake-up still waiting out its one-second delay.
        timer.cancel();
    }



}
