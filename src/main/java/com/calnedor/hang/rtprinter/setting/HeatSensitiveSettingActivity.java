/*
 * Runs a settings screen for a thermal printer. The user picks Bluetooth, USB or Wi‑Fi in a radio
 * group, chooses a device through a dialog and connects, then runs cutter, self-test page, beeper
 * and cash drawer tests. The chosen transport is kept in currentMode. The live connection state
 * comes from RTApplication.getConnState(), whose values 17, 18 and 19 select the Bluetooth, USB or
 * Wi‑Fi driver singleton for disconnect and for every test. Connection results arrive later
 * through the two observables this activity joins in onCreate and leaves in onDestroy. USB
 * connects that lack permission resume from the receiver that registerUsbReceiver sets up.
 */
package com.calnedor.hang.rtprinter.setting;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.dialog.BasicListDialog;
import com.calnedor.hang.rtprinter.dialog.BluetoothDeviceChooseDialog;
import com.calnedor.hang.rtprinter.dialog.CustomProcessDialog;
import com.calnedor.hang.rtprinter.dialog.DisconnectDialog;
import com.calnedor.hang.rtprinter.dialog.UsbDeviceChooseDialog;
import com.calnedor.hang.rtprinter.dialog.WifiDeviceChooseDialog;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.interfaces.CustomDialogInterface;
import com.calnedor.hang.rtprinter.main.MainActivity;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.receiver.UsbDeviceReceiver;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HeatSensitiveSettingActivity extends FragmentActivity implements Observer {
    //标记蓝牙请求的请求代码
    private static final int REQUEST_ENABLE_BT = 0xf0;

    /**
     * 连接方式
     */
    private static final int BLUETOOTH_MODE = 1;
    private static final int USB_MODE = 2;
    private static final int WIFI_MODE = 3;

    private LinearLayout back;
    private TextView tvConnectState;
    private TextView tvConnectSpinnerBluetooth;
    private TextView tvConnectSpinnerUSB;
    private TextView tvConnectSpinnerWifi;
    private TextView tvSpinnerCutterTest;
    private LinearLayout llConnectSpinnerBluetooth;
    private LinearLayout llConnectSpinnerUSB;
    private LinearLayout llConnectSpinnerWifi;
    private LinearLayout llSpinnerCutterTest;

    private RadioGroup rgConnectMode;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set only by the Bluetooth chooser callback and read by connectBluetooth. connect() checks
     * the row label, not this field, before it connects.
     */
    private BluetoothDevice mBluetoothDevice;

    private UsbManager mUsbManager;
    private UsbDeviceReceiver mUsbReceiver;
    /**
     * Set by the USB chooser. The detach callback clears it together with the row label, so
     * connect() then asks for a new pick.
     */
    private UsbDevice mUsbDevice;
    private IntentFilter usbIntentFilter;

    /**
     * Created on first use in showProgressDialog and reused after that. update() dismisses it when
     * a connection result arrives.
     */
    private CustomProcessDialog mDialog;
    private SharedPreferences sp;
    /**
     * Key in the "setting" preferences. It is written only after a successful connect while the
     * state is 19, and initSetting reads it to prefill the Wi‑Fi label.
     */
    private final String SP_KEY_HS_WIFI_ADDRESS = "hsWifiAddress";

    /**
     * Changed only by the radio listener. connect() reads it to choose a transport, and it can
     * differ from the live connection state until the next reconnect.
     */
    private int currentMode = BLUETOOTH_MODE;
    /**
     * Records whether the USB receiver is registered. The chooser uses it to register only once,
     * and onDestroy uses it to unregister only what was registered.
     */
    private boolean mUsbRegistered = false;
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_heat_sensitive);

        LogUtils.v(TAG, "onCreate");
        mContext = this;
        // Both subscriptions are undone in onDestroy, so the singletons stop calling update() on
        // this activity once it is gone.
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        RTApplication.addActivity(this);

        // The order matters: setListener and initSetting use the views that initView looks up.
        initView();
        setListener();
        initSetting();
    }

    private void initSetting() {
        // sp must exist before any connection result arrives, because update() writes the Wi‑Fi
        // address through it on success.
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        tvConnectSpinnerWifi.setText(sp.getString(SP_KEY_HS_WIFI_ADDRESS, ""));
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        llConnectSpinnerBluetooth = (LinearLayout) findViewById(R.id.ll_heat_sensitive_setting_connect_spinner_bluetooth);
        llConnectSpinnerUSB = (LinearLayout) findViewById(R.id.ll_heat_sensitive_setting_connect_spinner_usb);
        llConnectSpinnerWifi = (LinearLayout) findViewById(R.id.ll_heat_sensitive_setting_connect_spinner_wifi);
        llSpinnerCutterTest = (LinearLayout) findViewById(R.id.ll_heat_sensitive_setting_spinner_cutter_test);
        // Each chooser row shows its selection in its child view with id text. These labels are
        // also the selection state that connect() and the cutter test check.
        tvConnectSpinnerBluetooth = (TextView) llConnectSpinnerBluetooth.findViewById(R.id.text);
        tvConnectSpinnerUSB = (TextView) llConnectSpinnerUSB.findViewById(R.id.text);
        tvConnectSpinnerWifi = (TextView) llConnectSpinnerWifi.findViewById(R.id.text);
        tvSpinnerCutterTest = (TextView) llSpinnerCutterTest.findViewById(R.id.text);

        tvConnectSpinnerBluetooth.setHint(R.string.choose_bluetooth_device);
        tvConnectSpinnerUSB.setHint(R.string.choose_usb_device);
        tvConnectSpinnerWifi.setHint(R.string.choose_wifi_device);
        tvSpinnerCutterTest.setHint(R.string.choose_cutter_mode);

        rgConnectMode = (RadioGroup) findViewById(R.id.rg_heat_sensitive_setting_connect_mode);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Row visibility changes only when a radio button becomes checked. Nothing here calls
        // notifyModeChanged at startup.
        rgConnectMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressWarnings("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_heat_sensitive_setting_bluetooth:
                        currentMode = BLUETOOTH_MODE;
                        notifyModeChanged();
                        break;
                    case R.id.rb_heat_sensitive_setting_usb:
                        currentMode = USB_MODE;
                        notifyModeChanged();
                        break;
                    case R.id.rb_heat_sensitive_setting_wifi:
                        currentMode = WIFI_MODE;
                        notifyModeChanged();
                        break;
                }
            }
        });

        llConnectSpinnerBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is fetched again on every click. A null adapter means the device has
                // no Bluetooth support, and only a toast is shown.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


                // 如果设备没有蓝牙模块
                if (mBluetoothAdapter == null) {
                    ToastUtil.show(mContext, R.string.device_does_not_support_bluetooth);
                }
                // 如果有，则确认是否打开
                else if (!mBluetoothAdapter.isEnabled()) {
                    // 弹出对话框提示用户是后打开
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The chooser is not opened here. onActivityResult opens it if the user agrees
                    // to enable Bluetooth.
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                // 如果蓝牙已经开启，直接显示设备选择对话框
                else
                    showBluetoothDeviceChooseDialog();
            }
        });

        llConnectSpinnerUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUSBDeviceChooseDialog();
            }
        });

        llConnectSpinnerWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiDeviceChooseDialog();
            }
        });

        llSpinnerCutterTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCutterModeChooseDialog();
            }
        });
    }

    /**
     * Shows exactly one of the three device rows for currentMode and leaves the cutter row alone.
     * Any other mode value leaves visibility unchanged.
     */
    private void notifyModeChanged() {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                llConnectSpinnerBluetooth.setVisibility(View.VISIBLE);
                llConnectSpinnerUSB.setVisibility(View.GONE);
                llConnectSpinnerWifi.setVisibility(View.GONE);
                break;
            case USB_MODE:
                llConnectSpinnerBluetooth.setVisibility(View.GONE);
                llConnectSpinnerUSB.setVisibility(View.VISIBLE);
                llConnectSpinnerWifi.setVisibility(View.GONE);
                break;
            case WIFI_MODE:
                llConnectSpinnerBluetooth.setVisibility(View.GONE);
                llConnectSpinnerUSB.setVisibility(View.GONE);
                llConnectSpinnerWifi.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceChooseDialog bluetoothDeviceChooseDialog = new BluetoothDeviceChooseDialog();
        bluetoothDeviceChooseDialog.setOnDeviceItemClickListener(new BluetoothDeviceChooseDialog.onDeviceItemClickListener() {
            @Override
            public void onDeviceItemClick(BluetoothDevice device) {
                // A device with no name shows its address instead, so the label is never empty
                // after a pick. connect() relies on a non-empty label to accept the selection.
                if (TextUtils.isEmpty(device.getName()))
                    tvConnectSpinnerBluetooth.setText(device.getAddress());
                else
                    tvConnectSpinnerBluetooth.setText(device.getName());

                LogUtils.d(TAG, "device.getBluetoothClass() = " + device.getBluetoothClass());
                mBluetoothDevice = device;
            }
        });
        bluetoothDeviceChooseDialog.show(getFragmentManager(), null);
    }

    private void showUSBDeviceChooseDialog() {
        // The receiver is registered the first time the USB chooser opens and stays registered
        // until onDestroy. From then on, permission and detach broadcasts reach this screen.
        if (!mUsbRegistered) {
            registerUsbReceiver();
            mUsbRegistered = true;
        }

        final UsbDeviceChooseDialog usbDeviceChooseDialog = new UsbDeviceChooseDialog();
        usbDeviceChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUsbDevice = (UsbDevice) parent.getAdapter().getItem(position);
                // The label is a 1-based position, not a device name. For example, position 0
                // shows the print_device string followed by 1.
                tvConnectSpinnerUSB.setText(getString(R.string.print_device) + (position + 1));
                usbDeviceChooseDialog.dismiss();
            }
        });
        usbDeviceChooseDialog.show(getFragmentManager(), null);
    }

    /**
     * 注册USB广播接收器
     */
    private void registerUsbReceiver() {
        // The receiver and the filter below are each built once and reused if registration happens
        // again.
        if (mUsbReceiver == null) {
            mUsbReceiver = new UsbDeviceReceiver(new UsbDeviceReceiver.CallBack() {
                @Override
                public void onPermissionGranted(UsbDevice usbDevice) {
                    // This runs when the permission requested in connect() is granted. It shows
                    // progress and connects the device from the broadcast, not mUsbDevice.
                    showProgressDialog();
                    connectUsb(usbDevice);
                }

                @Override
                public void onDeviceAttached(UsbDevice usbDevice) {

                }

                @Override
                public void onDeviceDetached(UsbDevice usbDevice) {
                    // On detach, the USB driver is stopped and the selection and its label are
                    // cleared.
                    HsUsbPrintDriver.getInstance().stop();
                    mUsbDevice = null;
                    tvConnectSpinnerUSB.setText(null);
                }
            });
        }

        if (usbIntentFilter == null) {
            usbIntentFilter = new IntentFilter();
            usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // This action string must match the one in connect()'s PendingIntent, or the
            // permission result never reaches the receiver.
            usbIntentFilter.addAction("com.hang.usb.action.USB_PERMISSION");
        }

        // From API level O upward, registration passes the exported flag; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mUsbReceiver, usbIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mUsbReceiver, usbIntentFilter);
        }
        mUsbRegistered = true;
    }

    private void showWifiDeviceChooseDialog() {
        WifiDeviceChooseDialog wifiDeviceChooseDialog = new WifiDeviceChooseDialog();

        Bundle data = new Bundle();
        // The current label is passed as "address" for the dialog to use. The confirmed result
        // replaces the label but is saved only after a successful connect.
        data.putString("address", tvConnectSpinnerWifi.getText().toString());
        wifiDeviceChooseDialog.setArguments(data);

        wifiDeviceChooseDialog.setOnClickListener(new CustomDialogInterface.onPositiveClickListener() {
            @Override
            public void onDialogPositiveClick(String address) {
                tvConnectSpinnerWifi.setText(address);
            }
        });
        wifiDeviceChooseDialog.show(getFragmentManager(), null);
    }

    private void showCutterModeChooseDialog() {
        final BasicListDialog cutterModeChooseDialog = new BasicListDialog();

        // Half cut comes first and full cut second. cutterTest compares the label with the
        // half_cut string, so any other label leads to a full cut.
        ArrayList<String> contentList = new ArrayList<>();
        contentList.add(getString(R.string.half_cut));
        contentList.add(getString(R.string.cut_all));

        Bundle data = new Bundle();
        data.putString("title", getString(R.string.choose_cutter_mode));
        data.putStringArrayList("list", contentList);
        cutterModeChooseDialog.setArguments(data);
        cutterModeChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvSpinnerCutterTest.setText(parent.getAdapter().getItem(position).toString());
                cutterModeChooseDialog.dismiss();
            }
        });
        cutterModeChooseDialog.show(getFragmentManager(), null);
    }

    /**
     * Dispatches on the clicked view's id to connect or to one of the four test actions. Ids not
     * listed do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_setting_heat_sensitive_connect:
                // If already connected, only the dialog's positive button acts: it stops the
                // current driver, then connects using the currently selected mode.
                if (RTApplication.getConnState() != Contants.UNCONNECTED) {
                    DisconnectDialog disconnectDialog = new DisconnectDialog();
                    disconnectDialog.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnect();

                            connect();
                        }
                    });
                    disconnectDialog.show(getFragmentManager(), null);
                } else connect();
                break;
            case R.id.tv_setting_heat_sensitive_cutter_test:
                // The cutter test needs a chosen cut mode, because cutterTest picks partial or
                // full cut from this label's text.
                if (TextUtils.isEmpty(tvSpinnerCutterTest.getText().toString()))
                    ToastUtil.show(mContext, R.string.tip_choose_cutter_mode);
                else
                    cutterTest();
                break;
            case R.id.tv_heat_sensitive_setting_print_self_test_page:
                printSelfTestPage();
                break;
            case R.id.tv_heat_sensitive_setting_beeper_test:
                beeperTest();
                break;
            case R.id.tv_heat_sensitive_setting_cash_box_test:
                cashBoxTest();
                break;
        }
    }

    /**
     * Stops the driver that matches the live state, not currentMode, so the old transport is
     * stopped even after the radio selection changed. Other state values do nothing.
     */
    private void disconnect() {
        switch (RTApplication.getConnState()) {
            case 17:
                HsBluetoothPrintDriver.getInstance().stop();
                break;
            case 18:
                HsUsbPrintDriver.getInstance().stop();
                break;
            case 19:
                HsWifiPrintDriver.getInstance().stop();
                break;
        }
    }

    /**
     * Each branch first checks that its row label is non-empty, then shows progress and starts the
     * connection. The result comes later through ConnResultObservable into update().
     */
    private void connect() {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                if (TextUtils.isEmpty(tvConnectSpinnerBluetooth.getText().toString())) {
                    ToastUtil.show(mContext, R.string.tip_choose_bluetooth_device);
                    return;
                }

                showProgressDialog();
                connectBluetooth();
                break;
            case USB_MODE:
                if (TextUtils.isEmpty(tvConnectSpinnerUSB.getText().toString())) {
                    ToastUtil.show(mContext, R.string.tip_choose_usb_device);
                    return;
                }

                // The USB manager is looked up on first use only.
                if (mUsbManager == null)
                    mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

                // With permission, it connects at once. Otherwise it asks the system for
                // permission, and the progress dialog and connect wait for onPermissionGranted in
                // the receiver.
                if (mUsbManager.hasPermission(mUsbDevice)) {
                    showProgressDialog();

                    connectUsb(mUsbDevice);
                } else {
                    // The intent action here is the one the receiver's filter listens for.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.hang.usb.action.USB_PERMISSION"), 0);
                    mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                }
                break;
            case WIFI_MODE:
                if (TextUtils.isEmpty(tvConnectSpinnerWifi.getText().toString())) {
                    ToastUtil.show(mContext, R.string.tip_choose_wifi_device);
                    return;
                }

                showProgressDialog();
                connectWifi();
                break;
        }
    }

    private void connectBluetooth() {
        HsBluetoothPrintDriver hsBluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();

        // The Bluetooth driver is started before connect is called with the chosen device.
        hsBluetoothPrintDriver.start();
        LogUtils.d(TAG, "mBluetoothDevice getAddress = " + mBluetoothDevice.getAddress());
        hsBluetoothPrintDriver.connect(mBluetoothDevice);
    }

    private void connectUsb(UsbDevice usbDevice) {
        HsUsbPrintDriver hsUsbPrintDriver = HsUsbPrintDriver.getInstance();

        hsUsbPrintDriver.connect(usbDevice);
    }

    private void connectWifi() {
        // The socket is opened on a new thread so network work stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HsWifiPrintDriver hsWifiPrintDriver = HsWifiPrintDriver.getInstance();
                // 地址格式为 ip:port
                String[] address = tvConnectSpinnerWifi.getText().toString().trim().split(":");

                hsWifiPrintDriver.WIFISocket(address[0], Integer.valueOf(address[1]));
            }
        }).start();
    }

    /**
     * Each test reads the live state. 16 only shows the connect tip; 17, 18 and 19 pick the
     * matching driver. Every driver gets Begin and SetDefaultSetting before the actual command,
     * and other state values do nothing.
     */
    private void cutterTest() {
        switch (RTApplication.getConnState()) {
            case 16:
                ToastUtil.show(mContext, R.string.tip_connect);
                break;
            case 17:
                HsBluetoothPrintDriver hsBluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();
                hsBluetoothPrintDriver.Begin();
                hsBluetoothPrintDriver.SetDefaultSetting();
                // A label equal to the half_cut string sends a partial cut; any other label sends
                // a full cut.
                if (tvSpinnerCutterTest.getText().equals(getString(R.string.half_cut))) {
                    hsBluetoothPrintDriver.PartialCutPaper();
                } else {
                    hsBluetoothPrintDriver.CutPaper();
                }
                break;
            case 18:
                HsUsbPrintDriver hsUsbPrintDriver = HsUsbPrintDriver.getInstance();
                hsUsbPrintDriver.Begin();
                hsUsbPrintDriver.SetDefaultSetting();
                if (tvSpinnerCutterTest.getText().equals(getString(R.string.half_cut))) {
                    hsUsbPrintDriver.PartialCutPaper();
                } else {
                    hsUsbPrintDriver.CutPaper();
                }
                break;
            case 19:
                // The Wi‑Fi branch works like the other two but also logs which cut it sends.
                HsWifiPrintDriver hsWifiPrintDriver = HsWifiPrintDriver.getInstance();
                hsWifiPrintDriver.Begin();
                hsWifiPrintDriver.SetDefaultSetting();
                if (tvSpinnerCutterTest.getText().equals(getString(R.string.half_cut))) {
                    LogUtils.v(TAG,"PartialCutPaper");
                    hsWifiPrintDriver.PartialCutPaper();
                } else {
                    LogUtils.v(TAG,"CutPaper");
                    hsWifiPrintDriver.CutPaper();
                }
                break;
        }
    }

    /**
     * Uses the same state dispatch and setup as cutterTest, then sends the self-test print
     * command.
     */
    private void printSelfTestPage() {
        switch (RTApplication.getConnState()) {
            case 16:
                ToastUtil.show(mContext, R.string.tip_connect);
                break;
            case 17:
                HsBluetoothPrintDriver hsBluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();
                hsBluetoothPrintDriver.Begin();
                hsBluetoothPrintDriver.SetDefaultSetting();
                hsBluetoothPrintDriver.SelftestPrint();
                break;
            case 18:
                HsUsbPrintDriver hsUsbPrintDriver = HsUsbPrintDriver.getInstance();
                hsUsbPrintDriver.Begin();
                hsUsbPrintDriver.SetDefaultSetting();
                hsUsbPrintDriver.SelftestPrint();
                break;
            case 19:
                HsWifiPrintDriver hsWifiPrintDriver = HsWifiPrintDriver.getInstance();
                hsWifiPrintDriver.Begin();
                hsWifiPrintDriver.SetDefaultSetting();
                hsWifiPrintDriver.SelftestPrint();
                break;
        }
    }

    /**
     * Uses the same state dispatch and setup, then sends Beep with fixed arguments 1 and 3, the
     * same on every transport.
     */
    private void beeperTest() {
        switch (RTApplication.getConnState()) {
            case 16:
                ToastUtil.show(mContext, R.string.tip_connect);
                break;
            case 17:
                HsBluetoothPrintDriver hsBluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();
                hsBluetoothPrintDriver.Begin();
                hsBluetoothPrintDriver.SetDefaultSetting();
                hsBluetoothPrintDriver.Beep((byte) 1, (byte) 3);
                break;
            case 18:
                HsUsbPrintDriver hsUsbPrintDriver = HsUsbPrintDriver.getInstance();
                hsUsbPrintDriver.Begin();
                hsUsbPrintDriver.SetDefaultSetting();
                hsUsbPrintDriver.Beep((byte) 1, (byte) 3);
                break;
            case 19:
                HsWifiPrintDriver hsWifiPrintDriver = HsWifiPrintDriver.getInstance();
                hsWifiPrintDriver.Begin();
                hsWifiPrintDriver.SetDefaultSetting();
                hsWifiPrintDriver.Beep((byte) 1, (byte) 3);
                break;
        }
    }

    /**
     * Uses the same state dispatch and setup, then sends OpenDrawer with the fixed arguments 0, 5
     * and 0 on every transport.
     */
    private void cashBoxTest() {
        switch (RTApplication.getConnState()) {
            case 16:
                ToastUtil.show(mContext, R.string.tip_connect);
                break;
            case 17:
                HsBluetoothPrintDriver hsBluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();
                hsBluetoothPrintDriver.Begin();
                hsBluetoothPrintDriver.SetDefaultSetting();
                hsBluetoothPrintDriver.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                break;
            case 18:
                HsUsbPrintDriver hsUsbPrintDriver = HsUsbPrintDriver.getInstance();
                hsUsbPrintDriver.Begin();
                hsUsbPrintDriver.SetDefaultSetting();
                hsUsbPrintDriver.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                break;
            case 19:
                HsWifiPrintDriver hsWifiPrintDriver = HsWifiPrintDriver.getInstance();
                hsWifiPrintDriver.Begin();
                hsWifiPrintDriver.SetDefaultSetting();
                hsWifiPrintDriver.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 当蓝牙打开时，列出配对设备以供选择
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            showBluetoothDeviceChooseDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state label is re-read on every resume as well as in update(), so it shows the
        // current state when the screen returns.
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
        // Unregisters only when registration happened. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mUsbRegistered) {
            unregisterReceiver(mUsbReceiver);
            mUsbRegistered = false;
        }

        RTApplication.removeActivity(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events are handled only when RTApplication.hslablemode is 0x10. In any other mode this
        // screen ignores both observables and leaves its label and progress dialog as they are.
        if (RTApplication.hslablemode == 0x10) {
            // State changes only refresh the label text.
            if (observable == ConnStateObservable.getInstance()) {
                tvConnectState.setText(RTApplication.getConnStateString());
            } else if (observable == ConnResultObservable.getInstance()) {
                // A connection result first closes the progress dialog that connect() or
                // onPermissionGranted opened.
                if (mDialog.isShowing())
                    mDialog.dismiss();

                // The result is cast to Integer. 33 shows the failure toast and 34 the success
                // toast; any other value only closes the dialog.
                switch ((Integer) data) {
                    case 33:
                        ToastUtil.show(mContext, getString(R.string.fail_connect));
                        break;
                    case 34:
                        ToastUtil.show(mContext, getString(R.string.success_connect));

                        // Saved only when the live state is 19 after a success, so the next
                        // onCreate prefills the Wi‑Fi label through initSetting.
                        if (RTApplication.getConnState() == 19) {
                            sp.edit().putString(SP_KEY_HS_WIFI_ADDRESS, tvConnectSpinnerWifi.getText().toString()).apply();
                        }
                        break;
                }
            }
        }
    }

    private void showProgressDialog() {
        // A single dialog instance is created once and shown again for each connect.
        if (mDialog == null)
            mDialog = new CustomProcessDialog();

        mDialog.show(getFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // Both system back and the back row start MainActivity with a slide transition. This
        // activity is not finished here.
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
