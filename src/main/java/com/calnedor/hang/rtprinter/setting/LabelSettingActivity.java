/*
 * Shows and edits label-printer settings and manages the printer connection. On create it
 * registers with the two connection observables, binds the views, wires the click handlers and
 * loads the saved values from the "setting" preferences into both the text views and
 * RTApplication's static label fields. The radio group picks one of three transports, each with
 * its own device row. connect() reads the picked device and opens it through the matching driver
 * singleton, and the results come back asynchronously through update(). Edits made in the list
 * dialogs change only the text views until saveSetting copies them to RTApplication and the
 * preferences, and then sends them to any connected printer through initPrinter.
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
import com.calnedor.hang.rtprinter.dialog.SaveSettingDialog;
import com.calnedor.hang.rtprinter.dialog.UsbDeviceChooseDialog;
import com.calnedor.hang.rtprinter.dialog.WifiDeviceChooseDialog;
import com.melritor.driver.LabelBluetoothPrintDriver;
import com.melritor.driver.LabelUsbPrintDriver;
import com.melritor.driver.LabelWifiPrintDriver;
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
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * 标签设置界面
 */
public class LabelSettingActivity extends Activity implements Observer {

    /**
     * Key for the last Wifi address text. It is written in update() only after a successful
     * connect while the state is 19, and initSetting reads it back into the Wifi row.
     */
    private static final String SP_KEY_LABEL_WIFI_ADDRESS = "labelWifiAddress";

    /**
     * Key for the size string in the "W*H" form. initSetting reads it and saveSetting writes it.
     * Unlike the other keys it is public.
     */
    public static final String SP_KEY_LABEL_SIZE = "labelSize";
    /**
     * Keys for the other five settings. Each value is stored as the plain string shown in its text
     * view, such as "3" for the gap.
     */
    private static final String SP_KEY_LABEL_GAP = "labelGap";
    private static final String SP_KEY_LABEL_COPIES = "labelCopies";
    private static final String SP_KEY_LABEL_SPEED = "labelSpeed";
    private static final String SP_KEY_LABEL_DENSITY = "labelDensity";
    private static final String SP_KEY_LABEL_DIRECTION = "labelDirection";

    /**
     * Request code sent with ACTION_REQUEST_ENABLE and matched in onActivityResult. The two sites
     * must use the same constant.
     */
    private static final int REQUEST_ENABLE_BT = 0xf0;

    /**
     * The "setting" preferences file, opened by initSetting. saveSetting and update() write
     * through it, so initSetting must have run first, which onCreate ensures.
     */
    private SharedPreferences sp;
    /**
     * Fetched again on each Bluetooth row click. A null value means the device has no Bluetooth
     * adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Device picked in the Bluetooth dialog. connectBluetooth passes it to the driver.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * Set by the USB dialog and cleared on detach. connect() asks UsbManager about permission for
     * this device.
     */
    private UsbDevice mUsbDevice;
    /**
     * Obtained lazily the first time a USB connect is attempted.
     */
    private UsbManager mUsbManager;
    /**
     * Created once in registerUsbReceiver and reused. Its callbacks finish a connect after
     * permission is granted and reset the USB row on detach.
     */
    private UsbDeviceReceiver mUsbReceiver;
    /**
     * Built once with the detach action and the custom permission action.
     */
    private IntentFilter usbIntentFilter;

    /**
     * Selected transport, one of the three constants below. It starts as Bluetooth and changes
     * only in the radio group listener. connect() and notifyModeChanged() both switch on it.
     */
    private int currentMode = BLUETOOTH_MODE;
    private static final int BLUETOOTH_MODE = 1;
    private static final int USB_MODE = 2;
    private static final int WIFI_MODE = 3;

    /**
     * True while mUsbReceiver is registered. onDestroy uses it to unregister only what was
     * registered, and the USB dialog uses it to register at most once.
     */
    private boolean mUsbRegistered = false;

    /**
     * Shows RTApplication's connection state text. onResume and update() refresh it.
     */
    private TextView tvConnectState;

    /**
     * Device rows for the three transports. After notifyModeChanged only the row for currentMode
     * is visible.
     */
    private LinearLayout llConnectSpinnerBluetooth;
    private LinearLayout llConnectSpinnerUSB;
    private LinearLayout llConnectSpinnerWifi;
    /**
     * Texts inside the device rows. connect() treats an empty text as "no device chosen", so these
     * texts decide whether a connect is attempted.
     */
    private TextView tvConnectSpinnerBluetooth;
    private TextView tvConnectSpinnerUSB;
    private TextView tvConnectSpinnerWifi;
    private RadioGroup rgConnectMode;

