/*
 * Runs the printer connection screen: the user picks a port (Bluetooth, USB or Wi-Fi) and a paper
 * width, connects or disconnects, and prints a self-test page. Most state lives in static
 * RTApplication fields (mode, conn_State, Device, DeviceName, cudevice, wifiip, wifiport,
 * printertype). init reads them to restore the screen, and the click listeners write them back.
 * connect() sends work to the singleton driver for the current mode. Results come back later
 * through ConnStateObservable and ConnResultObservable into update(). Reconnect and NFC requests
 * arrive as ConnFragmentHandler messages, and the USB and Bluetooth receivers registered in
 * onCreateView react to a device going away.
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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.WifiDeviceAdapter;
import com.calnedor.hang.rtprinter.dialog.BlueDeviceDialog;
import com.calnedor.hang.rtprinter.dialog.CustomProcessDialog;
import com.calnedor.hang.rtprinter.dialog.UsbDeviceDialog;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.pdf.MuPDFActivity;
import com.calnedor.hang.rtprinter.receiver.UsbDeviceReceiver;
import com.calnedor.hang.rtprinter.util.CustomDialog;
import com.calnedor.hang.rtprinter.util.ImageLoader;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.util.WifiCheckStatus;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that the two connection singletons can push state and result changes into
 * update() on this instance.
 */
public class ConnectFragment extends Fragment implements Observer{

