/*
 * Lets the user pick a printer link (Bluetooth, USB or serial port), choose a paper width, save a
 * scale value and a feed count, connect or disconnect, and send a self-test page. Choices are
 * stored in shared preferences through MyTool and read back when the screen is built, so the link
 * type, width and remembered devices persist between visits. Connecting builds a config bean for
 * the chosen link, wraps it in a PrinterInterface from the matching factory and hands it to the
 * single RTPrinter made in init. The library reports link state to printerObserverCallback, which
 * posts to mHandler, where the connected flag, button label, progress dialog and toasts are
 * updated.
 */
package com.calnedor.hang.rtprinter.printerservice;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.BaseAct;
import com.calnedor.hang.rtprinter.dialog.BlueDeviceDialog;
import com.calnedor.hang.rtprinter.dialog.CustomProcessDialog;
import com.calnedor.hang.rtprinter.dialog.UsbDeviceDialog;
import com.calnedor.hang.rtprinter.printerservice.tools.Constent;
import com.calnedor.hang.rtprinter.printerservice.tools.MyTool;
import com.calnedor.hang.rtprinter.util.CustomDialog;
import com.calnedor.hang.rtprinter.util.ImageLoader;
import com.calnedor.hang.rtprinter.util.PrinterPowerUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.connect.SerailPortFactory;
import com.rt.printerlibrary.factory.connect.UsbFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.printer.RTPrinter;

public class PrintServiceSettingActivity extends BaseAct implements PrinterObserver {

    /**
     * Message codes for mHandler: observer state 1 becomes MSG_CONNECT and state 0 becomes
     * MSG_DISCONNECT.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;
    private PrinterFactory printerFactory;
    /**
     * Set only by mHandler from observer callbacks, never by the connect or disconnect calls; it
     * gates doDisConnect, the self-test print and whether the connect button acts as a disconnect
     * button.
     */
    private boolean isConnect = false;
    /**
     * While true, mHandler still updates state and labels but shows no toasts, so a disconnect
     * caused by leaving the screen stays silent.
     */
    private boolean isOnPause = false;
    private ImageButton bluetooth, usb, com_port;
    private TextView select_device, connect_device, print_test, tv_ratio_save, tv_number_feed_save;
    private RelativeLayout fragment_connet;
    private LinearLayout linearBluetooth, linearUsb, linearCom;
    private LinearLayout lineartype58, lineartype80, lineartype104;
    private Context context;