    /**
     * Setting rows. Each one opens a list dialog when clicked.
     */
    private LinearLayout llSpinnerSize, llSpinnerGap;
    private LinearLayout llSpinnerCopies, llSpinnerSpeed;
    private LinearLayout llSpinnerDensity, llSpinnerDirection;
    /**
     * Working values of the six settings. They differ from the stored values until saveSetting
     * copies them.
     */
    private TextView tvSpinnerSize, tvSpinnerGap;
    private TextView tvSpinnerCopies, tvSpinnerSpeed;
    private TextView tvSpinnerDensity, tvSpinnerDirection;

    /**
     * Size string in the "W*H" form, as last loaded or saved.
     */
    private String labelSize;

    /**
     * Progress dialog created once and reused by showProgressDialog. update() dismisses it when a
     * connect result arrives.
     */
    private CustomProcessDialog mDialog;

    /**
     * Set by any pick in a list dialog, even one that reselects the shown value, and cleared by
     * saveSetting. It decides whether the back press prompts and whether the save button writes
     * anything.
     */
    private boolean mSettingChanged = false;
    /**
     * Holds this activity, so anonymous listeners can pass it to toasts, system services and
     * intents.
     */
    private Context mContext;
    /**
     * Back row in the layout. Its click goes through onBackPressed, so the unsaved-changes prompt
     * also applies to it.
     */
    private LinearLayout back;

