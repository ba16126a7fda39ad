/*
 * Tracks and prods a Wi-Fi printer link through shared RTApplication state. Callers set a Handler
 * first, since reconnect requests travel to it as a Message carrying a "flag" bundle entry, and
 * the heartbeat is posted on it. Status probes write one byte through the print driver on the
 * application's single-thread executor. The disconnect, check and probe methods change the toast
 * and reconnect flags only when RTApplication reports Wi-Fi connected.
 */
package com.calnedor.hang.rtprinter.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.melritor.driver.HsWifiPrintDriver;

public class WifiCheckStatus implements Runnable {
	private String TAG = "WifiCheckrongtaPrint";
	/**
	 * Heartbeat period in milliseconds: 3 * 1000 = 3000.
	 */
	private static int TIMEHEART = 3 * 1000;
	private static WifiCheckStatus mWifiCheckStatus = null;
	private boolean isStart = false;
	public int DisReconTimes = 0;// 断开自动重连次数
	public Handler mhandler;
	public String mIp;

	/**
	 * Must be called before reConnectByWifi, because that method posts to this handler without a
	 * null check.
	 */
	public void setHandler(Handler handler) {
		this.mhandler = handler;
	}

	@Override
	public void run() {
	}

	public static WifiCheckStatus getInstance() {
		if (mWifiCheckStatus == null) {
			mWifiCheckStatus = new WifiCheckStatus();
		}

		return mWifiCheckStatus;
	}

	/**
	 * Records the target address globally with the fixed port 9100; isStart is cleared again only
	 * by stop.
	 */
	public void CheckStatus(String ip) {
		this.mIp = ip;
		RTApplication.wifiip = ip;
		RTApplication.wifiport = 9100;
		if (!isStart) {
			isStart = true;
		}
	}

	public void stop() {
		isStart = false;
	}

	/** 主动断开wifi连接 */
	public void DisConnectWifi() {
		if (RTApplication.getInstance().isWifiConnected()) {// wifi已连接
			RTApplication.getInstance().setShowToast(false);// 不显示断开或异常连接时的弹出框
			RTApplication.getInstance().setCanReConnect(true);// 主动断开后，可以自动重连
			RTApplication.getInstance().disConnectWifi();// 主动断开连接WIFI
		}
	}

	/** wifi已连接时，根据连接状态决定是否重连 */
	public void wifiAotuConnect() {
		if (RTApplication.getInstance().isWifiConnected()) {// wifi已连接
			RTApplication.getInstance().setShowToast(false);// 不显示断开或异常连接时的弹出框
			// Any state other than a successful connection schedules a reconnect message after 10
			// ms and turns automatic reconnect off.
			if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {// WiFi断开或者异常连接时，主动重连
				RTApplication.getInstance().setCanReConnect(false);
				reConnectByWifi(10);
			} else {// wifi连接正常
				RTApplication.getInstance().setCanReConnect(true);
			}
		}
	}

	/**
	 * After delayMillis, sends a message whose bundle flag is "WIFI-Reconnect"; the receiving
	 * handler decides how to act on it.
	 */
	public void reConnectByWifi(int delayMillis) {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = mhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("flag", "WIFI-Reconnect");
				message.setData(b);
				mhandler.sendMessage(message);
			}
		}, delayMillis);
	}

	/** WIFI已连接，则检测状态 */
	public void checkWifiStatus() {
		if (RTApplication.getInstance().isWifiConnected()) {// wifi已连接
			RTApplication.getInstance().setShowToast(false);// 不显示断开或异常连接时的弹出框
			RTApplication.getInstance().setCanReConnect(true);
			sendStatusCMD();
		}
	}

	/** 向打印机发送单个检测指令 */
	private void sendStatusCMD() {
		// Submitting to the single-thread executor runs the write off the caller's thread, and
		// probes run in submission order.
		RTApplication.getInstance().getSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				HsWifiPrintDriver.getInstance().WIFI_Write(new byte[] { 0x00 });
			}
		});
	}

	public void sendOneCheckTimes() {
		if (RTApplication.getInstance().isWifiConnected()) {// wifi已连接
			RTApplication.getInstance().setShowToast(false);// 不显示断开或异常连接时的弹出框
			RTApplication.getInstance().setCanReConnect(true);
			sendStatusCMD();
		}
	}

	/**
	 * Sends a probe and then reposts itself every TIMEHEART ms, so it repeats until its callbacks
	 * are removed.
	 */
	private Runnable heartRunnable = new Runnable() {
		@Override
		public void run() {
			sendStatusCMD();// 向打印机发送状态指令
			mhandler.postDelayed(heartRunnable, TIMEHEART);
		}
	};

	private void doHart() {
		if (mhandler != null) {
			// Removing first leaves only one heartbeat chain pending.
			removeHeartHanlder();
			mhandler.post(heartRunnable);
		}
	}

	/** 停止发送打印机状态查询指令 */
	public void stopWifiHart() {
		if (RTApplication.getInstance().isWifiConnected()) {// WIFI已连接
			RTApplication.getInstance().setShowToast(true);// 显示断开或异常连接时的弹出框
			RTApplication.getInstance().setCanReConnect(false);
		}

		// Runs even when Wi-Fi is not connected, so the heartbeat stops either way.
		removeHeartHanlder();
	}

	private void removeHeartHanlder() {
		if (mhandler != null) {
			// Before setHandler has been called there is no handler and nothing to remove.
			mhandler.removeCallbacks(heartRunnable);
		}
	}

}