	/**
	 * The view is inflated before init runs, because init finds every widget through the view
	 * field.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Both receivers are registered with the activity on every onCreateView, and
		// onDestroyView unregisters them.
		view = inflater.inflate(R.layout.fragment_connect, container, false);
		usBroadcastReceiver = new USBBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// The battery and accessory actions below have no branch in USBBroadcastReceiver, so those
		// broadcasts reach it and do nothing.
		filter.addAction(ACTION_USB_STATE);
		filter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
		filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
		filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);	
		// From Android O the overload that takes a flags argument is used, and the receiver is
		// registered as exported. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(usBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(usBroadcastReceiver, filter);
		}
		mBluetoothReceiver = new MyBluetoothDeviceReceiver();
		IntentFilter filter1 = new IntentFilter();
		// Of these actions, MyBluetoothDeviceReceiver acts only on ACL_DISCONNECTED. Every other
		// matching broadcast is only logged.
		filter1.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		filter1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filter1.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		filter1.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
		filter1.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
		filter1.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(mBluetoothReceiver, filter1, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(mBluetoothReceiver, filter1);
		}
		init();
		return view;
	}
	/**
	 * Only delegates. All view and receiver setup happens in onCreateView.
	 */
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState); 
	}  

	/**
	 * Undoes both parts of onCreateView/init: the two receivers and both observer registrations.
	 * Without this, a rebuilt view would be registered twice and callbacks would write to widgets
	 * that are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(usBroadcastReceiver);
		getActivity().unregisterReceiver(mBluetoothReceiver);
		ConnStateObservable.getInstance().deleteObserver(this);
		ConnResultObservable.getInstance().deleteObserver(this);
	}
	
	/**
	 * Creates the handler once per fragment and then returns the same instance. connectWifi passes
	 * this same field to WifiCheckStatus, and its "flag" messages are handled by
	 * ConnFragmentHandler.
	 */
	public ConnFragmentHandler ConnHandler() {
		if(mConnHandler == null)
			mConnHandler = new ConnFragmentHandler();
		return mConnHandler;
	}
	
	private void init(){
		// The fragment observes both singletons until onDestroyView, so update() touches only
		// this instance's current views.
		ConnStateObservable.getInstance().addObserver(this);
		ConnResultObservable.getInstance().addObserver(this);
		// The application context is kept and reused for toasts, image loading and system-service
		// lookups across all the listeners.
		context = getActivity().getApplicationContext();
		linearBluetooth = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_bluetooth);
		linearUsb = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_usb);
		linearWifi = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_wifi);
		bluetooth = (ImageButton) view.findViewById(R.id.bluetooth);
		usb = (ImageButton) view.findViewById(R.id.usb);
		wifi = (ImageButton) view.findViewById(R.id.wifi);
		select_device = (TextView) view.findViewById(R.id.select_device);
		connect_device = (TextView) view.findViewById(R.id.connect_device);
		connect_state = (TextView) view.findViewById(R.id.connect_state);
		print_test = (TextView) view.findViewById(R.id.print_test);
		wifi_configure = (TextView) view.findViewById(R.id.wifi_configure);
		type58 = (ImageButton) view.findViewById(R.id.type58);
		type80 = (ImageButton) view.findViewById(R.id.type80);
		type104 = (ImageButton) view.findViewById(R.id.type104);
		lineartype58 = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_type58);
		lineartype80 = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_type80);
		lineartype104 = (LinearLayout) view.findViewById(R.id.fragment_connect_linear_type104);
		// Publishes the connect button through a static field. Each init replaces it, so it points
		// at the current view's widget.
		RTApplication.connectstate = connect_device;
		
		// Restores the port selection from the stored mode. One of the three *Selected flags is
		// set to 1 so that BlueteethOpen later opens the right picker. For example, mode 18 (USB)
		// marks only the USB button and sets usbSelected=1.
		if(RTApplication.mode==MODE_BLUETOOTH){
			// The picker is built with the stored device already set, so Connect_Mode can read a
			// device without the user reopening the list.
			blueDeviceDialog = new BlueDeviceDialog(getActivity(),select_device);
			blueDeviceDialog.setCurrentbluedevice(RTApplication.Device);
			bluetoothSelected = 1;
    		usbSelected=0;
    		wifiSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
		} else if(RTApplication.mode==MODE_USB){
    		usbSelected=1;
    		bluetoothSelected = 0;
    		wifiSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    	} else if(RTApplication.mode==MODE_WIFI){
    		wifiSelected=1;
    		bluetoothSelected = 0;
    		usbSelected=0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			RTApplication.DeviceName = RTApplication.wifiip+":"+RTApplication.wifiport;
			wifiDeviceAdapter = new WifiDeviceAdapter(getActivity(),select_device,connect_state);
    	}else{
    		bluetoothSelected = 1;
    		usbSelected=0;
    		wifiSelected = 0;
			bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			RTApplication.mode = MODE_BLUETOOTH;
    	}
		// printertype 0, 1 and 2 map to the 58, 80 and 104 buttons. Any other value leaves the
		// three images as the layout inflated them.
		if(RTApplication.printertype==0){
    		type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
			type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
			type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    	}else if(RTApplication.printertype==1){
    		type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
    		type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    		type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    	}else if(RTApplication.printertype==2){
    		type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
    		type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    		type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_unselected));
    	}
		// The device label is restored only when the current mode has stored data. Otherwise the
		// layout's text stays, and Connect_Mode compares the label against the "select device"
		// strings.
		if(RTApplication.DeviceName!=null&&RTApplication.mode==MODE_BLUETOOTH)
			select_device.setText(RTApplication.DeviceName);
		if(RTApplication.cudevice!=null&&RTApplication.mode==MODE_USB)
			select_device.setText(RTApplication.usbname);
		// A port of 0 counts as "no Wi-Fi address stored", the same as a null IP.
		if(RTApplication.wifiip!=null&&RTApplication.wifiport!=0&&RTApplication.mode==MODE_WIFI)
			select_device.setText(RTApplication.wifiip+":"+RTApplication.wifiport);
		RTApplication.conconstate = connect_state;
		// Only FLAG_SUCCESS_CONNECT counts as connected. Every other stored state shows the
		// unconnected label in red and offers the connect action.
		if(RTApplication.conn_State==Contants.FLAG_SUCCESS_CONNECT){
			connect_state.setText(R.string.connected);
			connect_device.setText(R.string.break_off);
			connect_state.setTextColor(Color.BLUE);
		} else{
			connect_state.setText(R.string.unconnected);
			connect_device.setText(R.string.connect);
			connect_state.setTextColor(Color.RED);
		}		
		// Each view gets its own listener instance. The listeners hold no state and branch on the
		// clicked view's id, so a button and its row behave the same.
		bluetooth.setOnClickListener(new SelectPort());
		usb.setOnClickListener(new SelectPort());
		wifi.setOnClickListener(new SelectPort());
		type58.setOnClickListener(new SelectPrinterType());
		type80.setOnClickListener(new SelectPrinterType());
		lineartype58.setOnClickListener(new SelectPrinterType());
		lineartype80.setOnClickListener(new SelectPrinterType());
		lineartype104.setOnClickListener(new SelectPrinterType());
		linearBluetooth.setOnClickListener(new SelectPort());
		linearUsb.setOnClickListener(new SelectPort());
		linearWifi.setOnClickListener(new SelectPort());
		connect_device.setOnClickListener(new Connect_Mode());
		print_test.setOnClickListener(new PrintTest());
		// Tapping the surrounding layout opens the device picker for whichever port is currently
		// selected.
		fragment_connet = (RelativeLayout) view.findViewById(R.id.fragment_connect_relative);
		fragment_connet.setOnClickListener(new BlueteethOpen());
		wifi_configure.setOnClickListener(new ConnectWifiConfigure());
	}
	
	
	public void showAlertDialog() {
		// In Bluetooth mode the device held by blueDeviceDialog is recorded. With no holder or no
		// device in it (the picker closed without a choice) the recorded device stays.
		if(RTApplication.mode==MODE_BLUETOOTH&&blueDeviceDialog!=null&&blueDeviceDialog.getCurrentbluedevice()!=null){
			mBluetoothDevice = blueDeviceDialog.getCurrentbluedevice();
			RTApplication.Device = mBluetoothDevice;
			RTApplication.DeviceName = RTApplication.Device.getName();
		}
		// Confirmation before disconnecting. Cancel only closes the dialog and leaves the
		// connection as it is.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(RTApplication.mode==MODE_WIFI){
							Thread.currentThread().interrupt();  
							LogUtils.d(TAG, "停止了wificheckstatus");
					    	// In Wi-Fi mode the status checker is stopped before the driver is
					    	// disconnected, so it no longer checks the address the user just left.
					    	WifiCheckStatus.getInstance().stop();
					    }
						disconnect();
						RTApplication.state_change = false;
					}
				});
		builder.setNegativeButton(R.string.quxiao,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Handles the connect/disconnect button. While connected it starts a disconnect for the
	 * current mode. Otherwise it checks that a device is chosen and calls connect(false).
	 */
	private class Connect_Mode implements OnClickListener {
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			
			// Refreshed on every click, so shared code that reads RTApplication.context has the
			// application context before any driver call.
			RTApplication.context = context;
			LogUtils.d(TAG, "RTApplication.mode="+RTApplication.mode);
			LogUtils.d(TAG, "RTApplication.conn_State ="+ RTApplication.conn_State );
			switch (RTApplication.mode) {
			case MODE_BLUETOOTH:
				
	    		// The label doubles as the selection marker: while it still equals the "choose
	    		// Bluetooth" prompt, no device has been picked.
	    		String bluetooth_state = select_device.getText().toString();
	    		if(RTApplication.conn_State==Contants.FLAG_SUCCESS_CONNECT)
	    		{
	    			// Any exception from building the confirmation dialog is swallowed, and the
	    			// click then does nothing.
	    			try {
	    				showAlertDialog();
	    			} catch (Exception e) {
	    			}
	    		}
	    		else{
	    			if (bluetooth_state.equals(getResources().getString(R.string.xzbluetooth))) {
	    				ToastUtil.show(context, R.string.pxzbluetooth); 
	    			} else{
	    				// The device is taken from the picker rather than from the label. A label
	    				// with no device behind it still ends in the "please select" toast.
	    				mBluetoothDevice = blueDeviceDialog.getCurrentbluedevice();
	    				if(mBluetoothDevice==null)
	    				{	
	    					ToastUtil.show(context, R.string.pxzbluetooth); 
	    					return;
						}
	    				RTApplication.Device = mBluetoothDevice;
	    				RTApplication.DeviceName = RTApplication.Device.getName();
	    				connect(false);
	    			}
	    		}
				break;
			case MODE_USB:
				String usb_state = select_device.getText().toString();
				// A connected USB printer is disconnected at once, with no confirmation dialog,
				// unlike the Bluetooth and Wi-Fi paths.
				if(RTApplication.conn_State==Contants.FLAG_SUCCESS_CONNECT)
				{
					try {
						HsUsbPrintDriver.getInstance().disconnect();
	    				ToastUtil.show(context, R.string.pushusb);
	    			} catch (Exception e) {
	    			}
				}
	    		else
				{
	    			// The same prompt-text check as for Bluetooth. Any other label text is taken
	    			// to mean that RTApplication.cudevice holds a device.
	    			if (usb_state.equals(getResources().getString(R.string.xzusb))) {
	    				ToastUtil.show(context, R.string.pxxzusb); 
	    			} else{
	    				connect(false);
	    			}
				}
				break;
			case MODE_WIFI:
				if(RTApplication.conn_State==Contants.FLAG_SUCCESS_CONNECT)
	    		{
					showAlertDialog();
	    		}
				else{
					int state = wifiDeviceAdapter.WifiCheckState();
					if(!wifiDeviceAdapter.WifiOpen())
			    	{ 
			    		ToastUtil.show(context, R.string.wificonfigue);
			    	}
			    	else{
			    		if(state!=WifiManager.WIFI_STATE_ENABLED){
			    			ToastUtil.show(context, R.string.wifiprinter);
			    		}
			    		else{
			    			
			    			if (RTApplication.wifiip.equals("0.0.0.0")) { 
			    				ToastUtil.show(context, R.string.trueIP); 
			    			}
			    			else{
			    				RTApplication.numbers = 1;
			    				connect(false);
							}
			    		}
			    	}
				}				
				
			// The Wi-Fi case has no break and falls into default, which only breaks.
			default:
				break;
			}
		}
	}
	
	/**
	 * showProgressDialog：用于连接打印机时显示进度条
	 */
	private void showProgressDialog(){
		// One progress dialog per fragment is reused. It is shown through the activity's framework
		// FragmentManager with no tag, and update() dismisses it when a connection result arrives.
		if (mDialog == null) {
			mDialog = new CustomProcessDialog();
		}
		mDialog.show(getActivity().getFragmentManager(), null);
	}

	/**
	 * connect：用于连接打印机
	 * @param reconnect true表示USB重新连接
	 */
	private void connect(boolean reconnect){
		// Each mode shows the progress dialog and then starts an asynchronous connect. The outcome
		// is reported through the observables, not returned. A mode outside the three constants
		// does nothing.
		switch(RTApplication.mode){
		case MODE_BLUETOOTH:
			showProgressDialog();
			LogUtils.d(TAG, "连接蓝牙");
			connectBluetooth();
			break;
		case MODE_USB:
			mUsbDevice = RTApplication.cudevice;
			// The UsbManager is looked up once and cached for later connects.
			if(mUsbManager == null)
				mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			showProgressDialog();
			String packageName = context.getApplicationInfo().packageName;
			// The permission reply from the system is sent as a broadcast whose action is the
			// package name, using request code 0 and no flags.
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(packageName), 0);
			connectUsb(mUsbDevice, mPermissionIntent, reconnect);
			break;
		case MODE_WIFI:
			showProgressDialog();
			connectWifi();
			break;
		}
	}
	
	/**
	 * connectBluetooth：用于连接蓝牙打印机
	 */
	private void connectBluetooth(){
		// Connects to the mBluetoothDevice field, so callers must set that field first. The
		// ACL-disconnect receiver relies on the value left there by the last connect.
		HsBluetoothPrintDriver bluetooth = HsBluetoothPrintDriver.getInstance();
		RTApplication.Device = mBluetoothDevice;
		RTApplication.DeviceName = mBluetoothDevice.getName();
		bluetooth.connect(mBluetoothDevice);	
	}
	
	/**
	 * connectUsb：用于连接USB打印机
	 * @param mUsbDevice 需要连接的USB打印机
	 * @param mPermissionIntent USB权限请求的PendingIntent
	 * @param reconnect true表示跳过当前设备，直接遍历USB设备列表连接
	 */
	private void connectUsb(UsbDevice mUsbDevice, PendingIntent mPermissionIntent, boolean reconnect){
		// isRequest stays false unless the stored device already has permission and its driver
		// connect succeeds. In every other case the device list is scanned.
		boolean isRequest = false;
		if(reconnect == false){
			// Without permission, only a request is sent. The scan below still runs and may
			// connect another permitted device first.
			if(!mUsbManager.hasPermission(mUsbDevice)) {
				mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
			}
			else {
				isRequest = HsUsbPrintDriver.getInstance().connect(mUsbDevice, context, mPermissionIntent);	
			}
		}
		if(isRequest == false){
			UsbDevice usbDevice = null;
	        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
	        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
	        // Each candidate is written to cudevice and the label before it is tried. For example,
	        // with devices 1002 and 1003 where only 1003 connects, the loop returns with
	        // cudevice=1003. If none connects, the last device iterated stays stored. HashMap
	        // order is unspecified, so which device is tried first is not fixed.
	        if(deviceList.size() > 0){
	        	while(deviceIterator.hasNext()){
	        		usbDevice = deviceIterator.next();
	        		RTApplication.cudevice = usbDevice;
	        		RTApplication.usbname = context.getString(R.string.print_device)+usbDevice.getDeviceId();
					select_device.setText(RTApplication.usbname);
	        		if(mUsbManager.hasPermission(usbDevice)) { 
	        			if(HsUsbPrintDriver.getInstance().connect(usbDevice, context, mPermissionIntent)){
	        				return;
	        			}
	        		} else{ 
	        			mUsbManager.requestPermission(usbDevice, mPermissionIntent);
	        		}
	        	}
	        }
		}
	}
	
	/**
	 * connectWifi：用于连接wifi打印机
	 */
	private void connectWifi(){
		String deviceName = select_device.getText().toString();
		final String[] address = deviceName.split(":");
		// The socket is opened off the UI thread, because Android throws
		// NetworkOnMainThreadException for network I/O on the main thread.
		Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	HsWifiPrintDriver wifi = HsWifiPrintDriver.getInstance();
            	wifi.WIFISocket(address[0],Integer.parseInt(address[1]));
            }
        });
        connectThread.start();
        // The status checker starts at the same time as the socket thread, watching the same IP
        // and reporting to this fragment's handler.
        WifiCheckStatus wcs = WifiCheckStatus.getInstance();
    	wcs.setHandler(mConnHandler);
    	wcs.CheckStatus(address[0]);
	}

	/**
	 * printSelfTestPage：打印自测页
	 */
	private void printSelfTestPage(){
		// A self-test is sent only when connected, and only to the driver for the current mode.
		// Otherwise the user is asked to connect first.
		if(RTApplication.conn_State==Contants.FLAG_SUCCESS_CONNECT)
		{
			ToastUtil.show(context, R.string.startprint); 
			switch(RTApplication.mode){
			case MODE_BLUETOOTH:
				HsBluetoothPrintDriver.getInstance().SelftestPrint();
				break;
			case MODE_USB:
				HsUsbPrintDriver.getInstance().SelftestPrint();
				break;
			case MODE_WIFI:
				HsWifiPrintDriver.getInstance().SelftestPrint();
				break;
			}
		}
		else{
			ToastUtil.show(context, R.string.pleconnectprinter); 
		}
	}
	
	/**
	 * reset：重置接口状态为全部未选择状态
	 */
	public void reset(){
		// Clears all three port images and flags. SelectPort calls this first and then marks at
		// most one port again.
		bluetooth.setImageBitmap(ImageLoader.load(context,R.drawable.round_unselected));
		usb.setImageBitmap(ImageLoader.load(context,R.drawable.round_unselected));
		wifi.setImageBitmap(ImageLoader.load(context,R.drawable.round_unselected));
		bluetoothSelected = 0;
		usbSelected = 0;
		wifiSelected = 0;
	}
	
	/**
	 * resetprinter：重置打印机状态为全部未选择状态
	 */
	public void resetprinter(){
		// Clears only the images. RTApplication.printertype keeps its value until
		// SelectPrinterType stores a new one.
		type58.setImageBitmap(ImageLoader.load(context,R.drawable.round_unselected));
		type80.setImageBitmap(ImageLoader.load(context,R.drawable.round_unselected));
		type104.setImageBitmap(ImageLoader.load(context,R.drawable.round_unselected));
	}
	
	/**
	 * update：观察者回调函数
	 */
	@Override
	public void update(Observable observable, Object arg) {
		// The two sources are told apart by identity with the singletons. A result from
		// ConnResultObservable always dismisses the progress dialog.
		if(observable == ConnResultObservable.getInstance()) {
			if(mDialog != null)
				mDialog.dismiss();
			System.out.println("sb"+arg.toString());
			// When the result's text is "34" and uristatus is 1, RTApplication.uri is opened in
			// MuPDFActivity with ACTION_VIEW.
			if(RTApplication.uristatus==1&&arg.toString().equals("34")){
        		Intent intent = new Intent(context, MuPDFActivity.class);
    			Uri uri= RTApplication.uri;
    			intent.setData(uri);
    			intent.setAction(Intent.ACTION_VIEW);	    			
    			startActivity(intent);
        }
    }
		if(observable == ConnStateObservable.getInstance()){
			// The state is compared with equals, so a boxed value matches the constant by value.
			// States other than success, UNCONNECTED and FLAG_FAIL_CONNECT leave both labels
			// unchanged.
			if (arg.equals(Contants.FLAG_SUCCESS_CONNECT)){
				connect_state.setText(R.string.connected);
				connect_device.setText(R.string.break_off);
				connect_state.setTextColor(Color.BLUE);
			} else{
				if(arg.equals(Contants.UNCONNECTED)||arg.equals(Contants.FLAG_FAIL_CONNECT)){
					connect_state.setText(R.string.unconnected);
					connect_device.setText(R.string.connect);
					connect_device.setTextColor(getResources().getColor(R.color.main));
					connect_state.setTextColor(Color.RED);
				}
			}
		}
	}

	/**
	 * USBBroadcastReceiver：接收USB相关的广播监听USB的各种状态
	 */
	private class USBBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			// The "connected" extra is read but not used.
			if (action.equals(ACTION_USB_STATE)) {
				boolean connected = intent.getExtras().getBoolean("connected");

				
			}else if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
				
				// An attach only shows a toast. Connecting still needs the user to pick a device
				// and press connect.
				Toast.makeText(getActivity(), R.string.usbinsert, Toast.LENGTH_SHORT).show();
			}
			else if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
				// Any USB detach, in any mode, resets this fragment's labels and
				// RTApplication.prconnstate, records FLAG_FAIL_CONNECT and disconnects the USB
				// driver.
				Toast.makeText(getActivity(), R.string.usbbachu, Toast.LENGTH_SHORT).show();
				// The connect button takes its colour list from R.color.main, and that colour is
				// applied only when the lookup returns non-null.
				ColorStateList red = RTApplication.context.getResources().getColorStateList(R.color.main);
				connect_state.setText(R.string.unconnected);
				connect_device.setText(R.string.connect);
				if(red!=null)
					connect_device.setTextColor(red);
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
	 * Messages carry a Bundle whose "flag" string selects the action: "USB-Reconnect",
	 * "WIFI-Reconnect" or "NFC-Connection". Messages that arrive while the fragment is not added
	 * are dropped.
	 */
	public class ConnFragmentHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(!isAdded()) {
				return;
			}
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if(bundle == null){
				return;
			}
			if(bundle.getString("flag").equals("USB-Reconnect")){
				if(RTApplication.mode == MODE_USB){
					// The USB driver is disconnected and then connect(true) runs, which skips the
					// stored device and scans the full device list.
					HsUsbPrintDriver.getInstance().disconnect();
					connect(true);
				}
			} else if(bundle.getString("flag").equals("WIFI-Reconnect")){
				if(RTApplication.mode == MODE_WIFI){
					LogUtils.d(TAG, "重新连接wifi");
					try {
						// Waits 500 ms on the handler's thread before redialing. connectWifi reads
						// the address from the label again and restarts the status checker.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connectWifi();
				} else {
					// When the mode is no longer Wi-Fi, a reconnect request stops the status
					// checker instead.
					ToastUtil.show(context, "停止ping wifi");
					LogUtils.d(TAG, "WifiCheckStatus.getInstance().Stop();");
					WifiCheckStatus.getInstance().stop();
				}
			} else if(bundle.getString("flag").equals("NFC-Connection")){
				String sValue = bundle.getString("value");
				LogUtils.d(TAG, "sValue="+sValue);
				if(sValue.startsWith("type=IP")){
					int begin = sValue.indexOf("value=");
					final String IP = sValue.substring(begin + 6);
					LogUtils.d(TAG, "IP="+IP);
					RTApplication.wifiip = IP.substring(0, IP.indexOf(":"));
					RTApplication.wifiport = Integer.valueOf(IP.substring(IP.indexOf(":")+1));
					LogUtils.d(TAG, "wifi");	
					Handler handler = new Handler();  
			        // After 500 ms: the label is set, then the Wi-Fi port click switches mode and
			        // builds wifiDeviceAdapter, then the connect click runs Connect_Mode. The
			        // adapter has to exist before the connect click uses it.
			        handler.postDelayed(new Runnable() {  
			            public void run() {  
							select_device.setText(IP);
		                	wifi.callOnClick();
		                	connect_device.callOnClick();
			            }  
			        }, 500);  
				} else if(sValue.startsWith("type=Bluetooth")){
					LogUtils.d(TAG, "type=Bluetooth");	
					// Bluetooth mode is set before the adapter is checked, so it stays set even
					// when the device has no Bluetooth.
					RTApplication.mode = MODE_BLUETOOTH;
					String btMacAddress;
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if(mBluetoothAdapter == null){
						ToastUtil.show(context, R.string.device_does_not_support_bluetooth);
						return;
					}
					// With Bluetooth off, the handler only asks to enable it. The address is not
					// kept, so this message leads to no connect once Bluetooth comes on.
					if(!mBluetoothAdapter.isEnabled()){						
						LogUtils.d(TAG, "蓝牙未打开");
						Handler handler = new Handler();  
				        handler.postDelayed(new Runnable() {  
				            public void run() {  
				            	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				            	startActivity(enableBtIntent);
				            }  
				        }, 500);      
					}
					else{
						LogUtils.d(TAG, "mBluetoothAdapter.isEnabled()");	               
						int begin = sValue.indexOf("value=");
						btMacAddress = sValue.substring(begin + 6);
						LogUtils.d(TAG, "Bluetooth-addr="+btMacAddress );
						if(mBluetoothAdapter==null)
	           	        {
	           	        	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	           	        }
	           	        if(mBluetoothAdapter.isDiscovering()){
	           	        	mBluetoothAdapter.cancelDiscovery();
	           	        }
		               	// getRemoteDevice builds a device object from the MAC payload. The device
		               	// is stored in RTApplication before the delayed clicks run.
		               	mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(btMacAddress);
		               	RTApplication.Device = mBluetoothDevice;
		               	RTApplication.DeviceName = mBluetoothDevice.getName();
		               	LogUtils.d(TAG, "mBluetoothDevice.getName()="+mBluetoothDevice.getName());
		               	Handler handler = new Handler();  
				        // After 1000 ms the Bluetooth port click writes the prompt into the label
				        // while disconnected. That is why the label is set to the name afterwards:
				        // otherwise Connect_Mode would read the prompt as "no selection". The new
				        // picker holds the device that Connect_Mode then reads.
				        handler.postDelayed(new Runnable() {  
				            public void run() {  
				            	bluetooth.callOnClick();
								select_device.setText(RTApplication.DeviceName);
				                blueDeviceDialog = new BlueDeviceDialog(getActivity(),select_device);
				                blueDeviceDialog.setCurrentbluedevice(mBluetoothDevice);
				                connect_device.callOnClick();
				            }  
				        }, 1000);   	        
					}

				}
			}
		}		
	}
	
	/**
	 * 断开打印机连接
	 */
	private void disconnect(){
		// Stops the driver for the current mode. The confirmation dialog calls this, while the USB
		// branch of Connect_Mode calls the USB driver's disconnect() directly instead.
		switch(RTApplication.mode){
		case MODE_BLUETOOTH:
			HsBluetoothPrintDriver.getInstance().stop();
			LogUtils.d(TAG, "HsBluetoothPrintDriver.getInstance().stop()");
			break;
		case MODE_USB:
			HsUsbPrintDriver.getInstance().stop();
			break;
		case MODE_WIFI:
			HsWifiPrintDriver.getInstance().stop();
			break;
		}
	}
	
	/**
	 * MyBluetoothDeviceReceiver：接收Bluetooth相关的广播监听蓝牙的各种状态
	 */
	private class MyBluetoothDeviceReceiver extends BroadcastReceiver {
		/**
		 * Acts only on ACL_DISCONNECTED while the state is connected. It stops the Bluetooth
		 * driver and, in Bluetooth mode with a stored device, sleeps 2 s inside onReceive and then
		 * reconnects to mBluetoothDevice.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "action = " + action);
			// The extra's device is read but never compared, so an ACL disconnect from any
			// Bluetooth device triggers this handling.
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				if(RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT){
					HsBluetoothPrintDriver.getInstance().stop();
					ToastUtil.show(getActivity(), R.string.Connect_disconnect);
					if(RTApplication.Device!=null&&RTApplication.mode==MODE_BLUETOOTH){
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
	 * Shows toasts for Wi-Fi broadcasts. RSSI changes are ignored, and a network state change
	 * reports either a disconnect or the SSID now connected.
	 */
	public class WifiReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
			}else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				ToastUtil.show(context,"网络状态改变");
				Parcelable parcelableExtra=intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo networkInfo=(NetworkInfo) parcelableExtra;
				if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
					ToastUtil.show(context,"wifi网络连接断开");
				}
				else if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
					WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					ToastUtil.show(context,"连接到网络 " + connectionInfo.getSSID());
				}
			}else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				// If the extra is missing, the state defaults to WIFI_STATE_DISABLED.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if(wifistate == WifiManager.WIFI_STATE_ENABLED){
					ToastUtil.show(context, "系统关闭wifi");
				}
				else if(wifistate == WifiManager.WIFI_STATE_DISABLED){
					ToastUtil.show(context, "系统关闭wifi");
				}
			}
		}
	}

	/**
	 * While connected the mode never changes: the active port is re-marked and its device shown
	 * again. While disconnected, the clicked port becomes the mode and the label shows its prompt.
	 */
	private class SelectPort implements OnClickListener {
		@Override
		public void onClick(View v) {
			reset();
			switch (v.getId()) {
			// A row and its round button share one case, so tapping either does the same thing.
			case R.id.fragment_connect_linear_bluetooth:
			case R.id.bluetooth:
				if(RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT){
					// While connected (34), clicking another port does not change the mode. It selects the active
					// port again and shows its device.
					if(RTApplication.mode == MODE_WIFI){
						ToastUtil.show(context, R.string.please_disconnect);
						wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						wifiSelected=1;
						// An empty stored IP shows the "choose Wi-Fi" prompt instead of ":port".
						if(RTApplication.wifiip.equals(""))
							select_device.setText(R.string.xzwifi);
						else
							select_device.setText(RTApplication.wifiip+":"+RTApplication.wifiport);
					} else if(RTApplication.mode == MODE_USB){
						ToastUtil.show(context, R.string.bachuUSB);
						usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						usbSelected=1;
						if(RTApplication.usbname.equals(""))
							select_device.setText(R.string.xzusb);
						else
							select_device.setText(RTApplication.usbname);
					}
					if(RTApplication.mode == MODE_BLUETOOTH){
						bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						bluetoothSelected=1;
						select_device.setText(RTApplication.DeviceName);
					}
				}
				else{
				bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
				bluetoothSelected=1;
				select_device.setText(R.string.xzbluetooth);
				RTApplication.mode = MODE_BLUETOOTH;
				}
				break;
			case R.id.fragment_connect_linear_usb:
			case R.id.usb:
				if(RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT){
					if(RTApplication.mode == MODE_BLUETOOTH){
						ToastUtil.show(context, R.string.please_disconnect);
						bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						bluetoothSelected=1;
						select_device.setText(RTApplication.DeviceName);
					} if(RTApplication.mode == MODE_WIFI){
						ToastUtil.show(context, R.string.please_disconnect);
						wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						wifiSelected=1;
						if(RTApplication.wifiip.equals(""))
							select_device.setText(R.string.xzwifi);
						else
							select_device.setText(RTApplication.wifiip+":"+RTApplication.wifiport);
					}
				}
				else{
				// Only the mode and prompt are set here. The USB device itself is chosen later
				// through UsbDeviceDialog via BlueteethOpen.
				usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
				usbSelected=1;
				select_device.setText(R.string.xzusb);
				RTApplication.mode = MODE_USB;
				}
				break;
			case R.id.fragment_connect_linear_wifi:
			case R.id.wifi:
				if(RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT){
					if(RTApplication.mode == MODE_BLUETOOTH){
						ToastUtil.show(context, R.string.please_disconnect);
						bluetooth.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						bluetoothSelected=1;
						select_device.setText(RTApplication.DeviceName);
					} else if(RTApplication.mode == MODE_USB){
						ToastUtil.show(context, R.string.bachuUSB);
						usb.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						usbSelected=1;
						if(RTApplication.usbname.equals(""))
							select_device.setText(R.string.xzusb);
						else
							select_device.setText(RTApplication.usbname);
					}
					if(RTApplication.mode == MODE_WIFI){
						wifi.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
						wifiSelected=1;
						if(RTApplication.wifiip.equals(""))
							select_device.setText(R.string.xzwifi);
						else
							select_device.setText(RTApplication.wifiip+":"+RTApplication.wifiport);
					}
				}
				else{
				RTApplication.mode = MODE_WIFI;
				wifi.setImageBitmap(ImageLoader.load(context,R.drawable.round_selected));
				wifiSelected=1;
				if(RTApplication.wifiip==null||RTApplication.wifiip.equals("0.0.0.0")) {
					select_device.setText(R.string.xzwifi);
				} else {
					select_device.setText(RTApplication.wifiip+":"+RTApplication.wifiport);
					}
				// A new adapter is built on every Wi-Fi selection. Connect_Mode uses this field in
				// Wi-Fi mode; init builds it too when the saved mode is Wi-Fi.
				wifiDeviceAdapter = new WifiDeviceAdapter(getActivity(),select_device,connect_state);
		    	// If Wi-Fi is not open, a dialog offers to enable it and open the system Wi-Fi
		    	// network picker. Cancelling leaves the mode on Wi-Fi.
		    	if(!wifiDeviceAdapter.WifiOpen()){
		    		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		    		builder.setTitle(R.string.app_name);
		    		builder.setMessage(R.string.questionconnect);
		    		builder.setPositiveButton(R.string.confirm,new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							wifiManager.setWifiEnabled(true);
							Intent intent=new Intent();
							intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
							intent.putExtra("extra_prefs_show_button_bar", true);
							intent.putExtra("wifi_enable_next_on_connect", true);
							startActivity(intent );
						}
					});
		    		builder.setNegativeButton(R.string.cancel,new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		    		builder.create().show();
		    	} 
				}
				break;
			}
		}
	}
	
	/**
	 * Stores the paper width both in RTApplication.printertype and in SharedPreferences under
	 * "printertype" as 0, 1 or 2. apply() writes to disk asynchronously.
	 */
	private class SelectPrinterType implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			resetprinter();
			switch (v.getId()) {
			case R.id.fragment_connect_linear_type58:
			case R.id.type58:
				type58.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
				RTApplication.sp.edit().putInt(PREFS_PRINTER_TYPE, 0).apply();
				RTApplication.printertype = 0;
				break;
			case R.id.fragment_connect_linear_type80:
			case R.id.type80:
				type80.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
				RTApplication.printertype = 1;
				RTApplication.sp.edit().putInt(PREFS_PRINTER_TYPE, 1).apply();
				break;
			case R.id.fragment_connect_linear_type104:
			case R.id.type104:
				type104.setImageBitmap(ImageLoader.load(context, R.drawable.round_selected));
				RTApplication.printertype = 2;
				RTApplication.sp.edit().putInt(PREFS_PRINTER_TYPE, 2).apply();
				break;
			}		
		}		
	}
	
	/**
	 * Turns Wi-Fi on if it is off and then opens the system network picker, whatever port is
	 * selected.
	 */
	private class ConnectWifiConfigure implements OnClickListener{
		@Override
		public void onClick(View v) {
			WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(!wifiManager.isWifiEnabled()){
				wifiManager.setWifiEnabled(true);
			}
			Intent intent=new Intent();
			intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			intent.putExtra("extra_prefs_show_button_bar", true);
			intent.putExtra("wifi_enable_next_on_connect", true);
			startActivity(intent );
		}
	}
	
	/**
	 * Opens the picker for the selected port. The flags are checked Bluetooth first, then Wi-Fi,
	 * then USB, and each branch also sets the mode and RTApplication.context.
	 */
	private class BlueteethOpen implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			if(bluetoothSelected == 1){
				RTApplication.mode = MODE_BLUETOOTH;
				RTApplication.context = context;
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(mBluetoothAdapter == null){
					ToastUtil.show(context, R.string.device_does_not_support_bluetooth);
					return;
				}
				// With Bluetooth off, only the enable request (request code 1) is started. The
				// picker does not open on this tap.
				if(!mBluetoothAdapter.isEnabled()){
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            startActivityForResult(enableBtIntent, 1);		            
				}
				else if(mBluetoothAdapter.isEnabled()){
	                // A new picker is built on every tap, and Connect_Mode reads the chosen device
	                // from the latest one.
	                blueDeviceDialog = new BlueDeviceDialog(getActivity(),select_device);
	                blueDeviceDialog.show();
				}
			}
			else if(wifiSelected == 1){
				RTApplication.mode = MODE_WIFI;
				RTApplication.context = context;
				// The adapter is rebuilt and its popup writes the chosen address into
				// select_device and its status into connect_state.
				wifiDeviceAdapter = new WifiDeviceAdapter(getActivity(),select_device,connect_state);
				wifiDeviceAdapter.popup();
			}
			else if(usbSelected == 1){
				RTApplication.mode = MODE_USB;
				RTApplication.context = context;
				// The USB dialog writes the chosen device's name into select_device.
				UsbDeviceDialog usbDeviceDialog = new UsbDeviceDialog(select_device,getActivity());
				usbDeviceDialog.show();
			}
		}
	}
	
	/**
	 * Delegates straight to printSelfTestPage, which checks the connection state itself.
	 */
	private class PrintTest implements OnClickListener{

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
				printSelfTestPage();
			

		}
		
	}
	
	/**
	 * Log tag taken from the runtime class name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Mode codes stored in RTApplication.mode. init treats any value other than these three as
	 * Bluetooth.
	 */
	private static final int MODE_BLUETOOTH = 17;
	private static final int MODE_USB = 18;
	private static final int MODE_WIFI = 19;
	/**
	 * SharedPreferences key for the paper width that SelectPrinterType writes.
	 */
	private static final String PREFS_PRINTER_TYPE = "printertype";
	/**
	 * Action string matched in USBBroadcastReceiver. Its "connected" extra is read but not used.
	 */
	private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
	/**
	 * Created on first ConnHandler() call and handed to WifiCheckStatus by connectWifi.
	 */
	private ConnFragmentHandler mConnHandler = null;
	/**
	 * Created on the first connect and reused; update() dismisses it on every connection result.
	 */
	private CustomProcessDialog mDialog = null;
	private USBBroadcastReceiver usBroadcastReceiver;
	private MyBluetoothDeviceReceiver mBluetoothReceiver;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The device the Bluetooth paths connect to; the ACL receiver reconnects to whatever was last
	 * stored here.
	 */
	private BluetoothDevice mBluetoothDevice;
	private UsbManager mUsbManager;
	private UsbDevice mUsbDevice;
	/**
	 * Holds the chosen Bluetooth device between the picker and Connect_Mode. It is replaced on
	 * each picker open and on each NFC Bluetooth message.
	 */
	private BlueDeviceDialog blueDeviceDialog;
	private WifiDeviceAdapter wifiDeviceAdapter;
	private UsbDeviceReceiver mUsbReceiver;
	private WifiReceiver mWifiReceiver;
	private Context context;
	private View view;
	private RelativeLayout fragment_connet;
	private LinearLayout linearBluetooth, linearUsb, linearWifi,lineartype58,lineartype80,lineartype104;
	private ImageButton usb, bluetooth, wifi,type58,type80,type104;
	/**
	 * Each is 0 or 1, and after reset plus a SelectPort branch at most one is 1. BlueteethOpen
	 * reads them to choose which picker to open.
	 */
	private int bluetoothSelected, usbSelected, wifiSelected;
	private TextView select_device, connect_device, connect_state, print_test,wifi_configure;
	private AlertDialog adialog;


	
}