    /**
     * Simple class name used as the log tag.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Registers with both observables before the views are built, so results arriving later reach
     * update(); onDestroy removes both. initView must run before setListener and initSetting,
     * because both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_label);
        LogUtils.v(TAG, "onCreate");
        mContext = this;
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        RTApplication.addActivity(this);

        initView();
        setListener();
        initSetting();
    }

    /**
     * When an intent is delivered to an existing instance, reloads the stored values into the
     * texts. Any text edited but not saved is replaced, while mSettingChanged keeps its value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initSetting();
    }

    /**
     * Finds each row, then the child with id text inside it, so every row layout must contain a
     * TextView with that id. The hints on the device texts show while their text is empty.
     */
    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);

        tvConnectState = (TextView) findViewById(R.id.connect_state);

        llConnectSpinnerBluetooth = (LinearLayout) findViewById(R.id.ll_label_setting_connect_spinner_bluetooth);
        llConnectSpinnerUSB = (LinearLayout) findViewById(R.id.ll_label_setting_connect_spinner_usb);
        llConnectSpinnerWifi = (LinearLayout) findViewById(R.id.ll_label_setting_connect_spinner_wifi);

        llSpinnerSize = (LinearLayout) findViewById(R.id.ll_label_setting_spinner_size);
        llSpinnerGap = (LinearLayout) findViewById(R.id.ll_label_setting_spinner_gap);
        llSpinnerCopies = (LinearLayout) findViewById(R.id.ll_label_setting_spinner_copies);
        llSpinnerSpeed = (LinearLayout) findViewById(R.id.ll_label_setting_spinner_speed);
        llSpinnerDensity = (LinearLayout) findViewById(R.id.ll_label_setting_spinner_density);
        llSpinnerDirection = (LinearLayout) findViewById(R.id.ll_label_setting_spinner_direction);

        tvConnectSpinnerBluetooth = (TextView) llConnectSpinnerBluetooth.findViewById(R.id.text);
        tvConnectSpinnerUSB = (TextView) llConnectSpinnerUSB.findViewById(R.id.text);
        tvConnectSpinnerWifi = (TextView) llConnectSpinnerWifi.findViewById(R.id.text);

        tvConnectSpinnerBluetooth.setHint(R.string.choose_bluetooth_device);
        tvConnectSpinnerUSB.setHint(R.string.choose_usb_device);
        tvConnectSpinnerWifi.setHint(R.string.choose_wifi_device);

        tvSpinnerSize = (TextView) llSpinnerSize.findViewById(R.id.text);
        tvSpinnerGap = (TextView) llSpinnerGap.findViewById(R.id.text);
        tvSpinnerCopies = (TextView) llSpinnerCopies.findViewById(R.id.text);
        tvSpinnerSpeed = (TextView) llSpinnerSpeed.findViewById(R.id.text);
        tvSpinnerDensity = (TextView) llSpinnerDensity.findViewById(R.id.text);
        tvSpinnerDirection = (TextView) llSpinnerDirection.findViewById(R.id.text);

        rgConnectMode = (RadioGroup) findViewById(R.id.rg_label_setting_connect_mode);
    }

    /**
     * Reads every setting with a default and pushes it to both the views and RTApplication's
     * static fields, so other code reading those fields sees the saved values. With an empty file
     * the size defaults to the first entry of label_setting_size, gap to "3", copies to "1", speed
     * to "2", and density and direction to "0".
     */
    private void initSetting() {
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        // The Wifi row starts from the last address that connected successfully, or stays empty so
        // its hint shows.
        tvConnectSpinnerWifi.setText(sp.getString(SP_KEY_LABEL_WIFI_ADDRESS, ""));
        labelSize = sp.getString(SP_KEY_LABEL_SIZE, getResources().getStringArray(R.array.label_setting_size)[0]);
        // The stored size has the form "W*H", as in the label_setting_size array, and is split on
        // the "*". Both parts are read without a length check, so a value with no "*" throws at
        // widthHeight[1]. For example, "40*30" gives width
        // "40" and height "30".
        String[] widthHeight = labelSize.split("\\*");
        RTApplication.labelWidth = widthHeight[0];
        RTApplication.labelHeight = widthHeight[1];
        LogUtils.d(TAG, "labelWidth = " + RTApplication.labelWidth);
        LogUtils.d(TAG, "labelHeight = " + RTApplication.labelHeight);

        tvSpinnerSize.setText(labelSize);
        // The assignment inside setText stores the value in RTApplication and shows it in one
        // step. The same pattern repeats for the next four settings.
        tvSpinnerGap.setText(RTApplication.labelGap = sp.getString(SP_KEY_LABEL_GAP, "3"));
        tvSpinnerCopies.setText(RTApplication.labelCopies = sp.getString(SP_KEY_LABEL_COPIES, "1"));
        tvSpinnerSpeed.setText(RTApplication.labelSpeed = sp.getString(SP_KEY_LABEL_SPEED, "2"));
        tvSpinnerDensity.setText(RTApplication.labelDensity = sp.getString(SP_KEY_LABEL_DENSITY, "0"));
        tvSpinnerDirection.setText(RTApplication.labelDirection = sp.getString(SP_KEY_LABEL_DIRECTION, "0"));
    }

    /**
     * Attaches the handlers for the back row, the transport radio group, the three device rows and
     * the six setting rows. Every handler only opens a dialog or changes the visibility of rows.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //选择连接模式(蓝牙、USB 或 Wifi)
        rgConnectMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three buttons leave currentMode unchanged. Each case sets the
                // mode before calling notifyModeChanged, so the visible row matches the mode.
                switch (checkedId) {
                    case R.id.rb_label_setting_bluetooth:
                        currentMode = BLUETOOTH_MODE;
                        notifyModeChanged();
                        break;
                    case R.id.rb_label_setting_usb:
                        currentMode = USB_MODE;
                        notifyModeChanged();
                        break;
                    case R.id.rb_label_setting_wifi:
                        currentMode = WIFI_MODE;
                        notifyModeChanged();
                        break;
                }
            }
        });

        //选择蓝牙打印机
        llConnectSpinnerBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is looked up on every click rather than cached at creation.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    ToastUtil.show(mContext, R.string.device_does_not_support_bluetooth);
                } else if (!mBluetoothAdapter.isEnabled()) {
                    // 未打开蓝牙
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The chooser opens from onActivityResult only if the user lets Bluetooth turn
                    // on. A refusal ends the flow with no dialog.
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    // 蓝牙已打开
                    showBluetoothDeviceChooseDialog();
                }
            }
        });

        //选择USB打印机列表
        llConnectSpinnerUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUSBDeviceChooseDialog();
            }
        });
        //选择Wifi设备
        llConnectSpinnerWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiDeviceChooseDialog();
            }
        });
        //选择标签纸大小
        llSpinnerSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeChooseDialog();
            }
        });
        //选择标签纸间隙
        llSpinnerGap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGapChooseDialog();
            }
        });
        //选择打印份数
        llSpinnerCopies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopiesChooseDialog();
            }
        });
        //选择打印速度
        llSpinnerSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedChooseDialog();
            }
        });
        //选择打印浓度
        llSpinnerDensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDensityChooseDialog();
            }
        });
        //选择打印方向
        llSpinnerDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectionChooseDialog();
            }
        });
    }

    /**
     * Makes exactly one device row visible. Only visibility changes; the picked devices and texts
     * of the other transports are kept, so switching back shows the earlier choice.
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

    /**
     * Opens the Bluetooth chooser. A picked device shows its name, or its address when the name is
     * null or empty. connect() later tests that text for emptiness, and mBluetoothDevice keeps the
     * device itself.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceChooseDialog bluetoothDeviceChooseDialog = new BluetoothDeviceChooseDialog();
        bluetoothDeviceChooseDialog.setOnDeviceItemClickListener(new BluetoothDeviceChooseDialog.onDeviceItemClickListener() {
            @Override
            public void onDeviceItemClick(BluetoothDevice device) {
                if (TextUtils.isEmpty(device.getName())) {
                    tvConnectSpinnerBluetooth.setText(device.getAddress());
                } else {
                    tvConnectSpinnerBluetooth.setText(device.getName());
                }
                mBluetoothDevice = device;
            }
        });
        bluetoothDeviceChooseDialog.show(getFragmentManager(), null);
    }

    private void showUSBDeviceChooseDialog() {
        // Registers the receiver before the dialog opens, so permission and detach broadcasts are
        // caught once a device is chosen.
        if (!mUsbRegistered) {
            registerUsbReceiver();
            mUsbRegistered = true;
        }
        UsbDeviceChooseDialog usbDeviceChooseDialog = new UsbDeviceChooseDialog();
        usbDeviceChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUsbDevice = (UsbDevice) parent.getAdapter().getItem(position);
                // The row text is the print_device string followed by the list position; for
                // example, position 0 gives that string plus "0". It identifies the position, not
                // the device.
                tvConnectSpinnerUSB.setText(getString(R.string.print_device) + position);
                usbDeviceChooseDialog.dismiss();
            }
        });
        usbDeviceChooseDialog.show(getFragmentManager(), null);
    }

    /**
     * Registers one receiver for USB detach and permission results. The receiver and the filter
     * are created only on the first call and reused afterwards.
     */
    private void registerUsbReceiver() {
        if (mUsbReceiver == null) {
            mUsbReceiver = new UsbDeviceReceiver(new UsbDeviceReceiver.CallBack() {
                @Override
                public void onPermissionGranted(UsbDevice usbDevice) {
                    // After the user grants permission, the connect continues here the same way
                    // connect() does for a device that already had permission.
                    showProgressDialog();
                    connectUsb(usbDevice);
                }

                @Override
                public void onDeviceAttached(UsbDevice usbDevice) {

                }

                @Override
                public void onDeviceDetached(UsbDevice usbDevice) {
                    // Stops the USB driver and clears the choice. The null text brings back the
                    // hint, and connect() then asks the user to choose a USB device.
                    LabelUsbPrintDriver.getInstance().stop();
                    mUsbDevice = null;
                    tvConnectSpinnerUSB.setText(null);
                }
            });
        }
        if (usbIntentFilter == null) {
            usbIntentFilter = new IntentFilter();
            usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // This custom action must match the intent built in connect(), because the permission
            // result arrives as this broadcast.
            usbIntentFilter.addAction("com.hang.usb.action.USB_PERMISSION");
        }
        // On O and later the overload with a receiver flag is used; earlier releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mUsbReceiver, usbIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mUsbReceiver, usbIntentFilter);
        }
        mUsbRegistered = true;
    }

    // 选择Wifi设备
    private void showWifiDeviceChooseDialog() {
        // Passes the current Wifi text as the "address" argument, so the dialog can start from it.
        // The positive callback writes the entered text back, and connectWifi later parses that
        // text.
        WifiDeviceChooseDialog wifiDeviceChooseDialog = new WifiDeviceChooseDialog();
        Bundle args = new Bundle();
        args.putString("address", tvConnectSpinnerWifi.getText().toString());
        wifiDeviceChooseDialog.setArguments(args);
        wifiDeviceChooseDialog.setOnClickListener(new CustomDialogInterface.onPositiveClickListener() {
            @Override
            public void onDialogPositiveClick(String text) {
                tvConnectSpinnerWifi.setText(text);
            }
        });
        wifiDeviceChooseDialog.show(getFragmentManager(), null);
    }

    // 选择标签纸大小
    private void showSizeChooseDialog() {
        // The choices come from the label_setting_size array, and its entries must use the "W*H"
        // form for saveSetting's split.
        final BasicListDialog sizeChooseDialog = new BasicListDialog();
        ArrayList<String> contentList =
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.label_setting_size)));
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.choose_size));
        args.putStringArrayList("list", contentList);
        sizeChooseDialog.setArguments(args);
        sizeChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the text view changes here. RTApplication and the preferences keep the old
                // value until saveSetting runs.
                mSettingChanged = true;
                tvSpinnerSize.setText(parent.getAdapter().getItem(position).toString());
                sizeChooseDialog.dismiss();
            }
        });
        sizeChooseDialog.show(getFragmentManager(), null);
    }

    // 选择标签纸间隙
    private void showGapChooseDialog() {
        final BasicListDialog gapChooseDialog = new BasicListDialog();
        ArrayList<String> contentList = new ArrayList<String>();
        // Offers gaps from "0" to "3". The picked string later goes unchanged to SetGAP.
        for (int i = 0; i < 4; i++) {
            contentList.add(String.valueOf(i));
        }
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.choose_gap));
        args.putStringArrayList("list", contentList);
        gapChooseDialog.setArguments(args);
        gapChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingChanged = true;
                tvSpinnerGap.setText(parent.getAdapter().getItem(position).toString());
                gapChooseDialog.dismiss();
            }
        });
        gapChooseDialog.show(getFragmentManager(), null);
    }

    // 选择打印份数
    private void showCopiesChooseDialog() {
        final BasicListDialog copiesChooseDialog = new BasicListDialog();
        ArrayList<String> contentList = new ArrayList<String>();
        // Offers copies from "1" to "99". The value is stored in labelCopies, but initPrinter does
        // not send it.
        for (int i = 1; i < 100; i++) {
            contentList.add(String.valueOf(i));
        }
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.choose_print_copies));
        args.putStringArrayList("list", contentList);
        copiesChooseDialog.setArguments(args);
        copiesChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingChanged = true;
                tvSpinnerCopies.setText(parent.getAdapter().getItem(position).toString());
                copiesChooseDialog.dismiss();
            }
        });
        copiesChooseDialog.show(getFragmentManager(), null);
    }

    // 选择打印速度
    private void showSpeedChooseDialog() {
        final BasicListDialog speedChooseDialog = new BasicListDialog();
        ArrayList<String> contentList = new ArrayList<String>();
        // Offers speeds from "2" to "5", so the default "2" is the lowest choice.
        for (int i = 2; i < 6; i++) {
            contentList.add(String.valueOf(i));
        }
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.choose_speed));
        args.putStringArrayList("list", contentList);
        speedChooseDialog.setArguments(args);
        speedChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingChanged = true;
                tvSpinnerSpeed.setText(parent.getAdapter().getItem(position).toString());
                speedChooseDialog.dismiss();
            }
        });
        speedChooseDialog.show(getFragmentManager(), null);
    }

    // 选择打印浓度
    private void showDensityChooseDialog() {
        final BasicListDialog densityChooseDialog = new BasicListDialog();
        ArrayList<String> contentList = new ArrayList<String>();
        // Offers densities from "0" to "15", sent unchanged to SetDENSITY.
        for (int i = 0; i < 16; i++) {
            contentList.add(String.valueOf(i));
        }
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.choose_density));
        args.putStringArrayList("list", contentList);
        densityChooseDialog.setArguments(args);
        densityChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingChanged = true;
                tvSpinnerDensity.setText(parent.getAdapter().getItem(position).toString());
                densityChooseDialog.dismiss();
            }
        });
        densityChooseDialog.show(getFragmentManager(), null);
    }

    // 选择打印方向
    private void showDirectionChooseDialog() {
        final BasicListDialog directionChooseDialog = new BasicListDialog();
        ArrayList<String> contentList = new ArrayList<String>();
        // Offers directions "0" and "1", sent unchanged to SetDIRECTION.
        for (int i = 0; i < 2; i++) {
            contentList.add(String.valueOf(i));
        }
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.choose_direction));
        args.putStringArrayList("list", contentList);
        directionChooseDialog.setArguments(args);
        directionChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingChanged = true;
                tvSpinnerDirection.setText(parent.getAdapter().getItem(position).toString());
                directionChooseDialog.dismiss();
            }
        });
        directionChooseDialog.show(getFragmentManager(), null);
    }

    /**
     * Dispatches clicks by view id. Ids other than the three handled here do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            //连接打印机
            case R.id.tv_setting_label_connect:
                // Any state other than UNCONNECTED first shows the disconnect dialog. Confirming
                // stops the current driver and then connects with the current mode, so one
                // transport can replace another.
                if (RTApplication.getConnState() != Contants.UNCONNECTED) {
                    final DisconnectDialog disconnectDialog = new DisconnectDialog();
                    disconnectDialog.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnect();
                            connect();
                        }
                    });
                    disconnectDialog.show(getFragmentManager(), null);
                } else {
                    connect();
                }
                break;
            //打印自测页
            case R.id.tv_label_setting_print_self_test_page:
                printSelfTestPage();
                break;
            //保存设置
            case R.id.tv_label_setting_save_setting:
                // The success toast shows even when nothing changed and nothing was written.
                if (mSettingChanged) {
                    saveSetting();
                }
                ToastUtil.show(mContext, R.string.success_saved);
                break;
        }
    }

    // 断开连接
    private void disconnect() {
        // Stops the driver matching the current state, using the same mapping as printSelfTestPage
        // and initPrinter: 17 uses the Bluetooth driver, 18 the USB driver and 19 the Wifi driver.
        // Any other state stops nothing.
        switch (RTApplication.getConnState()) {
            case 17:
                LabelBluetoothPrintDriver.getInstance().stop();
                break;
            case 18:
                LabelUsbPrintDriver.getInstance().stop();
                break;
            case 19:
                LabelWifiPrintDriver.getInstance().stop();
                break;
        }
    }

    // 连接
    private void connect() {
        // Each mode first checks its row text, then shows the progress dialog and starts the
        // connect. update() closes the dialog when a result arrives.
        switch (currentMode) {
            case BLUETOOTH_MODE:
                if (TextUtils.isEmpty(tvConnectSpinnerBluetooth.getText().toString())) {
                    ToastUtil.show(mContext, R.string.tip_choose_bluetooth_device);
                } else {
                    showProgressDialog();
                    connectBluetooth();
                }
                break;
            case USB_MODE:
                if (TextUtils.isEmpty(tvConnectSpinnerUSB.getText().toString())) {
                    ToastUtil.show(mContext, R.string.tip_choose_usb_device);
                } else {
                    if (mUsbManager == null) {
                        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                    }
                    // Without permission only the request is sent. The connect then runs from the
                    // receiver's onPermissionGranted when the matching broadcast arrives, so no
                    // progress dialog is shown here.
                    if (!mUsbManager.hasPermission(mUsbDevice)) {
                        // The broadcast action matches the one added to usbIntentFilter, so the
                        // result reaches mUsbReceiver.
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                                "com.hang.usb.action.USB_PERMISSION"), 0);
                        mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                    } else {
                        showProgressDialog();
                        connectUsb(mUsbDevice);
                    }
                }
                break;
            case WIFI_MODE:
                if (TextUtils.isEmpty(tvConnectSpinnerWifi.getText().toString())) {
                    ToastUtil.show(mContext, R.string.tip_choose_wifi_device);
                } else {
                    showProgressDialog();
                    connectWifi();
                }
                break;
        }
    }

    /**
     * Calls start on the driver singleton before connecting it to mBluetoothDevice, the device
     * picked in the chooser.
     */
    private void connectBluetooth() {
        LabelBluetoothPrintDriver labelBluetoothPrintDriver = LabelBluetoothPrintDriver.getInstance();
        labelBluetoothPrintDriver.start();
        labelBluetoothPrintDriver.connect(mBluetoothDevice);
    }

    /**
     * Only connects the USB driver singleton; unlike the Bluetooth path, no start call is made.
     */
    private void connectUsb(final UsbDevice usbDevice) {
        LabelUsbPrintDriver labelUsbPrintDriver = LabelUsbPrintDriver.getInstance();
        labelUsbPrintDriver.connect(usbDevice);
    }

    /**
     * Opens the socket on a new thread instead of the UI thread. The outcome reaches update()
     * through ConnResultObservable.
     */
    private void connectWifi() {
        new Thread(new Runnable() {
            public void run() {
                LabelWifiPrintDriver labelWifiPrintDriver = LabelWifiPrintDriver.getInstance();
                // The text must be host:port. After trimming, "abc:9100" splits into host "abc"
                // and port 9100, which Integer.valueOf parses.
                String[] address = tvConnectSpinnerWifi.getText().toString().trim().split(":");
                labelWifiPrintDriver.WIFISocket(address[0], Integer.valueOf(address[1]));
            }
        }).start();
    }

    // 打印自测页
    private void printSelfTestPage() {
        // State 16 shows the connect tip. States 17, 18 and 19 each run Begin, SetCLS and
        // SelftestPrint, in that order, on the matching driver. Other states do nothing.
        switch (RTApplication.getConnState()) {
            case 16:
                ToastUtil.show(mContext, R.string.tip_connect);
                break;
            case 17:
                LabelBluetoothPrintDriver labelBluetoothPrintDriver = LabelBluetoothPrintDriver.getInstance();
                labelBluetoothPrintDriver.Begin();
                labelBluetoothPrintDriver.SetCLS();
                labelBluetoothPrintDriver.SelftestPrint();
                break;
            case 18:
                LabelUsbPrintDriver labelUsbPrintDriver = LabelUsbPrintDriver.getInstance();
                labelUsbPrintDriver.Begin();
                labelUsbPrintDriver.SetCLS();
                labelUsbPrintDriver.SelftestPrint();
                break;
            case 19:
                LabelWifiPrintDriver labelWifiPrintDriver = LabelWifiPrintDriver.getInstance();
                labelWifiPrintDriver.Begin();
                labelWifiPrintDriver.SetCLS();
                labelWifiPrintDriver.SelftestPrint();
                break;
        }
    }

    // 保存设置
    private void saveSetting() {
        // Reads the working values back from the texts, so what is saved is exactly what is shown.
        labelSize = tvSpinnerSize.getText().toString();
        // Appends "mm" to each run of digits; for example, "40*30" becomes "40mm*30mm". The result
        // goes only into labelSizeStr, never into the preferences.
        RTApplication.labelSizeStr = labelSize.replaceAll("(\\d+)", "$1mm");
        // This split needs the same "W*H" format as initSetting. The size text only comes from the
        // label_setting_size array, so its entries must follow that format.
        String[] widthHeight = labelSize.split("\\*");
        RTApplication.labelWidth = widthHeight[0];
        RTApplication.labelHeight = widthHeight[1];
        LogUtils.d(TAG, "labelWidth = " + RTApplication.labelWidth);
        LogUtils.d(TAG, "labelHeight = " + RTApplication.labelHeight);
        RTApplication.labelGap = tvSpinnerGap.getText().toString();
        RTApplication.labelCopies = tvSpinnerCopies.getText().toString();
        RTApplication.labelSpeed = tvSpinnerSpeed.getText().toString();
        RTApplication.labelDensity = tvSpinnerDensity.getText().toString();
        RTApplication.labelDirection = tvSpinnerDirection.getText().toString();

        // apply() writes in the background. The RTApplication fields above are already updated, so
        // code reading them sees the new values at once.
        sp.edit()
                .putString(SP_KEY_LABEL_SIZE, labelSize)
                .putString(SP_KEY_LABEL_GAP, RTApplication.labelGap)
                .putString(SP_KEY_LABEL_COPIES, RTApplication.labelCopies)
                .putString(SP_KEY_LABEL_SPEED, RTApplication.labelSpeed)
                .putString(SP_KEY_LABEL_DENSITY, RTApplication.labelDensity)
                .putString(SP_KEY_LABEL_DIRECTION, RTApplication.labelDirection)
                .apply();
        // Cleared before initPrinter runs, so a later back press does not prompt again for the
        // same edits.
        mSettingChanged = false;
        initPrinter();
    }

    /**
     * Sends the stored settings to the connected printer as one Begin … endPro sequence on the
     * driver that matches the state. The three cases differ only in the driver. The second gap
     * argument "0", code page "850" and reference "0","0" are fixed. In other states nothing is
     * sent, and the values go out on the next successful connect, which calls this from update().
     */
    private void initPrinter() {
        switch (RTApplication.getConnState()) {
            case 17:
                LabelBluetoothPrintDriver labelBluetoothPrintDriver = LabelBluetoothPrintDriver.getInstance();
                labelBluetoothPrintDriver.Begin();
                labelBluetoothPrintDriver.SetGAP(RTApplication.labelGap, "0");
                labelBluetoothPrintDriver.SetSPEED(RTApplication.labelSpeed);
                labelBluetoothPrintDriver.SetDENSITY(RTApplication.labelDensity);
                labelBluetoothPrintDriver.SetDIRECTION(RTApplication.labelDirection);
                labelBluetoothPrintDriver.SetSize(RTApplication.labelWidth, RTApplication.labelHeight);
                labelBluetoothPrintDriver.SetCODEPAGE("850");
                labelBluetoothPrintDriver.SetREFERENCE("0", "0");
                labelBluetoothPrintDriver.endPro();
                break;
            case 18:
                LabelUsbPrintDriver labelUsbPrintDriver = LabelUsbPrintDriver.getInstance();
                labelUsbPrintDriver.Begin();
                labelUsbPrintDriver.SetGAP(RTApplication.labelGap, "0");
                labelUsbPrintDriver.SetSPEED(RTApplication.labelSpeed);
                labelUsbPrintDriver.SetDENSITY(RTApplication.labelDensity);
                labelUsbPrintDriver.SetDIRECTION(RTApplication.labelDirection);
                labelUsbPrintDriver.SetSize(RTApplication.labelWidth, RTApplication.labelHeight);
                labelUsbPrintDriver.SetCODEPAGE("850");
                labelUsbPrintDriver.SetREFERENCE("0", "0");
                labelUsbPrintDriver.endPro();
                break;
            case 19:
                LabelWifiPrintDriver labelWifiPrintDriver = LabelWifiPrintDriver.getInstance();
                labelWifiPrintDriver.Begin();
                labelWifiPrintDriver.SetGAP(RTApplication.labelGap, "0");
                labelWifiPrintDriver.SetSPEED(RTApplication.labelSpeed);
                labelWifiPrintDriver.SetDENSITY(RTApplication.labelDensity);
                labelWifiPrintDriver.SetDIRECTION(RTApplication.labelDirection);
                labelWifiPrintDriver.SetSize(RTApplication.labelWidth, RTApplication.labelHeight);
                labelWifiPrintDriver.SetCODEPAGE("850");
                labelWifiPrintDriver.SetREFERENCE("0", "0");
                labelWifiPrintDriver.endPro();
                break;
        }
    }

    /**
     * Continues the Bluetooth row click once Bluetooth is turned on. Other request codes and
     * cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            // 蓝牙已打开
            showBluetoothDeviceChooseDialog();
        }
    }

    /**
     * Refreshes the state text from RTApplication every time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    /**
     * Removes both observers and, if registered, the USB receiver, so no observable or broadcast
     * callbacks reach the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
        if (mUsbRegistered) {
            unregisterReceiver(mUsbReceiver);
            mUsbRegistered = false;
        }
        RTApplication.removeActivity(this);
    }

    /**
     * Called by the two observables this activity registered with. The result branch casts data to
     * Integer.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Events are acted on only when RTApplication.hslablemode is 0. Otherwise these shared
        // observables may be updated for another screen, and this one ignores them.
        if (RTApplication.hslablemode == 0) {
            if (observable == ConnStateObservable.getInstance()) {
                // ConnStateObservable sends the state's number; its text comes from RTApplication.
                tvConnectState.setText(RTApplication.getConnStateString());
            } else if (observable == ConnResultObservable.getInstance()) {
                // Any connect result closes the progress dialog opened by showProgressDialog,
                // if it was opened and is still showing.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // 33 shows the failure toast and 34 the success toast. Any other value only closes
                // the dialog.
                switch ((Integer) data) {
                    case 33:
                        ToastUtil.show(mContext, getString(R.string.fail_connect));
                        break;
                    case 34:
                        ToastUtil.show(mContext, getString(R.string.success_connect));
                        // Only a Wifi connection stores its address, so the next initSetting fills
                        // the Wifi row with the last address that connected.
                        if (RTApplication.getConnState() == 19) {
                            sp.edit().putString(SP_KEY_LABEL_WIFI_ADDRESS, tvConnectSpinnerWifi.getText().toString()).apply();
                        }
                        // Sends the current settings right after connecting, so the printer
                        // matches this screen's saved values.
                        initPrinter();
                        break;
                }
            }
        }
    }

    // 显示连接过程对话框
    private void showProgressDialog() {
        // A single instance is kept, so update() can dismiss the one this method showed.
        if (mDialog == null) {
            mDialog = new CustomProcessDialog();
        }
        mDialog.show(getFragmentManager(), null);
    }

    /**
     * With unsaved edits the save dialog decides: both buttons open MainActivity, and only the
     * positive one saves first. Without edits MainActivity opens directly.
     */
    @Override
    public void onBackPressed() {
        if (mSettingChanged) {
            final SaveSettingDialog saveSettingDialog = new SaveSettingDialog();
            saveSettingDialog.setNoticeDialogListener(new CustomDialogInterface.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    saveSetting();
                    startMain();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    startMain();
                }
            });
            saveSettingDialog.show(getFragmentManager(), null);
        } else {
            startMain();
        }
    }

    /**
     * Starts MainActivity with a slide-in-from-right transition. finish() is not called here, so
     * this activity stays in the back stack.
     */
    private void startMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
