/*
 * Lets the user pick a printer link (Bluetooth, USB, Wi-Fi or serial) and a paper width, connect
 * or disconnect, and print test pages. Nearly all state is shared through static fields of
 * RTApplication: mode (17 Bluetooth, 18 USB, 19 Wi-Fi, 20 serial), conn_State, the chosen device
 * and its name, and the Wi-Fi address. SelectPort sets mode and the device label, BlueteethOpen
 * opens the picker for that mode, and Connect_Mode either connects through connect() or starts the
 * disconnect path. Results come back through update(), which is registered on two observables in
 * init() and removed in onDestroyView(). ConnFragmentHandler replays reconnect and NFC requests by
 * clicking the same views.
 */
package com.calnedor.hang.rtprinter.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.WifiDeviceAdapter;
import com.calnedor.hang.rtprinter.dialog.BlueDeviceDialog;
import com.calnedor.hang.rtprinter.dialog.CustomProcessDialog;
import com.calnedor.hang.rtprinter.dialog.UsbDeviceDialog;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.receiver.UsbDeviceReceiver;
import com.calnedor.hang.rtprinter.scan.ScanActivity;
import com.calnedor.hang.rtprinter.util.CustomDialog;
import com.calnedor.hang.rtprinter.util.EnumCmdtype;
import com.calnedor.hang.rtprinter.util.ImageLoader;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.PrinterPowerUtil;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.util.WifiCheckStatus;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class ConnectFragmentSec extends Fragment implements Observer {

	/**
	 * Request code for the enable-Bluetooth screen opened by the scan button; onActivityResult
	 * only acts on REQUEST_BT_MAC, so a result with this code is ignored.
	 */
	private final static int REQUEST_ENABLE_BT = 2;
	/**
	 * Target of connectBluetooth(), which dereferences it. It is set from the picker's choice
	 * (showAlertDialog, Connect_Mode), from a scanned MAC, or from an NFC address, and must be
	 * non-null before any of those paths reaches connectBluetooth().
	 */
	private BluetoothDevice mBluetoothDevice;
	private BluetoothAdapter mBluetoothAdapter;
	private WifiDeviceAdapter wifiDeviceAdapter;
	private UsbDeviceReceiver mUsbReceiver;
	private UsbDevice mUsbDevice;
	/**
	 * Looked up lazily in connect() for the USB case and reused by connectUsb() for permission
	 * checks and the device list.
	 */
	private UsbManager mUsbManager;
	private MyBluetoothDeviceReceiver mBluetoothReceiver;
	/**
	 * Created in init() and shared by the power toggle's listener, disconnect()/connect() for
	 * serial mode (through the toggle), and onDestroy(), which powers off.
	 */
	private PrinterPowerUtil printerPowerUtil;
	private WifiReceiver mWifiReceiver;
	private RelativeLayout fragment_connet;
	private LinearLayout linearBluetooth,linearUsb,linearWifi,linearCom;
	private LinearLayout lineartype58,lineartype80,lineartype104;
	private TextView connect_state, connect_device;
	private TextView select_device;
	private TextView print_test;
	private TextView print_test_ESC, print_test_TSC, print_test_CPCL,
			print_test_ZPL;
	private TextView print_conect_Scan;
	private ImageButton bluetooth;
	private ImageButton usb;
	private ImageButton wifi;
	private ImageButton com_port;
	private ImageButton type58, type80, type104;
	/**
	 * Port selection flags, each 0 or 1. reset() clears all four and SelectPort then sets the
	 * chosen one, so BlueteethOpen can test them in the order Bluetooth, Wi-Fi, USB, serial and
	 * act on the first set.
	 */
	private int bluetoothSelected, usbSelected, wifiSelected, comSelected;
	private TextView wifi_configure;
	private View view;
	private Context context;
	/**
	 * Holds the currently chosen Bluetooth device, read by Connect_Mode and showAlertDialog. A new
	 * instance replaces it each time the picker opens, a scan returns, an NFC Bluetooth message
	 * arrives, or init() restores mode 17.
	 */
	private BlueDeviceDialog blueDeviceDialog;
	private AlertDialog adialog;

	/**
	 * Created on first use and then reused; update() dismisses it when ConnResultObservable
	 * reports, which ends every connect attempt started by connect().
	 */
	private CustomProcessDialog mDialog = null;
	private ToggleButton tb_power;

	private final String TAG = getClass().getSimpleName() + "Rongta";

	/**
	 * True only while the current Bluetooth device came from a QR scan; set in onActivityResult
	 * and cleared by reset().
	 */
	private boolean isBtScan = false;
	/**
	 * Request code for ScanActivity; onActivityResult reads the "mac" extra only for this code.
	 */
	private static final int REQUEST_BT_MAC = 3;

	/**
	 * Action strings for the two receivers registered in onCreateView(); the USB ones go to
	 * USBBroadcastReceiver, the Bluetooth ones to MyBluetoothDeviceReceiver.
	 */
	private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE",
			ACTION_USB_ACCESSORY_ATTACHED = "android.hardware.usb.action.USB_ACCESSORY_ATTACHED",
			ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED",
			ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED",
			ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED",
			ACTION_A2DP_CONNECTION_STATE_CHANGED = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED",
			ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED",
			ACTION_ACL_CONNECTED = "android.bluetooth.device.action.ACL_CONNECTED",
			ACTION_ACL_DISCONNECT_REQUESTED = "android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED",
			ACTION_BLUETOOTH_STATE_OFF = "android.bluetooth.BluetoothAdapter.STATE_OFF",
			ACTION_BLUETOOTH_STATE_ON = "android.bluetooth.BluetoothAdapter.STATE_ON";
	private USBBroadcastReceiver usBroadcastReceiver;

	/**
	 * 打印机连接handler
	 */
	private ConnFragmentHandler mConnHandler;

	// =============Fragment监听器=======================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view must be inflated before init(), because init() finds every widget through the
		// view field.
		view = inflater.inflate(R.layout.fragment_connect_sec, container, false);

		// USB电源适配器插拔
		usBroadcastReceiver = new USBBroadcastReceiver();
		// Of these actions only DEVICE_ATTACHED and DEVICE_DETACHED change anything visible in
		// USBBroadcastReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_STATE);
		filter.addAction(ACTION_USB_ACCESSORY_ATTACHED);
		filter.addAction(ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_BATTERY_CHANGED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O onward the three-argument overload is used, passing the
			// RECEIVER_EXPORTED flag; below that the plain overload is used. The same split is
			// repeated for the Bluetooth receiver.
			getActivity().registerReceiver(usBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(usBroadcastReceiver, filter);
		}

		// 蓝牙断开事件
		mBluetoothReceiver = new MyBluetoothDeviceReceiver();
		// MyBluetoothDeviceReceiver reacts only to ACL_DISCONNECTED; the other actions in this
		// filter are just logged.
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION_A2DP_CONNECTION_STATE_CHANGED);
		filter1.addAction(ACTION_ACL_DISCONNECTED);
		filter1.addAction(ACTION_ACL_CONNECTED);
		filter1.addAction(ACTION_ACL_DISCONNECT_REQUESTED);
		filter1.addAction(ACTION_BLUETOOTH_STATE_OFF);// 关闭
		filter1.addAction(ACTION_BLUETOOTH_STATE_ON);// 开启
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(mBluetoothReceiver, filter1, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(mBluetoothReceiver, filter1);
		}

		// init() also registers the observers; this pairing with onDestroyView() keeps
		// registrations balanced across view re-creation.
		init();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Receivers and observers are removed together with the view; without this the observables
		// would keep calling update() and touching TextViews of a destroyed layout.
		getActivity().unregisterReceiver(usBroadcastReceiver);
		getActivity().unregisterReceiver(mBluetoothReceiver);
		ConnStateObservable.getInstance().deleteObserver(this);
		ConnResultObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// printerPowerUtil is assigned in init(), so this relies on onCreateView() having run for
		// this fragment instance.
		printerPowerUtil.setPrinterPower(false);
	}

	/**
	 * Creates the handler on the first call and returns the same one afterwards. connectWifi()
	 * passes the mConnHandler field itself, so the handler it hands on is whatever this accessor
	 * has created by then.
	 */
	public ConnFragmentHandler ConnHandler() {
		if (mConnHandler == null) {
			mConnHandler = new ConnFragmentHandler();
		}

		return mConnHandler;
	}

	/**
	 * 变量初始化
	 */
	private void init() {

		// Observers are added before the labels are set below, so a state change arriving during
		// init() still reaches update().
		ConnStateObservable.getInstance().addObserver(this);
		ConnResultObservable.getInstance().addObserver(this);

		// Application context reused by every later toast, image load and system service lookup in
		// this fragment.
		context = getActivity().getApplicationContext();

		linearBluetooth = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_bluetooth);
		linearUsb = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_usb);
		linearWifi = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_wifi);
		linearCom = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_com);

		bluetooth = (ImageButton) view.findViewById(R.id.bluetooth);
		usb = (ImageButton) view.findViewById(R.id.usb);
		wifi = (ImageButton) view.findViewById(R.id.wifi);
		com_port = (ImageButton) view.findViewById(R.id.com);
		select_device = (TextView) view.findViewById(R.id.select_device);
		connect_device = (TextView) view.findViewById(R.id.connect_device);
		connect_state = (TextView) view.findViewById(R.id.connect_state);
		print_test = (TextView) view.findViewById(R.id.print_test);
		wifi_configure = (TextView) view.findViewById(R.id.wifi_configure);
		type58 = (ImageButton) view.findViewById(R.id.type58);
		type80 = (ImageButton) view.findViewById(R.id.type80);
		type104 = (ImageButton) view.findViewById(R.id.type104);
		lineartype58=(LinearLayout) view.findViewById(R.id.fragment_connect_linear_type58);
		lineartype80=(LinearLayout) view.findViewById(R.id.fragment_connect_linear_type80);
		lineartype104=(LinearLayout)view.findViewById(R.id.fragment_connect_linear_type104);

		tb_power = (ToggleButton) view.findViewById(R.id.tb_power);
		print_test_ESC = (TextView) view.findViewById(R.id.print_test_ESC);
		print_test_TSC = (TextView) view.findViewById(R.id.print_test_TSC);
		print_test_CPCL = (TextView) view.findViewById(R.id.print_test_CPCL);
		print_test_ZPL = (TextView) view.findViewById(R.id.print_test_ZPL);

		// 扫码连接蓝牙
		print_conect_Scan = view.findViewById(R.id.print_conect_Scan);
		// The scan button and the four per-command-set test buttons are hidden, but their
		// listeners are still attached below, so they work if the layout shows them.
		print_conect_Scan.setVisibility(View.GONE);
		print_test_ESC.setVisibility(View.GONE);
		print_test_TSC.setVisibility(View.GONE);
		print_test_CPCL.setVisibility(View.GONE);
		print_test_ZPL.setVisibility(View.GONE);
		// 点击扫码连接事件
		print_conect_Scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If Bluetooth is off, the system enable screen is opened and nothing else
				// happens; the user taps again afterwards. Otherwise mode is set to 0x11, which is
				// 17 (Bluetooth), and ScanActivity starts; its MAC comes back in onActivityResult
				// under REQUEST_BT_MAC.
				BluetoothAdapter mBluetoothAdapter;
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);//BT打开界面
				} else {
					// 启动二维码扫描
					RTApplication.mode = 0x11;//蓝牙
					Intent intent = new Intent(getActivity(), ScanActivity.class);
					startActivityForResult(intent, REQUEST_BT_MAC);//扫码界面
				}
			}
		});

		// Publishes the connect button through a static field; a new view is stored each time
		// init() runs.
		RTApplication.connectstate = connect_device;

		// 17:蓝牙 18:USB 19:WIFI 20:串口
		if (RTApplication.mode == 17) {
			// Restoring Bluetooth mode builds a picker object that already holds the saved
			// RTApplication.Device, so Connect_Mode can connect without the user reopening the
			// picker.
			blueDeviceDialog = new BlueDeviceDialog(getActivity(), select_device);
			blueDeviceDialog.setCurrentbluedevice(RTApplication.Device);
			bluetoothSelected = 1;
			usbSelected = 0;
			wifiSelected = 0;
			comSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
		} else if (RTApplication.mode == 18) {
			usbSelected = 1;
			bluetoothSelected = 0;
			wifiSelected = 0;
			comSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
		} else if (RTApplication.mode == 19) {
			wifiSelected = 1;
			bluetoothSelected = 0;
			usbSelected = 0;
			comSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			wifiDeviceAdapter = new WifiDeviceAdapter(getActivity(), select_device, connect_state);
			RTApplication.DeviceName = RTApplication.wifiip + ":" + RTApplication.wifiport;
			com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
		} else if (RTApplication.mode == 20) {
			wifiSelected = 0;
			bluetoothSelected = 0;
			usbSelected = 0;
			comSelected = 1;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
		} else {
			// Any other mode value falls back to Bluetooth and writes 17 back. No blueDeviceDialog
			// is made here, so on this path one exists only after the picker, a scan or an NFC
			// message.
			bluetoothSelected = 1;
			usbSelected = 0;
			wifiSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			RTApplication.mode = 17;
		}
		// 0:58mm 1:80mm 2:104mm
		if (RTApplication.printertype == 0) {
			// printertype 0, 1 and 2 select the 58, 80 and 104 mm icons; any other value leaves
			// all three icons as the layout defines them.
			type58.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_selected));
			type80.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_unselected));
			type104.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_unselected));
		} else if (RTApplication.printertype == 1) {
			type80.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_selected));
			type58.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_unselected));
			type104.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_unselected));

		} else if (RTApplication.printertype == 2) {
			type104.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_selected));
			type80.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_unselected));
			type58.setImageBitmap(ImageLoader.load(context,
					R.drawable.round_unselected));
		}

		// Runs after mode has been settled above, because each branch of setDeviceName() is gated
		// on mode.
		setDeviceName();

		// Publishes the state label the same way as connect_device above.
		RTApplication.conconstate = connect_state;
		// 34:已连接
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			// A re-created view starts from the current conn_State, so a connection made before
			// the view was rebuilt still shows as connected with the button offering to break it.
			connect_state.setText(R.string.connected);
			connect_device.setText(R.string.break_off);
			connect_state.setTextColor(Color.BLUE);
		} else {
			connect_state.setText(R.string.unconnected);
			connect_device.setText(R.string.connect);
			connect_state.setTextColor(Color.RED);
		}

		// Each icon and its surrounding row share one listener class; the switch on the view id
		// accepts both ids.
		bluetooth.setOnClickListener(new SelectPort());
		usb.setOnClickListener(new SelectPort());
		wifi.setOnClickListener(new SelectPort());
		com_port.setOnClickListener(new SelectPort());

		type58.setOnClickListener(new SelectPrinterType());
		type80.setOnClickListener(new SelectPrinterType());
		type104.setOnClickListener(new SelectPrinterType());
		lineartype58.setOnClickListener(new SelectPrinterType());
		lineartype80.setOnClickListener(new SelectPrinterType());
		lineartype104.setOnClickListener(new SelectPrinterType());

		linearBluetooth.setOnClickListener(new SelectPort());
		linearUsb.setOnClickListener(new SelectPort());
		linearWifi.setOnClickListener(new SelectPort());
		linearCom.setOnClickListener(new SelectPort());


		connect_device.setOnClickListener(new Connect_Mode());
		print_test.setOnClickListener(new PrintTest());

		print_test_ESC.setOnClickListener(new PrintTest());
		print_test_TSC.setOnClickListener(new PrintTest());
		print_test_CPCL.setOnClickListener(new PrintTest());
		print_test_ZPL.setOnClickListener(new PrintTest());

		// Tapping the device row opens the picker that matches the selected port (see
		// BlueteethOpen).
		fragment_connet = (RelativeLayout) view.findViewById(R.id.fragment_connect_relative);
		fragment_connet.setOnClickListener(new BlueteethOpen());
		wifi_configure.setOnClickListener(new ConnectWifiConfigure());

		// The toggle drives printer power directly; it is shown only in serial mode (SelectPort
		// sets it VISIBLE for serial and GONE for the others), and power is forced off once init()
		// completes.
		printerPowerUtil = new PrinterPowerUtil(RTApplication.getInstance());

		tb_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				printerPowerUtil.setPrinterPower(isChecked);
			}
		});
		printerPowerUtil.setPrinterPower(false);

	}

	/**
	 * 设置显示当前设备名称
	 */
	private void setDeviceName() {
		// At most one branch applies because each is gated on a different mode. USB shows usbname
		// only once cudevice is set; Wi-Fi needs a non-null IP and a non-zero port, so port 0
		// leaves the label as it was.
		if (RTApplication.DeviceName != null
				&& RTApplication.mode == 17) {
			select_device.setText(RTApplication.DeviceName);
		}
		if (RTApplication.cudevice != null
				&& RTApplication.mode == 18) {
			select_device.setText(RTApplication.usbname);
		}
		if (RTApplication.wifiip != null && RTApplication.wifiport != 0
				&& RTApplication.mode == 19) {
			select_device.setText(RTApplication.wifiip + ":"
					+ RTApplication.wifiport);
		}
	}

	/**
	 * 显示点击连接时,提示用户是否要断开已经连接的连接
	 */
	public void showAlertDialog() {
		// Reached only while connected, from Connect_Mode's Bluetooth and Wi-Fi branches. After
		// choosing the device below it asks for confirmation; confirming disconnects through
		// disconnect() for the current mode and clears state_change, while cancelling only closes
		// the dialog.
		Log.i(TAG, "showAlertDialog: isBtScan="+isBtScan +";"+ mBluetoothDevice);
		// When the device was not scanned, the current device is taken from blueDeviceDialog. That
		// field is set by the Bluetooth device dialog, the restored mode, the scan or the NFC path;
		// with no holder or no device in it (the dialog closed without a choice) nothing is taken.
		if (RTApplication.mode == 17 && !isBtScan && blueDeviceDialog != null && blueDeviceDialog.getCurrentbluedevice() != null) {
			mBluetoothDevice =
					RTApplication.Device = blueDeviceDialog.getCurrentbluedevice();
			RTApplication.DeviceName=mBluetoothDevice.getName();
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (RTApplication.mode == 19) {
							// Sets the interrupt flag of the thread running this click callback,
							// then stops the WifiCheckStatus singleton before the Wi-Fi driver is
							// stopped.
							Thread.currentThread().interrupt();
							LogUtils.d(TAG, "停止了wificheckstatus");
							WifiCheckStatus.getInstance().stop();
						}
						disconnect();
						RTApplication.state_change = false;
					}
				});
		builder.setNegativeButton(R.string.quxiao,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * One CustomProcessDialog is reused for every connect attempt. An exception thrown by show()
	 * is printed and swallowed, so the connect call that follows still runs.
	 */
	private void showProgressDialog()
	{
	    if(mDialog==null)
        {
            mDialog = new CustomProcessDialog();
        }
		try {
			mDialog.show(getActivity().getFragmentManager(),null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * test打印页事件
	 */
	private class PrintTest implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {

			// The plain test button prints the driver's self-test page; the other four ids choose
			// a command set for printTestOK(). The initial CMD_ESC value is overwritten in every
			// branch that uses it.
			EnumCmdtype enumCmdtype = EnumCmdtype.CMD_ESC;

			switch (arg0.getId()) {
				case R.id.print_test:
					printSelfTestPage();
					break;

				case R.id.print_test_ESC:
					enumCmdtype = EnumCmdtype.CMD_ESC;
					printTestOK(enumCmdtype);
					break;
				case R.id.print_test_TSC:
					enumCmdtype = EnumCmdtype.CMD_TSC;
					printTestOK(enumCmdtype);
					break;
				case R.id.print_test_CPCL:
					enumCmdtype = EnumCmdtype.CMD_CPCL;
					printTestOK(enumCmdtype);
					break;
				case R.id.print_test_ZPL:
					enumCmdtype = EnumCmdtype.CMD_ZPL;
					printTestOK(enumCmdtype);
					break;
			}

		}
	}

	/**
	 * 根据不同打印指令集打印对应Demo
	 *
	 * @param cmdtype
	 */
	private void printTestOK(EnumCmdtype cmdtype) {
		// Nothing prints unless conn_State shows connected. The command object comes from PubFun
		// for the current mode, and each builder below sends its job on a new thread of its own.
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			ToastUtil.show(context, R.string.startprint);
			final BasePrintCmd basePrintCmd = PubFun
					.GetHsBasePrintCmd(RTApplication.mode);

			switch (cmdtype) {
				case CMD_ESC:
					ESC_Print(basePrintCmd);
					break;
				case CMD_TSC:
					TSC_Print(basePrintCmd);
					break;
				case CMD_CPCL:
					CPCL_Print(basePrintCmd);
					break;
				case CMD_ZPL:
					ZPL_Print(basePrintCmd);
					break;
				default:
					break;
			}
		} else {
			ToastUtil.show(context, R.string.pleconnectprinter);
		}

	}

	/**
	 * 打印ESC测试页
	 */
	private void ESC_Print(final BasePrintCmd hsPrint) {

		// Sends, in order: begin, default settings, the text "Print OK" and six line feeds, all
		// from the worker thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				hsPrint.Begin();
				hsPrint.SetDefaultSetting();
				hsPrint.WriteCmd("Print OK");
				hsPrint.LFCR();
				hsPrint.LFCR();
				hsPrint.LFCR();
				hsPrint.LFCR();
				hsPrint.LFCR();
				hsPrint.LFCR();
			}
		});
		thread.start();

	}

	/**
	 * 打印TSC测试页
	 */
	private void TSC_Print(final BasePrintCmd labelPrint) {

		// Label sequence: PubFun's label initialisation, the text at position 20,20, then one
		// print command with both arguments "1".
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				PubFun.Tsc_InitLabelPrint(labelPrint);
				labelPrint.PrintText("20", "20", "3", "0", "1", "1", "Print OK");
				labelPrint.SetPRINT("1", "1");
			}
		});
		thread.start();

	}

	/**
	 * 打印CPCL测试页
	 */
	private void CPCL_Print(final BasePrintCmd labelPrint) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Label height and width are stored as strings and multiplied by 8, e.g. "40"
				// becomes "320". A value that is not a decimal integer throws
				// NumberFormatException inside this worker thread, and nothing is sent.
				String height = String.valueOf(Integer
						.valueOf(RTApplication.labelHeight) * 8);
				String width = String.valueOf(Integer
						.valueOf(RTApplication.labelWidth) * 8);
				labelPrint.Cpcl_Begin(height, RTApplication.labelCopies);
				labelPrint.Cpcl_SetPageWeight(width);
				labelPrint.Cpcl_TONE("0");
				labelPrint.Cpcl_PrintText("3", "0", "20", "20", "Print OK");
				labelPrint.Cpcl_endPro();
			}
		});
		thread.start();

	}

	/**
	 * 打印ZPL测试页
	 *
	 * @param labelPrint
	 */
	private void ZPL_Print(final BasePrintCmd labelPrint) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Unlike the other builders, ZPL collects the whole label as one string and writes
				// it in a single call; getBytes() encodes it with the platform default charset.
				StringBuffer tBuffer = new StringBuffer();
				tBuffer.append(PubFun.Zpl_InitLabelPrint(labelPrint));
				tBuffer.append(labelPrint.zpl_printText("10", "10", "3", "N",
						"1", "1", "Print OK"));
				tBuffer.append(labelPrint.zpl_printCopies(
						RTApplication.labelCopies));
				tBuffer.append(labelPrint.zpl_end());
				labelPrint.WriteCmd(tBuffer.toString().getBytes());
			}
		});
		thread.start();
	}

	/**
	 * 连接打印机
	 *
	 * @param autoConnect
	 *            是否自动连接
	 */
	private void connect(boolean autoConnect) {
		// Every branch shows the progress dialog before starting; update() dismisses it when
		// ConnResultObservable reports. A mode outside 17–20 does nothing. autoConnect only
		// matters for USB.
		switch (RTApplication.mode) {
			case 17: // 蓝牙
				showProgressDialog();
				LogUtils.d(TAG,"连接蓝牙");
				connectBluetooth();
				break;

			case 18: // USB
				// The device comes from RTApplication.cudevice, set by the USB picker or by a
				// previous scan in connectUsb().
				mUsbDevice = RTApplication.cudevice;
				if (mUsbManager == null) {
					mUsbManager = (UsbManager) context
							.getSystemService(Context.USB_SERVICE);
				}
				showProgressDialog();
				Intent intent = new Intent(
						context.getApplicationInfo().packageName);
				// The permission result is broadcast with an action equal to the package name.
				// FLAG_IMMUTABLE is set, which newer Android versions require when creating
				// PendingIntents.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				connectUsb(mUsbDevice, pendingIntent, autoConnect);
				break;

			case 19: // WIFI
				showProgressDialog();
				connectWifi(select_device.getText().toString().split(":"));
				break;

			case 20: // 串口
				showProgressDialog();
				// connect
				HsComPrintDriver.getInstance().connect();
				// Checking the toggle fires its listener, which powers the printer on through
				// printerPowerUtil.
				tb_power.setChecked(true);
				break;
		}
	}

	/**
	 * 连接蓝牙
	 */
	private void connectBluetooth() {
		// Records the device and its name in RTApplication before connecting, so later screens see
		// the target even while the connection is pending. Called from connect(), onActivityResult
		// and the ACL disconnect receiver.
		HsBluetoothPrintDriver hsBluetoothPrintDriver = HsBluetoothPrintDriver
				.getInstance();
		RTApplication.Device = mBluetoothDevice;
		RTApplication.DeviceName = mBluetoothDevice.getName();
		hsBluetoothPrintDriver.connect(mBluetoothDevice);
	}

	/**
	 * 连接USB
	 *
	 * @param usbDevice
	 *            连接USB设备
	 * @param pendingIntent
	 *            权限请求响应事件
	 * @param autoConnect
	 *            是否自动连接
	 */
	private void connectUsb(UsbDevice usbDevice, PendingIntent pendingIntent,
							boolean autoConnect) {

		// With autoConnect false, the given device is tried first if permission is already
		// granted; otherwise permission is requested and the method falls through. With
		// autoConnect true that step is skipped. Whenever no connection succeeded, every attached
		// device is tried in turn: each is recorded as cudevice with a label such as the
		// print_device string followed by its id 1003, permission is requested where missing, and
		// the loop stops at the first successful connect. An empty device list leaves everything
		// unchanged.
		boolean success = false;

		if (!autoConnect) {
			if (mUsbManager.hasPermission(usbDevice)) {
				HsUsbPrintDriver printUtil = HsUsbPrintDriver.getInstance();
				success = printUtil.connect(usbDevice, context, pendingIntent);
			} else {
				mUsbManager.requestPermission(usbDevice, pendingIntent);
			}
		}
		// 重新查找USB设备并连接
		if (!success) {

			HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
			Iterator<UsbDevice> iterator = usbDevices.values().iterator();
			// 依次尝试连接已插入的设备
			if (usbDevices.size() > 0) {
				while (iterator.hasNext()) {
					UsbDevice mUsb = iterator.next();

					// 记录USB
					RTApplication.cudevice = mUsb;
					RTApplication.usbname = context
							.getString(R.string.print_device)
							+ mUsb.getDeviceId();
					select_device.setText(RTApplication.usbname);
					if (mUsbManager.hasPermission(mUsb)) {
						success = HsUsbPrintDriver.getInstance().connect(mUsb,
								context, pendingIntent);
						if (success) {
							break;
						}
					} else {
						mUsbManager.requestPermission(mUsb, pendingIntent);
					}

				}

			}

		}

	}

	/**
	 * 连接wifi
	 *
	 * @param ipaddress
	 *            wifi IP:PORT设备
	 */
	private void connectWifi(String[] ipaddress) {
		// The address array and mConnHandler are handed to the application object, which performs
		// the Wi-Fi connect.
		RTApplication.getInstance().connectWifi(ipaddress, mConnHandler);
	}

	/**
	 * 打印自检页
	 */
	private void printSelfTestPage() {
		// Only when connected. Wi-Fi self-test is queued on the application's single-thread
		// executor; the other modes call their driver on the calling thread.
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			ToastUtil.show(context, R.string.startprint);
			switch (RTApplication.mode) {

				case 17:
					HsBluetoothPrintDriver.getInstance().SelftestPrint();
					break;

				case 18:
					HsUsbPrintDriver.getInstance().SelftestPrint();
					break;
				case 19:
					RTApplication.getInstance().getSingleThreadExecutor()
							.submit(new Runnable() {

								@Override
								public void run() {
									HsWifiPrintDriver.getInstance()
											.SelftestPrint();
								}
							});
					break;

				case 20:
					HsComPrintDriver.getInstance().SelftestPrint();
					break;
			}
		} else {
			ToastUtil.show(context, R.string.pleconnectprinter);
		}

	}

	/**
	 * 重置图标
	 */
	public void reset() {
		// Clears all port icons and flags and drops the scan marker. SelectPort calls this first,
		// so after the switch exactly the chosen (or still-connected) port is marked.
		bluetooth.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		usb.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		wifi.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		com_port.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		bluetoothSelected = 0;
		usbSelected = 0;
		wifiSelected = 0;
		comSelected = 0;

		isBtScan=false;
	}

	/**
	 * 清零选项事件
	 */
	public void resetprinter() {
		// Only icons are cleared; the stored printertype is left until SelectPrinterType writes
		// the new value.
		type58.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		type80.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		type104.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
	}

	/**
	 * 更新状态
	 */
	@Override
	public void update(Observable observable, Object data) {
		// A ConnResultObservable notification always dismisses the progress dialog. Because the
		// final else pairs with the ConnStateObservable test, a ConnResult carrying success also
		// falls into it and refreshes the labels and device name. ConnState notifications set
		// connected labels on success and disconnected labels on UNCONNECTED or FLAG_FAIL_CONNECT.
		Log.i(TAG, "update: " + data.toString());
		if (observable == ConnResultObservable.getInstance()) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (RTApplication.uristatus == 1) {
				if (data.toString().equals("34")) {
				}
			}
		}
		if (observable == ConnStateObservable.getInstance()) {
			if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
				connect_state.setText(R.string.connected);
				connect_device.setText(R.string.break_off);
				connect_state.setTextColor(Color.BLUE);
			} else if (data.equals(Contants.UNCONNECTED)
					|| data.equals(Contants.FLAG_FAIL_CONNECT)) {
				connect_state.setText(R.string.unconnected);
				connect_device.setText(R.string.connect);
				// getResources() requires the fragment to be attached, so the button colour is
				// only changed while isAdded() holds.
				if(isAdded()) {
					connect_device.setTextColor(getResources().getColor(R.color.main));
				}
				connect_state.setTextColor(Color.RED);

			}
		}
		else {
			if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {

				connect_state.setText(R.string.connected);
				connect_device.setText(R.string.break_off);
				connect_state.setTextColor(Color.BLUE);
				setDeviceName();
			}
		}

	}

	/**
	 * 断开连接
	 */
	private void disconnect() {

		// Serial mode also unchecks the power toggle, whose listener turns printer power off. A
		// mode outside 17–20 does nothing.
		switch (RTApplication.mode) {
			case 17:
				HsBluetoothPrintDriver.getInstance().stop();
				LogUtils.d(TAG,"HsBluetoothPrintDriver.getInstance().stop()");
				break;

			case 18:
				HsUsbPrintDriver.getInstance().stop();
				break;

			case 19:
				HsWifiPrintDriver.getInstance().stop();
				break;

			case 20:
				HsComPrintDriver.getInstance().disConnect();
				tb_power.setChecked(false);
				break;
		}
	}

	/**
	 * 选择串口连接
	 */
	private void selComPort() {
		// 已连接时，需要先断开蓝牙或者wifi
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			// While connected over Bluetooth or Wi-Fi, the current port's icon and label are
			// restored with a toast and the method returns without switching; otherwise mode
			// becomes 20 and only the serial icon stays selected.
			if (RTApplication.mode == 17) {
				ToastUtil.show(context, R.string.please_disconnect);
				bluetooth.setImageBitmap(ImageLoader.load(context,
						R.drawable.round_selected));
				bluetoothSelected = 1;
				select_device.setText(RTApplication.DeviceName);
			}// select bluetooth
			if (RTApplication.mode == 19) {
				ToastUtil.show(context, R.string.please_disconnect);
				wifi.setImageBitmap(ImageLoader.load(context,
						R.drawable.round_selected));
				wifiSelected = 1;

				if (RTApplication.wifiip.equals("")) {
					select_device.setText(R.string.xzwifi);
				} else {
					select_device.setText(RTApplication.wifiip + ":"
							+ RTApplication.wifiport);
				}
			}// select wifi
			return;
		}

		com_port.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_selected));

		select_device.setText(R.string.connect_com);
		RTApplication.mode = 20;
		wifiSelected = 0;
		bluetoothSelected = 0;
		usbSelected = 0;
		comSelected = 1;
		bluetooth.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		usb.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		wifi.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_unselected));
		com_port.setImageBitmap(ImageLoader.load(context,
				R.drawable.round_selected));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫码返回蓝牙地址后直接连接
		if (requestCode == REQUEST_BT_MAC && data != null) {
			// An empty or missing "mac" extra is ignored. getRemoteDevice() throws
			// IllegalArgumentException for a malformed address. The connection starts through
			// connectBluetooth() directly, so no progress dialog is shown on this path.
			String mac = data.getStringExtra("mac");
			if (!TextUtils.isEmpty(mac)) {
				Log.i(TAG, "onActivityResult: mac=" + mac);
				// isBtScan marks the device as coming from a QR scan. showAlertDialog then keeps
				// it instead of reading the list dialog's selection. reset() clears the flag. The
				// device is held as the NFC path holds it, so a later connect tap finds it.
				isBtScan = true;
				mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
				blueDeviceDialog = new BlueDeviceDialog(getActivity(), select_device);
				blueDeviceDialog.setCurrentbluedevice(mBluetoothDevice);
				connectBluetooth();
			}
		}
	}

	/**
	 * 处理重连及NFC连接消息
	 */
	@SuppressLint("HandlerLeak")
	public class ConnFragmentHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached; returning early keeps the view
			// and resource calls below from running then.
			if (ConnectFragmentSec.this.isAdded() == false) {
				return;
			}

			super.handleMessage(msg);

			Bundle data = msg.getData();
			if (data != null) {
				// The Bundle's "flag" selects the action: "USB-Reconnect", "WIFI-Reconnect" or
				// "NFC-Connection". USB reconnect only applies in mode 18: the driver is
				// disconnected, then connect(true) skips the stored device and scans all attached
				// USB devices.
				if (data.getString("flag").equals("USB-Reconnect")) {
					if (RTApplication.mode == 18) {
						HsUsbPrintDriver.getInstance().disconnect();
						connect(true);
					}
				} else if (data.getString("flag").equals("WIFI-Reconnect")) {
					if (RTApplication.mode == 19) {
						LogUtils.d(TAG, "重新连接wifi");
						try {
							// Waits 500 ms on the handler's thread before reconnecting, with
							// toasts suppressed, to the stored address; e.g. wifiport 9100 is
							// passed as "9100". In any other mode the WifiCheckStatus singleton is
							// stopped instead.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						RTApplication.getInstance().setShowToast(false); // wifi断开时不弹框
						connectWifi(new String[] { RTApplication.wifiip,
								RTApplication.wifiport+"" });
					} else {
						LogUtils.d(TAG, "WifiCheckStatus.getInstance().Stop();");
						WifiCheckStatus.getInstance().stop();
					}
				} else if (data.getString("flag").equals("NFC-Connection")) {

					String sValue = data.getString("value");
					LogUtils.d(TAG,"sValue="+sValue);

					if(sValue.startsWith("type=IP")) {
						final String ip = sValue.substring(sValue.indexOf("value=") +6);
						LogUtils.d(TAG,"IP="+ip);
						RTApplication.wifiip = ip.substring(0, ip.indexOf(":"));
						RTApplication.wifiport = Integer.valueOf(ip.substring(ip.indexOf(":") +1));
						LogUtils.d(TAG, "wifi");
						// After 500 ms the Wi-Fi port is clicked (SelectPort sets mode 19 and the
						// "ip:port" label when not connected) and then the connect button, so the
						// connection goes through the normal Connect_Mode checks.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								select_device.setText(ip);
								wifi.callOnClick();
								connect_device.callOnClick();
							}
						}, 500);
					}
					else if(sValue.startsWith("type=Bluetooth")) {
						LogUtils.d(TAG,"type=Bluetooth");
						// Mode is forced to Bluetooth first. With no adapter a toast is shown;
						// with Bluetooth off the enable screen opens after 500 ms and the handler
						// stops, so the connection does not resume on its own.
						RTApplication.mode = 17;
						{
							// 打开蓝牙连接:
							mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

							// 设备不支持蓝牙
							if (mBluetoothAdapter == null) {
								ToastUtil.show(context, R.string.device_does_not_support_bluetooth);
								return;
							}

							// 蓝牙未打开
							if (!mBluetoothAdapter.isEnabled()) {
								LogUtils.d(TAG,"蓝牙未打开");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
										startActivity(enableBtIntent);
									}
								}, 500);
							return;
							}
							LogUtils.d(TAG,"mBluetoothAdapter.isEnabled()");
							String addr = sValue.substring(sValue.indexOf("value=")+6);
							LogUtils.d(TAG,"Bluetooth-addr="+addr);
							if(null == mBluetoothAdapter){
								mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							}
							if(mBluetoothAdapter.isDiscovering())
							{
								mBluetoothAdapter.cancelDiscovery();
							}
							// Discovery is cancelled before connecting. The device is stored both
							// here and in RTApplication, since the delayed block and
							// connectBluetooth() read it.
							mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(addr);
							RTApplication.Device = mBluetoothDevice;
							RTApplication.DeviceName=mBluetoothDevice.getName();
							LogUtils.d(TAG,"mBluetoothDevice.getName()="+mBluetoothDevice.getName());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									bluetooth.callOnClick();
									// Order matters: bluetooth.callOnClick() runs SelectPort,
									// which resets isBtScan and writes the "choose Bluetooth" hint
									// into the label. The device name must be written after it,
									// because Connect_Mode refuses to connect while the label
									// still shows that hint.
									select_device.setText(RTApplication.DeviceName);
									// Connect_Mode reads the target from
									// blueDeviceDialog.getCurrentbluedevice(), so a dialog object
									// holding the NFC device is created here before the connect
									// click.
									blueDeviceDialog = new BlueDeviceDialog(getActivity(), select_device);
									blueDeviceDialog.setCurrentbluedevice(mBluetoothDevice);

									connect_device.callOnClick();
								}
							}, 1000);
						}

					}
				}
			}
		}

	}

	/**
	 * 选择打印机类型
	 */
	private class SelectPrinterType implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clears the three icons, then marks the chosen width, updates
			// RTApplication.printertype and persists it under "printertype" (0 = 58 mm, 1 = 80 mm,
			// 2 = 104 mm). apply() writes the preference asynchronously.
			resetprinter();
			switch (v.getId()) {
				case R.id.fragment_connect_linear_type58:
				case R.id.type58:
					type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
					RTApplication.sp.edit().putInt("printertype", 0).apply();
					RTApplication.printertype = 0;
					break;
				case R.id.fragment_connect_linear_type80:
				case R.id.type80:
					type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
					RTApplication.printertype = 1;
					RTApplication.sp.edit().putInt("printertype", 1).apply();
					break;
				case R.id.fragment_connect_linear_type104:
				case R.id.type104:
					type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
					RTApplication.printertype = 2;
					RTApplication.sp.edit().putInt("printertype", 2).apply();
					break;
			}
		}
	}

	/**
	 * 选择连接方式
	 */
	private class SelectPort implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When not connected, the chosen port is selected, its hint is put in the label, the
			// power toggle is shown only for serial, and mode is updated. When connected, mode is
			// kept: the current port's icon is reselected, its label restored and a toast asks to
			// disconnect first.
			reset();
			switch (v.getId()) {
				case R.id.fragment_connect_linear_bluetooth:
				case R.id.bluetooth:
					if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
						bluetooth.setImageBitmap(ImageLoader.load(context,
								R.drawable.round_selected));
						bluetoothSelected = 1;
						select_device.setText(R.string.xzbluetooth);

						tb_power.setVisibility(View.GONE);
						RTApplication.mode = 17;

					} else// 已连接时保持当前连接方式
					{
						// ---------------------------------------------------------------------
						// 正在连接wifi时，执行切换操作
						if (RTApplication.mode == 19) {
							// An empty wifiip shows the "choose Wi-Fi" hint; otherwise the label
							// shows "ip:port".
							ToastUtil.show(context, R.string.please_disconnect);
							wifi.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							wifiSelected = 1;
							if (RTApplication.wifiip.equals("")) {
								select_device.setText(R.string.xzwifi);
							} else {
								select_device.setText(RTApplication.wifiip + ":" + RTApplication.wifiport);
							}
						}
						// ---------------------------------------------------------------------
						// 正在连接USB时，执行切换操作
						else if (RTApplication.mode == 18) {
							ToastUtil.show(context, R.string.bachuUSB);
							usb.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							usbSelected = 1;

							// An empty usbname means no USB device has been recorded yet, so the
							// hint is shown instead.
							if (RTApplication.usbname.equals("")) {
								select_device.setText(R.string.xzusb);
							} else {
								select_device.setText(RTApplication.usbname);
							}
						}
						//正在连接 COM 时，执行切换操作
						if (RTApplication.mode == 20) {
							ToastUtil.show(context, getString(R.string.disconnect_com_first));
							com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
							comSelected = 1;
							if("".equals(RTApplication.comname)){
								select_device.setText(R.string.connect_com);
							}else{
								// With a non-empty comname the label shows the fixed text "COM";
								// the stored name itself is not displayed.
								select_device.setText("COM");
							}
						}
						// 正在连接蓝牙时，保持蓝牙选中
						if (RTApplication.mode == 17) {
							bluetooth.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							bluetoothSelected = 1;
							select_device.setText(RTApplication.DeviceName);
						}
					}
					break;
				case R.id.fragment_connect_linear_usb:
				case R.id.usb:
					if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
						usb.setImageBitmap(ImageLoader.load(context,
								R.drawable.round_selected));
						usbSelected = 1;
						select_device.setText(R.string.xzusb);
						tb_power.setVisibility(View.GONE);
						RTApplication.mode = 18;
					} else {
						// ---------------------------------------------------------------------
						// 正在连接蓝牙时，执行切换操作
						if (RTApplication.mode == 17) {
							ToastUtil.show(context, R.string.please_disconnect);
							bluetooth.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							bluetoothSelected = 1;
							select_device.setText(RTApplication.DeviceName);
						}
						// ---------------------------------------------------------------------
						// 正在连接wifi时，执行切换操作
						if (RTApplication.mode == 19) {
							ToastUtil.show(context, R.string.please_disconnect);
							wifi.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							wifiSelected = 1;

							if (RTApplication.wifiip.equals("")) {
								select_device.setText(R.string.xzwifi);
							} else {
								select_device.setText(RTApplication.wifiip + ":"
										+ RTApplication.wifiport);
							}
						}
						//正在连接 COM 时，执行切换操作
						if (RTApplication.mode == 20) {
							ToastUtil.show(context, getString(R.string.disconnect_com_first));
							com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
							comSelected = 1;
							if("".equals(RTApplication.comname)){
								select_device.setText(R.string.connect_com);
							}else{
								select_device.setText("COM");
							}
						}
					}
					break;
				case R.id.fragment_connect_linear_wifi:
				case R.id.wifi:
					if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
						tb_power.setVisibility(View.GONE);
						RTApplication.mode = 19;
						wifi.setImageBitmap(ImageLoader.load(context,
								R.drawable.round_selected));
						wifiSelected = 1;

						if (RTApplication.wifiip == null
								|| RTApplication.wifiip.equals("0.0.0.0")) {
							select_device.setText(R.string.xzwifi);
						} else {
							select_device.setText(RTApplication.wifiip + ":"
									+ RTApplication.wifiport);
						}

						wifiDeviceAdapter = new WifiDeviceAdapter(
								getActivity(), select_device, connect_state);
						// A new adapter replaces any earlier one. When WifiOpen() reports false, a
						// dialog offers to enable Wi-Fi and open the system network picker with
						// its button bar shown.
						if (!wifiDeviceAdapter.WifiOpen()) {
							CustomDialog.Builder builder = new CustomDialog.Builder(
									getActivity());
							builder.setTitle(R.string.app_name);
							builder.setMessage(R.string.questionconnect);
							builder.setPositiveButton(R.string.confirm,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											WifiManager wifiManager = (WifiManager) context
													.getSystemService(Context.WIFI_SERVICE);
											wifiManager.setWifiEnabled(true);
											Intent wifiConfigurationIntent = new Intent();
											wifiConfigurationIntent
													.setAction("android.net.wifi.PICK_WIFI_NETWORK");
											wifiConfigurationIntent.putExtra(
													"extra_prefs_show_button_bar",
													true);
											wifiConfigurationIntent
													.putExtra(
															"wifi_enable_next_on_connect",
															true);
											startActivity(wifiConfigurationIntent);
										}
									});
							builder.setNegativeButton(R.string.cancel,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					} else {
						// ---------------------------------------------------------------------
						// 正在连接蓝牙时，执行切换操作
						if (RTApplication.mode == 17) {
							ToastUtil.show(context, R.string.please_disconnect);
							bluetooth.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							bluetoothSelected = 1;
							select_device.setText(RTApplication.DeviceName);
						}
						// ---------------------------------------------------------------------
						// 正在连接USB时，执行切换操作
						else if (RTApplication.mode == 18) {
							ToastUtil.show(context, R.string.bachuUSB);
							usb.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							usbSelected = 1;

							if (RTApplication.usbname.equals("")) {
								select_device.setText(R.string.xzusb);
							} else {
								select_device.setText(RTApplication.usbname);
							}
						}
						// 正在连接wifi时，保持wifi选中
						if (RTApplication.mode == 19) {
							wifi.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							wifiSelected = 1;
							if (RTApplication.wifiip.equals("")) {
								select_device.setText(R.string.xzwifi);
							} else {
								select_device.setText(RTApplication.wifiip + ":"
										+ RTApplication.wifiport);
							}
						}
						//正在连接 COM 时，执行切换操作
						if (RTApplication.mode == 20) {
							ToastUtil.show(context, getString(R.string.disconnect_com_first));
							com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
							comSelected = 1;
							if("".equals(RTApplication.comname)){
								select_device.setText(R.string.connect_com);
							}else{
								select_device.setText("COM");
							}
						}
					}
					break;
				case R.id.fragment_connect_linear_com:
				case R.id.com:
					// Serial is the only port that shows the power toggle; connecting over serial
					// then checks it and disconnecting unchecks it.
					if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
						com_port.setImageBitmap(ImageLoader.load(context,
								R.drawable.round_selected));
						comSelected = 1;
						select_device.setText(R.string.connect_com);
						tb_power.setVisibility(View.VISIBLE);
						RTApplication.mode = 20;
					} else {
						// ---------------------------------------------------------------------
						// 正在连接蓝牙时，执行切换操作
						if (RTApplication.mode == 17) {
							ToastUtil.show(context, R.string.please_disconnect);
							bluetooth.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							bluetoothSelected = 1;
							select_device.setText(RTApplication.DeviceName);
						}
						// ---------------------------------------------------------------------
						// 正在连接wifi时，执行切换操作
						if (RTApplication.mode == 19) {
							ToastUtil.show(context, R.string.please_disconnect);
							wifi.setImageBitmap(ImageLoader.load(context,
									R.drawable.round_selected));
							wifiSelected = 1;

							if (RTApplication.wifiip.equals("")) {
								select_device.setText(R.string.xzwifi);
							} else {
								select_device.setText(RTApplication.wifiip + ":"
										+ RTApplication.wifiport);
							}
						}
						//正在连接 COM 时，执行切换操作
						if (RTApplication.mode == 20) {
							ToastUtil.show(context, getString(R.string.disconnect_com_first));
							com_port.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
							comSelected = 1;
							if("".equals(RTApplication.comname)){
								select_device.setText(R.string.connect_com);
							}else{
								select_device.setText("COM");
							}
						}
					}

					break;

			}
		}
	}

	private class ConnectWifiConfigure implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Enables Wi-Fi if it is off, then opens the system network picker with the same
			// extras as the dialog in SelectPort.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			Intent wifiConfigurationIntent = new Intent();
			wifiConfigurationIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			wifiConfigurationIntent.putExtra("extra_prefs_show_button_bar", true);

			wifiConfigurationIntent.putExtra("wifi_enable_next_on_connect", true);
			startActivity(wifiConfigurationIntent);
		}

	}

	/**
	 * USB电源适配器插拔事件
	 */
	@SuppressLint("NewApi")
	public class USBBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Attach only shows a toast. Detach checks neither mode nor which device left: it sets
			// both state labels to disconnected, reports FLAG_FAIL_CONNECT to the application and
			// disconnects the USB driver.
			String action = intent.getAction();
			if (action.equals(ACTION_USB_STATE)) {
				boolean connected = intent.getExtras()
						.getBoolean("connected");
			} else if (action.equals(ACTION_USB_DEVICE_ATTACHED)) {
				Toast.makeText(getActivity(), R.string.usbinsert,
						Toast.LENGTH_SHORT).show();
			} else if (action.equals(ACTION_USB_DEVICE_DETACHED)) {
				Toast.makeText(getActivity(), R.string.usbbachu,
						Toast.LENGTH_SHORT).show();

				ColorStateList reds_unconnet_color = RTApplication.context.getResources()
						.getColorStateList(R.color.main);
				connect_state.setText(R.string.unconnected);
				connect_device.setText(R.string.connect);
				// getColorStateList() can return null, in which case the connect button keeps its
				// current colour.
				if (reds_unconnet_color != null) {
					connect_device.setTextColor(reds_unconnet_color);
				}
				connect_state.setTextColor(Color.RED);
				RTApplication.prconnstate.setText(R.string.unconnected);
				RTApplication.prconnstate.setTextColor(Color.RED);
				RTApplication.setConnState(Contants.FLAG_FAIL_CONNECT);
				HsUsbPrintDriver.getInstance().disconnect();
				ToastUtil.show(getActivity(), R.string.Connect_disconnect);
			}
		}
	}

	/**
	 * 蓝牙断开时真正断开连接
	 */
	private class MyBluetoothDeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACL_DISCONNECTED while connected matters: the Bluetooth driver is stopped and a
			// toast shown. In Bluetooth mode with a stored RTApplication.Device, the receiver
			// waits 2000 ms and reconnects through connectBluetooth(), which uses the fragment's
			// mBluetoothDevice, so that must be set.
			final String action = intent.getAction();
			LogUtils.d(TAG, "action = " + action);
			final BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if ((BluetoothDevice.ACTION_ACL_DISCONNECTED).equals(action)) {
				if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
					HsBluetoothPrintDriver.getInstance().stop();
					ToastUtil.show(getActivity(), R.string.Connect_disconnect);
					if (RTApplication.Device != null && RTApplication.mode == 17) {

						// 等待后重新连接
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						connectBluetooth();
					}
				}
			}

		}

	}

	/**
	 * 蓝牙点击事件
	 */
	private class BlueteethOpen implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			// Each branch records the mode and context for the chosen port. The Bluetooth branch
			// opens a new picker, replacing any held device including a scanned one; with
			// Bluetooth off it opens the enable screen with request code 1, which onActivityResult
			// ignores. Serial has no picker and only shows a toast.
			if (bluetoothSelected == 1) {
				RTApplication.mode = 17;
				RTApplication.context = context;

				// 打开蓝牙连接:
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				// 未检测到蓝牙设备
				if (mBluetoothAdapter == null) {
					ToastUtil.show(context, R.string.device_does_not_support_bluetooth);
					return;
				}

				// 蓝牙未打开
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				} else if (mBluetoothAdapter.isEnabled()) {
					blueDeviceDialog = new BlueDeviceDialog(getActivity(), select_device);
					blueDeviceDialog.show();
				}

			} else if (wifiSelected == 1) {
				RTApplication.mode = 19;
				RTApplication.context = context;
				wifiDeviceAdapter = new WifiDeviceAdapter(getActivity(),
						select_device, connect_state);
				wifiDeviceAdapter.popup();

			} else if (usbSelected == 1) {
				RTApplication.mode = 18;
				RTApplication.context = context;
				UsbDeviceDialog usbDeviceDialog = new UsbDeviceDialog(select_device,
						getActivity());
				usbDeviceDialog.show();
			} else if (comSelected == 1) {
				RTApplication.mode = 20;
				RTApplication.context = context;
				ToastUtil.show(getActivity(), R.string.connect_com);
			}

		}

	}

	/**
	 * 连接连接按钮事件
	 */
	private class Connect_Mode implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets the application's Wi-Fi click, toast and connected flags before acting; the
			// Wi-Fi branch turns the click flag back on. While connected, every branch takes the
			// disconnect path; otherwise each validates its selection before calling
			// connect(false).
			RTApplication.getInstance().setWifiBtnOnClick(false);
			RTApplication.getInstance().setShowToast(true);
			RTApplication.getInstance().setWifiConnected(false);
			RTApplication.context = context;

			LogUtils.d(TAG, "RTApplication.mode=" + RTApplication.mode);
			LogUtils.d(TAG, "RTApplication.conn_State =" + RTApplication.conn_State);

			switch (RTApplication.mode) {
				case 17:
					// A label still showing the "choose Bluetooth" hint means no device was
					// picked, and nothing is connected.
					String BluetoothName = select_device.getText().toString();
					if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
						try {
							showAlertDialog();
						} catch (Exception e) {

						}

					} else {
						if (BluetoothName
								.equals(ConnectFragmentSec.this.getResources().getString(R.string.xzbluetooth))) {
							ToastUtil.show(context, R.string.pxzbluetooth);
							return;
						}
						if (mBluetoothAdapter == null) {
							mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						}

						// blueDeviceDialog must already exist, from the device dialog, the restored
						// mode, the scan or the NFC path, before this line runs.
						mBluetoothDevice = blueDeviceDialog.getCurrentbluedevice();

						// The picker can exist without a selection; then only a toast is shown.
						if (mBluetoothDevice == null) {
							ToastUtil.show(context, R.string.pxzbluetooth);
						} else {
							RTApplication.Device = mBluetoothDevice;
							RTApplication.DeviceName=mBluetoothDevice.getName();
							connect(false);
						}

					}
					break;
				case 18:
					String usbname = select_device.getText().toString();
					// While connected, USB disconnects at once without the confirmation dialog and
					// asks the user to unplug the cable.
					if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
						try {
							HsUsbPrintDriver.getInstance().disconnect();
							ToastUtil.show(context, R.string.pushusb);
						} catch (Exception e) {

						}

					} else {
						if (usbname
								.equals(ConnectFragmentSec.this.getResources().getString(R.string.xzusb))) {
							ToastUtil.show(context, R.string.pxxzusb);
							return;
						}
						connect(false);
					}
					break;
				case 19:
					RTApplication.getInstance().setWifiBtnOnClick(true);
					if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
						showAlertDialog();
					} else {
						int WifiState = wifiDeviceAdapter.WifiCheckState();
						if (!wifiDeviceAdapter.WifiOpen()) {
							ToastUtil.show(context, R.string.wificonfigue);
						} else {
							if (WifiState != WifiManager.WIFI_STATE_ENABLED) {
								ToastUtil.show(context, R.string.wifiprinter);
							} else {
								if (RTApplication.wifiip.equals("0.0.0.0")) {
									ToastUtil.show(context, R.string.trueIP);
									return;
								}
								RTApplication.numbers = 1;
								connect(false);

							}
						}
					}

					break;

				case 20:

					// Serial disconnects without a dialog and unchecks the power toggle, which
					// powers the printer off; otherwise connect(false) connects and powers it on.
					if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
						try {
							HsComPrintDriver.getInstance().disConnect();
							tb_power.setChecked(false);
						} catch (Exception e) {

						}
					} else {
						connect(false);//连接调用
					}

					break;
			}
		}
	}

	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// RSSI_CHANGED broadcasts are ignored. STATE_CHANGE reads the "networkInfo" extra and
			// toasts on disconnect or on connect, with the SSID. WIFI_STATE_CHANGED reads the
			// Wi-Fi state, defaulting to WIFI_STATE_DISABLED when the extra is missing.
			if (!intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {
				if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
					ToastUtil.show(context, "网络状态改变");
					NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
					if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
						ToastUtil.show(context, "wifi网络连接断开");
					} else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
						WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						ToastUtil.show(context, "连接到网络 "
								+ wifiManager.getConnectionInfo().getSSID());
					}
				} else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
					if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
						ToastUtil.show(context, "系统关闭wifi");
					} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
						ToastUtil.show(context, "系统关闭wifi");
					}
				}
			}
		}
	}
}