    private ImageButton type58, type80, type104;
    /**
     * Overwritten from preferences in initView; any stored value other than 1, 4 or 5 (such as the
     * -1 first-run default) is turned into 1.
     */
    private int conType = 1; // 1是蓝牙打印，4是USB打印,5COM打印
    /**
     * Read only in initView to pick which width image looks selected; SelectPrinterType writes the
     * preference but leaves this field as it was.
     */
    private int printerType = 58;
    private EditText et_ratio, et_number_feed;
    /**
     * Shown in et_ratio at start; RatioSave writes the preference directly and does not update
     * this field.
     */
    private float paterRatio = 2.7f;
    /**
     * Shown in et_number_feed at start; FeedNumberSave parses into a local of the same name, so
     * this field keeps its restored value.
     */
    private int feedNumber = 3;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The one printer object for the activity's life; each connect path swaps in a new
     * PrinterInterface before calling connect.
     */
    private RTPrinter mRTPrinter = null;
    /**
     * Created only when the Bluetooth chooser is opened; once it exists, Connect_Device takes its
     * current device instead of the saved address.
     */
    private BlueDeviceDialog mBlueDeviceDialog = null;
    /**
     * Created only when the USB chooser is opened; once it exists, Connect_Device takes its
     * current device instead of the saved ids.
     */
    private UsbDeviceDialog mUsbDeviceDialog = null;
    private UsbDevice mUsbDevice = null;
    private BluetoothDevice mBTDevice = null;
    private CustomProcessDialog mProcessDialog = null;
    /**
     * Switches printer power on after a serial connect starts and off when a serial link is
     * closed.
     */
    private PrinterPowerUtil mPrinterPowerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initView because initView loads images with the context field that
        // init sets, and addListener needs the views found by initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_service_setting);
        init();
        initView();
        addListener();
    }

    @Override
    protected void onResume() {
        // The observer is re-added on each return because onPause removes it; callbacks therefore
        // reach this screen only while it is in the foreground.
        super.onResume();
        isOnPause = false;
        PrinterObserverManager.getInstance().add(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isOnPause is set before disconnecting so toasts from the resulting disconnect are
        // suppressed.
        isOnPause = true;
        doDisConnect();
        PrinterObserverManager.getInstance().remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup; doDisConnect does nothing when isConnect is already false.
        doDisConnect();
        PrinterObserverManager.getInstance().remove(this);
    }

    /**
     * Finds the views, restores saved settings and devices from preferences, and paints the
     * radio-style images to match them.
     */
    private void initView() {
        // Get linearBluetooth and linearUsb from the layout
        linearBluetooth = findViewById(R.id.fragment_connect_linear_bluetooth);
        linearUsb = findViewById(R.id.fragment_connect_linear_usb);

        // findViewById
        bluetooth = findViewById(R.id.bluetooth);
        usb = findViewById(R.id.usb);
        conType = MyTool.getSPInt(getApplicationContext(), Constent.SP_CONNECT_TYPE, -1);
        select_device = findViewById(R.id.select_device);
        fragment_connet = findViewById(R.id.fragment_connect_relative);
        connect_device = findViewById(R.id.connect_device);
        print_test = (TextView) findViewById(R.id.print_test);
        linearCom = findViewById(R.id.fragment_connect_linear_com);
        com_port = findViewById(R.id.ib_com);

        et_ratio = findViewById(R.id.et_ratio);
        et_number_feed = findViewById(R.id.et_number_feed);
        tv_ratio_save = findViewById(R.id.tv_ratio_save);
        tv_number_feed_save = findViewById(R.id.tv_number_feed_save);

        type58 = (ImageButton) findViewById(R.id.ib_58mm);
        type80 = (ImageButton) findViewById(R.id.ib_80mm);
        type104 = (ImageButton) findViewById(R.id.ib_104mm);
        lineartype58 = (LinearLayout) findViewById(R.id.ll_58mm);
        lineartype80 = (LinearLayout) findViewById(R.id.ll_80mm);
        lineartype104 = (LinearLayout) findViewById(R.id.ll_104mm);

        // 恢复页面恢复
        conType = MyTool.getSPInt(getApplicationContext(), Constent.SP_CONNECT_TYPE, -1);
        printerType = MyTool.getSPInt(getApplicationContext(), Constent.SP_PRINTER_TYPE, 58);
        // The stored default here is 3.5, not the 2.7 the field starts with. The feed count is
        // read back too; the field keeps 3 until one is saved.
        paterRatio = MyTool.getSPFloat(getApplicationContext(), Constent.SP_TIMES, 3.5f);
        feedNumber = MyTool.getSPInt(getApplicationContext(), Constent.SP_FEEDNUMBER, feedNumber);

        // Each lookup returns null when nothing was saved (USB ids of -1 or an empty Bluetooth
        // address), which the switch below shows as a prompt text.
        mUsbDevice = getUsbDevice();
        mBTDevice = getBTDevice();

        et_ratio.setText(String.valueOf(paterRatio));
        et_number_feed.setText(String.valueOf(feedNumber));

        // Only a stored 80 lights the 80 mm image; every other stored width lights the 58 mm one.
        if (printerType == 80) {
            type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
            type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
        } else {
            type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
            type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
        }

        // Set images
        switch (conType){
            case 1:
                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                if(mBTDevice != null){
                    select_device.setText(mBTDevice.getName() + " [" + mBTDevice.getAddress() +"]");
                    } else {
                    select_device.setText(R.string.xzbluetooth);
                    }
                break;
            case 4:
                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                if (mUsbDevice != null){
                    select_device.setText(context.getResources().getString(R.string.print_device) + mUsbDevice.getDeviceId());
                    } else {
                    select_device.setText(R.string.xzusb);
                    }
                break;
            case 5:
                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                select_device.setText(R.string.tip_AP02_default_com);
                break;
            default:
                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                if (mBTDevice != null){
                    select_device.setText(mBTDevice.getName() + " [" + mBTDevice.getAddress() +"]");
                } else {
                    select_device.setText(R.string.xzbluetooth);
                }
                // Normalising to 1 lets Connect_Device and showConnectDialog take their Bluetooth
                // branches for an unknown stored type.
                conType = 1;
                break;
        }

        // Finishing the activity leads to onPause, which closes any open link.
        findViewById(R.id.set_PrSevice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * context is the application context; it is used for image loading, strings and toasts
     * throughout this class.
     */
    private void init() {
        mPrinterPowerUtil = new PrinterPowerUtil(getApplicationContext());
        context = getBaseContext().getApplicationContext();
        printerFactory = new ThermalPrinterFactory();
        // ThermalPrinterFactory yields the printer that every link type later shares.
        mRTPrinter = printerFactory.create();
    }

    /**
     * Each icon and its surrounding row get the same listener class, which tells them apart by
     * view id.
     */
    private void addListener() {
        bluetooth.setOnClickListener(new SelectPort());
        usb.setOnClickListener(new SelectPort());
        com_port.setOnClickListener(new SelectPort());
        linearBluetooth.setOnClickListener(new SelectPort());
        linearUsb.setOnClickListener(new SelectPort());
        linearCom.setOnClickListener(new SelectPort());
        fragment_connet.setOnClickListener(new Select_Device());
        connect_device.setOnClickListener(new Connect_Device());
        print_test.setOnClickListener(new PrintTest());

        type58.setOnClickListener(new SelectPrinterType());
        type80.setOnClickListener(new SelectPrinterType());
        type104.setOnClickListener(new SelectPrinterType());
        lineartype58.setOnClickListener(new SelectPrinterType());
        lineartype80.setOnClickListener(new SelectPrinterType());
        lineartype104.setOnClickListener(new SelectPrinterType());

        tv_ratio_save.setOnClickListener(new RatioSave());
        tv_number_feed_save.setOnClickListener(new FeedNumberSave());
    }

    @Override
    public void printerObserverCallback(
            final PrinterInterface printerInterface, int state) {
        Message msg = new Message();
        switch (state) {
            case 0:
                msg.what = MSG_DISCONNECT;
                msg.obj = printerInterface;
                mHandler.sendMessage(msg);
                break;
            case 1:
                msg.what = MSG_CONNECT;
                msg.obj = printerInterface;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void printerReadMsgCallback(final PrinterInterface printerInterface, byte[] bytes) {
    }

    /**
     * The progress dialog is closed before either outcome is handled, so a connect that ends in a
     * disconnect report also clears the spinner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgressDialog();
            switch (msg.what) {
                case MSG_CONNECT:
                    isConnect = true;
                    connect_device.setText(R.string.break_off);
                    PrinterInterface mPrinterInterface = (PrinterInterface) msg.obj;
                    // Binding the reporting interface makes later writes such as the self-test go
                    // through the link that actually connected.
                    mRTPrinter.setPrinterInterface(mPrinterInterface);
                    if (!isOnPause)
                        MyTool.showToast(PrintServiceSettingActivity.this, mPrinterInterface.getConfigObject().toString() + " connected");
                    break;
                case MSG_DISCONNECT:
                    isConnect = false;
                    connect_device.setText(R.string.connect);
                    PrinterInterface disconnectedInterface = (PrinterInterface) msg.obj;
                    // A disconnect report may lack an interface or its config, so a generic toast
                    // is used then instead of calling toString on null.
                    if (disconnectedInterface == null || disconnectedInterface.getConfigObject() == null){
                        if (!isOnPause)
                            MyTool.showToast(PrintServiceSettingActivity.this, "Device is disconnect");
                    }else {
                        if (!isOnPause)
                            MyTool.showToast(PrintServiceSettingActivity.this, disconnectedInterface.getConfigObject().toString() + " is disconnect");
                    }
                    break;
            }
        }
    };

    /**
     * Disconnects first because the link type may change, then reset clears all three images so
     * exactly one is repainted as selected. The COM branch only opens a dialog and leaves conType
     * unchanged, so the save at the end writes the previous type; the dialog's confirm button
     * saves 5 itself.
     */
    private class SelectPort implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doDisConnect();
            reset();
            switch (v.getId()) {
                case R.id.fragment_connect_linear_bluetooth:
                case R.id.bluetooth:
                    bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                    usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                    com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                    mBTDevice = getBTDevice();
                    if (mBTDevice != null){
                        select_device.setText(mBTDevice.getName() + " [" + mBTDevice.getAddress() +"]");
                    } else {
                        select_device.setText(R.string.xzbluetooth);
                    }
                    conType = 1;
                    break;
                case R.id.fragment_connect_linear_usb:
                case R.id.usb:
                    usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                    bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                    com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                    mUsbDevice = getUsbDevice();
                    if (mUsbDevice != null){
                        select_device.setText(context.getResources().getString(R.string.print_device) + mUsbDevice.getDeviceId());
                    } else {
                        select_device.setText(R.string.xzusb);
                    }
                    conType = 4;
                    break;
                case R.id.fragment_connect_linear_com:
                case R.id.ib_com:
                    showAP02ComDialog();
                    break;
                default:
                    bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                    usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                    select_device.setText(R.string.xzbluetooth);
                    conType = 1;
                    break;
            }
            MyTool.saveSPInt(getApplicationContext(), Constent.SP_CONNECT_TYPE, conType);
        }
    }

    /**
     * Marks all three link images unselected; callers repaint the chosen one afterwards.
     */
    public void reset() {
        bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
        usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
        com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    }

    // 串口连接
    private void connectSerialPort() {
        SerialPortConfigBean serialPortConfigBean = new SerialPortConfigBean().getDefaultConfig();
        PrinterInterface printerInterface = new SerailPortFactory().create();
        printerInterface.setConfigObject(serialPortConfigBean);
        mRTPrinter.setPrinterInterface(printerInterface);
        try {
            mRTPrinter.connect(serialPortConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the device row opens the chooser for the current link type.
     */
    private class Select_Device implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showConnectDialog();
        }
    }

    /**
     * Acts as a toggle: while connected it only disconnects; otherwise it starts a connect for the
     * current conType and shows the progress dialog, which mHandler closes.
     */
    private class Connect_Device implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isConnect) {
                doDisConnect();
                return;
            }
            switch (conType) {
                case 1:
                    BluetoothDevice tmpBTDevice;
                    // If the chooser dialog exists its current pick is used even when that is
                    // null, in which case the saved address is not tried and the toast below
                    // appears.
                    if (mBlueDeviceDialog != null){
                        tmpBTDevice = mBlueDeviceDialog.getCurrentbluedevice();
                    }else{
                        tmpBTDevice = getBTDevice();
                    }
                    if (tmpBTDevice != null) {
                        BluetoothEdrConfigBean bluetoothEdrConfigBean = new BluetoothEdrConfigBean(tmpBTDevice);
                        showProgressDialog();
                        connectBluetooth(bluetoothEdrConfigBean);
                        // The address is saved when the attempt starts, not when it succeeds, so
                        // getBTDevice returns this device on the next visit either way.
                        MyTool.saveSPString(getApplicationContext(), Constent.SP_BT_ADD, tmpBTDevice.getAddress());
                    } else {
                        MyTool.showToast(context, context.getString(R.string.pleconnectprinter));
                    }
                    break;
                case 4:
                    UsbDevice tmpUsbDevice;
                    if (mUsbDeviceDialog != null){
                        tmpUsbDevice = mUsbDeviceDialog.getCurrentdevice();
                    }else{
                        tmpUsbDevice = getUsbDevice();
                    }
                    if (tmpUsbDevice != null) {
                        showProgressDialog();
                        // The broadcast's action is the package name; the PendingIntent is what
                        // UsbManager fires when the user answers the permission request. From API
                        // 31 a mutability flag must be given, so FLAG_IMMUTABLE is passed there.
                        Intent usbPermissionIntent = new Intent(getApplicationInfo().packageName);
                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= 31) {
                            pendingIntent = PendingIntent.getBroadcast(PrintServiceSettingActivity.this, 0, usbPermissionIntent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(PrintServiceSettingActivity.this, 0, usbPermissionIntent, 0);
                        }
                        UsbConfigBean usbConfigBean = new UsbConfigBean(getApplicationContext(), tmpUsbDevice, pendingIntent);
                        connectUSB(usbConfigBean);
                        // Product and vendor ids are stored so getUsbDevice can find the same
                        // device later.
                        MyTool.saveSPInt(getApplicationContext(), Constent.SP_USB_PRODUCTID, tmpUsbDevice.getProductId());
                        MyTool.saveSPInt(getApplicationContext(), Constent.SP_USB_VENDORID, tmpUsbDevice.getVendorId());
                    } else {
                        MyTool.showToast(context, context.getString(R.string.pleconnectprinter));
                    }
                    break;
                case 5:
                    // No device choice exists for the serial link; power is switched on after the
                    // connect call returns.
                    showProgressDialog();
                    connectSerialPort();
                    mPrinterPowerUtil.setPrinterPower(true);
                    break;
                default:
                    break;
            }
        }
    }

    // Reset printer type selection
    public void resetprinter() {
        type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
        type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
        type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    }

    /**
     * Print self-test page
     */
    private void printSelfTestPage() {
        if (!isConnect) {
            MyTool.showToast(context, context.getString(R.string.pleconnectprinter));
            return;
        }
        escSelftestPrint();
    }

    /**
     * Esc print self-test page
     */
    private void escSelftestPrint() {
        // Builds one ESC command buffer of header, line feed, self-test and line feed, then sends
        // it without blocking through the interface bound in mHandler.
        EscFactory escFactory = new EscFactory();
        Cmd cmd = escFactory.create();
        cmd.append(cmd.getHeaderCmd());
        cmd.append(cmd.getLFCRCmd());
        cmd.append(cmd.getSelfTestCmd());
        cmd.append(cmd.getLFCRCmd());
        mRTPrinter.writeMsgAsync(cmd.getAppendCmds());
    }

    // Pop-up connection method window
    private void showAP02ComDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(R.string.tip_AP02_com_support);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                        usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                        com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                        select_device.setText(R.string.tip_AP02_default_com);
                        conType = 5;
                        MyTool.saveSPInt(getApplicationContext(), Constent.SP_CONNECT_TYPE, conType);
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (conType) {
                            case 1:
                                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                                com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                                mBTDevice = getBTDevice();
                                if (mBTDevice != null){
                                    select_device.setText(mBTDevice.getName() + " [" + mBTDevice.getAddress() +"]");
                                } else {
                                    select_device.setText(R.string.xzbluetooth);
                                }
                                break;
                            case 4:
                                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                                com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                                mUsbDevice = getUsbDevice();
                                if (mUsbDevice != null){
                                    select_device.setText(context.getResources().getString(R.string.print_device) + mUsbDevice.getDeviceId());
                                } else {
                                    select_device.setText(R.string.xzusb);
                                }
                                break;
                            case 5:
                                bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                                usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
                                com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                                select_device.setText(R.string.tip_AP02_default_com);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Lights the chosen width and saves 58, 80 or 104 to preferences; the printerType field is not
     * changed here.
     */
    private class SelectPrinterType implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetprinter();
            switch (v.getId()) {
                case R.id.ll_58mm:
                case R.id.ib_58mm:
                    type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                    MyTool.saveSPInt(getApplicationContext(), Constent.SP_PRINTER_TYPE, 58);
                    break;
                case R.id.ll_80mm:
                case R.id.ib_80mm:
                    type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                    MyTool.saveSPInt(getApplicationContext(), Constent.SP_PRINTER_TYPE, 80);
                    break;
                case R.id.ll_104mm:
                case R.id.ib_104mm:
                    type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
                    MyTool.saveSPInt(getApplicationContext(), Constent.SP_PRINTER_TYPE, 104);
                    break;
                default:
                    break;
            }
        }
    }

    private class PrintTest implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            printSelfTestPage();
        }
    }

    /**
     * Parses the text as a float; on a parse failure it toasts and saves nothing. Values of 15 or
     * more are clamped, e.g. "20" becomes 15, the field shows "15" and a max-value toast appears.
     * Zero and negative values are saved as entered.
     */
    private class RatioSave implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String temp = et_ratio.getText().toString().trim();
            float ratioTime;
            try {
                ratioTime = Float.parseFloat(temp);
            } catch (NumberFormatException e) {
                MyTool.showToast(context, getResources().getString(R.string.tip_input_correct_format_text));
                return;
            }
            if (ratioTime >= 15) {
                ratioTime = 15;
                et_ratio.setText(String.valueOf((int) ratioTime));
                MyTool.showToast(context, getResources().getString(R.string.tip_maxvalue));
            }
            MyTool.saveSPFloat(getApplicationContext(), Constent.SP_TIMES, ratioTime);
            MyTool.showToast(context, getResources().getString(R.string.success_saved));
        }
    }

    /**
     * Parses into a local that shadows the field. Zero or negative input is saved as 0 and written
     * back, e.g. "-2" becomes 0; larger values are saved unchanged.
     */
    private class FeedNumberSave implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String temp = et_number_feed.getText().toString().trim();
            int feedNumber;
            try {
                feedNumber = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                MyTool.showToast(context, getResources().getString(R.string.tip_input_correct_format_text));
                return;
            }
            if (feedNumber <= 0) {
                feedNumber = 0;
                et_number_feed.setText(String.valueOf(feedNumber));
            }
            MyTool.saveSPInt(getApplicationContext(), Constent.SP_FEEDNUMBER, feedNumber);
            MyTool.showToast(context, getResources().getString(R.string.success_saved));
        }
    }

    /**
     * With permission already granted the connect starts at once. Otherwise it only asks for
     * permission with the config's PendingIntent and returns without connecting; the interface is
     * still set on the printer either way.
     */
    private void connectUSB(UsbConfigBean configObj) {
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        PrinterInterface mPrinterInterface = new UsbFactory().create();
        mPrinterInterface.setConfigObject(configObj);
        mRTPrinter.setPrinterInterface(mPrinterInterface);
        if (mUsbManager.hasPermission(configObj.usbDevice)) {
            try {
                mRTPrinter.connect(configObj);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 没有 USB 权限，发起权限请求
            mUsbManager.requestPermission(configObj.usbDevice, configObj.pendingIntent);
        }
    }

    /**
     * Failures from connect are only logged, so the outcome reaches the UI solely through the
     * observer callback.
     */
    private void connectBluetooth(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        PrinterInterface printerInterface = new BluetoothFactory().create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        mRTPrinter.setPrinterInterface(printerInterface);
        try {
            mRTPrinter.connect(bluetoothEdrConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a link is marked connected and the printer has an interface. isConnect
     * is not cleared here; mHandler clears it when the disconnect is reported. Power is switched
     * off only for the serial link.
     */
    private void doDisConnect() {
        if (isConnect && mRTPrinter != null && mRTPrinter.getPrinterInterface() != null) {
            mRTPrinter.disConnect();
            if(conType == 5){
                mPrinterPowerUtil.setPrinterPower(false);
            }
        }
    }

    /**
     * The serial link has a fixed default port, so conType 5 opens no chooser.
     */
    private void showConnectDialog() {
        doDisConnect();
        switch (conType) {
            case 1:
                showBluetoothDeviceChooseDialog();
                break;
            case 4:
                showUSBDeviceChooseDialog();
                break;
            case 5:
                break;
            default:
                showBluetoothDeviceChooseDialog();
                break;
        }
    }

    // 选择蓝牙弹窗
    private void showBluetoothDeviceChooseDialog() {
        Log.d("DebugUser", "showBluetoothDeviceChooseDialog");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  // 初始化蓝牙适配器
        if (mBluetoothAdapter == null) {
            ToastUtil.show(context, R.string.device_does_not_support_bluetooth);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            mBlueDeviceDialog = new BlueDeviceDialog(this, select_device);
            mBlueDeviceDialog.show();
        }
    }

    // 选择USB弹窗
    private void showUSBDeviceChooseDialog() {
        // A new dialog is built on each call; it writes its pick into select_device, and
        // Connect_Device reads its current device.
        mUsbDeviceDialog = new UsbDeviceDialog(select_device, this);
        mUsbDeviceDialog.show();
    }

    /**
     * Both saved ids must be present (not the -1 default) before the lookup is tried; otherwise
     * null is returned.
     */
    private UsbDevice getUsbDevice() {
        int productId = MyTool.getSPInt(getApplicationContext(), Constent.SP_USB_PRODUCTID, -1);
        int vendorId = MyTool.getSPInt(getApplicationContext(), Constent.SP_USB_VENDORID, -1);
        if (productId != -1 && vendorId != -1)
            return MyTool.getUSBDevices(getApplicationContext(), productId, vendorId);
        else
            return null;
    }

    /**
     * An empty saved address means no device was stored, so null is returned without a lookup.
     */
    private BluetoothDevice getBTDevice() {
        String prevDeviceAddress = MyTool.getSPString(getApplicationContext(), Constent.SP_BT_ADD, "");
        if (!prevDeviceAddress.equals(""))
            return MyTool.getBlueToothDevices(prevDeviceAddress);
        else
            return null;
    }

    // Show progress dialog
    private void showProgressDialog() {
        // One dialog instance is reused across calls; an exception from show is logged instead of
        // crashing.
        if (mProcessDialog == null) {
            mProcessDialog = new CustomProcessDialog();
        }
        try {
            mProcessDialog.show(getFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Close progress dialog
    private void closeProgressDialog() {
        // Safe to call before any dialog was created, since the null check skips it.
        if (mProcessDialog != null) {
            mProcessDialog.dismiss();
        }
    }
}
