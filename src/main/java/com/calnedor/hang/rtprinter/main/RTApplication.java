/*
 * Keeps the app's shared printer state in static fields that any screen reads and writes directly.
 * This state covers the transport and connection state, the chosen Bluetooth, USB, serial or Wi-Fi
 * device, and the label and receipt print settings. onCreate fills the static context and the
 * "setting" preferences, so code that uses them must run after the application has been created.
 * Wi-Fi connections go through a lazily built single-thread executor, which runs each attempt in
 * order off the caller's thread and records the outcome in wifiConnected.
 */
package com.calnedor.hang.rtprinter.main;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.util.WifiCheckStatus;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the printer connection and the settings that every screen reads.
 */
public class RTApplication extends Application {

    /**
     * Starting values for labelGap, labelSpeed and labelDensity below, kept as strings like the
     * other label settings.
     */
    public static final String defaultGap = "3";
    public static final String defaultSpeed = "2";
    public static final String defaultDensity = "8";

    private static RTApplication instance;

    public static Context context;
    public static SharedPreferences sp;

    /** Transport: 17 Bluetooth, 18 USB, 19 Wi-Fi, 20 serial port. */
    public static int mode;
    /** 34 connected, 33 connection failed or lost, 16 not connected. */
    public static int conn_State = Contants.UNCONNECTED;
    /** 0x10 thermal (receipt) printing, 0 label printing. */
    public static int hslablemode = 0x10;

    public static BluetoothDevice Device;
    public static String DeviceName;
    public static UsbDevice cudevice;
    public static String usbname = "";
    public static String comname = "";
    public static String wifiip = "0.0.0.0";
    public static int wifiport = 9100;
    public static String wifiname = "";

    /**
     * Label command language: the label templates act on "TSC", "CPCL" or "ZPL" and send no label
     * for any other value.
     */
    public static String labelType = "TSC";
    public static String labelSizeStr = "48*60";
    /**
     * The CPCL label path parses these and multiplies them by 8, so they must stay integer
     * strings.
     */
    public static String labelWidth = "48";
    public static String labelHeight = "60";
    public static String labelGap = defaultGap;
    public static String labelSpeed = defaultSpeed;
    /**
     * Copy count kept as text, overwritten by the templates' copies popup before each print.
     */
    public static String labelCopies = "1";
    public static String labelDensity = defaultDensity;
    public static String labelDirection = "0";
    public static String labelBmCompress = "0";

    /**
     * Read after a receipt print: 1 and 2 send a cut, and any other value skips it.
     */
    public static int qiedaosetting = 0;
    public static String beeper = "0";
    public static String betwices = "1";
    public static String betime = "3";
    public static int printertype = 0;
    public static int cashbox = 0;
    /**
     * In the templates, 0 selects GBK text encoding and any other value selects UTF-8.
     */
    public static int textEncodingSetting = 0;
    public static int printerEncodingSetting = 0;

    /** Connection state views of the tabs, set by the fragments that show them. */
    public static TextView prconnstate;
    public static TextView connectstate;
    public static TextView conconstate;
    public static boolean state_change = false;
    public static int numbers = 1;
    public static int uristatus = 0;
    public static Uri uri;

    private ExecutorService singleThreadExecutor;
    private boolean wifiConnected = false;
    private boolean showToast = true;
    private boolean canReConnect = false;
    private boolean wifiBtnOnClick = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and the static context are ready before any activity
        // starts.
        instance = this;
        context = getApplicationContext();
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static RTApplication getInstance() {
        return instance;
    }

    /** The transport while connected, else Contants.UNCONNECTED. */
    public static int getConnState() {
        // For example, conn_State 34 with mode 19 returns 19, which the templates pass to PubFun
        // to get a command object; any other state yields UNCONNECTED.
        return conn_State == Contants.FLAG_SUCCESS_CONNECT ? mode : Contants.UNCONNECTED;
    }

    public static void setConnState(int state) {
        conn_State = state;
    }

    public static String getConnStateString() {
        // Reads context, which stays null until onCreate has run.
        return context.getString(conn_State == Contants.FLAG_SUCCESS_CONNECT ? R.string.connected : R.string.unconnected);
    }

    public static void addActivity(Activity activity) {
        ExitApplication.getInstance().addActivity(activity);
    }

    public static void removeActivity(Activity activity) {
        ExitApplication.getInstance().removeActivity(activity);
    }

    /**
     * Synchronized so that two first callers cannot each build an executor; its one thread runs
     * the submitted connection attempts one at a time, in the order they were submitted.
     */
    public synchronized ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor;
    }

    /**
     * Opens the Wi-Fi printer at {ip, port} on the executor; the driver reports the result
     * through the observables, and the handler receives the reconnect requests.
     */
    public void connectWifi(String[] ipaddress, Handler handler) {
        final String ip = ipaddress[0];
        // A non-numeric port throws NumberFormatException here, before the stored address changes
        // or any task is submitted.
        final int port = Integer.parseInt(ipaddress[1]);
        // Stored before the attempt, so wifiip and wifiport hold the last requested address even
        // when the connection fails.
        wifiip = ip;
        wifiport = port;
        WifiCheckStatus.getInstance().setHandler(handler);
        getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; until it finishes, isWifiConnected keeps its
                // previous value.
                setWifiConnected(HsWifiPrintDriver.getInstance().WIFISocket(ip, port));
            }
        });
    }

    public void disConnectWifi() {
        HsWifiPrintDriver.getInstance().stop();
        setWifiConnected(false);
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setCanReConnect(boolean canReConnect) {
        this.canReConnect = canReConnect;
    }

    public void setWifiBtnOnClick(boolean wifiBtnOnClick) {
        this.wifiBtnOnClick = wifiBtnOnClick;
    }
}
