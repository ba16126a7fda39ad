/*
 * Hosts the app's three tab pages (connect, print, settings) in a ViewPager. It loads saved
 * printer and label settings from the "setting" preferences into static fields of RTApplication,
 * and asks for the runtime permissions the Android version needs. NFC intents, from launch or from
 * onNewIntent, are read in onResume, and the first NDEF text record goes to the connect page's
 * Handler unless a printer is already connected. Back press opens an exit confirmation popup.
 * onDestroy unregisters from the connection-state observable and stops every printer driver
 * singleton.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.FragmentPager;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.fragment.ConnectFragmentSec;
import com.calnedor.hang.rtprinter.fragment.PrintFragment;
import com.calnedor.hang.rtprinter.fragment.SettingFragment;
import com.calnedor.hang.rtprinter.listener.OnPageChange;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.EnhancedStatusBarUtils;
import com.calnedor.hang.rtprinter.util.ImageLoader;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.util.WifiCheckStatus;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;
import com.melritor.driver.LabelBluetoothPrintDriver;
import com.melritor.driver.LabelUsbPrintDriver;
import com.melritor.driver.LabelWifiPrintDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * APP主界面
 */
public class MainActivity extends FragmentActivity implements Observer {
    private String TAG = "rongtaPrintMainA";
    private static final int REQUEST_PERMISSIONS = 0;
    private int reqpower_Location_Times = 0;

    /**
     * Checked on API 23 to 30; API 31 and later check PERMISSIONS15 instead.
     */
    private String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION","android.permission.WRITE_EXTERNAL_STORAGE",};
    private String[] PERMISSIONS12 = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE","android.permission.BLUETOOTH_CONNECT","android.permission.BLUETOOTH_SCAN"};
    /**
     * Checked on API 31 (Android 12) and later, where Bluetooth scanning and connecting need
     * runtime grants.
     */
    private String[] PERMISSIONS15 = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_CONNECT","android.permission.BLUETOOTH_SCAN"};

    private ViewPager viewPager;
    private FragmentPager adapter;
    private List<Fragment> listFragment;

    private LayoutInflater inflater;

    private Context context;
    private ImageButton btn_conncet, btn_print, btn_setting;
    private TextView tv_connecct;
    private LinearLayout linear_connect, linear_print, linear_setting;

    private SharedPreferences s;


    /**
     * Message target of the connect page, taken from ConnectFragmentSec in initView; readNfcTag
     * sends NFC connection requests here.
     */
    private Handler mConnFragmentHandler;
    private NfcAdapter mnfcAdapter;


    /**
     * Cleared at the start of each CheckAllPermission call, so it holds only the permissions still
     * ungranted, which then become the request array.
     */
    private List<String> missingPermissions = new ArrayList<String>();


    /**
     * Picks the permission list by API level, collects the ungranted entries and either reports
     * success at once or asks the user.
     */
    private void CheckAllPermission() {
        missingPermissions.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (int i = 0; i < PERMISSIONS15.length; i++) {
                if (checkSelfPermission(PERMISSIONS15[i]) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(PERMISSIONS15[i]);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < PERMISSIONS.length; i++) {
                    if (checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(PERMISSIONS[i]);
                    }
                }

            } else {
                // Below Android 6 permissions are granted at install time, so nothing is collected
                // and the list stays empty; the empty-list branch below then calls onPermissionsGranted
                // a second time.
                onPermissionsGranted();
            }
        }
        // An empty list means everything needed is already granted, so no system dialog is shown.
        if (missingPermissions.size() == 0) {
            onPermissionsGranted();
        } else {
            // The request is only made when something is missing; its answer arrives in
            // onRequestPermissionsResult under REQUEST_PERMISSIONS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_PERMISSIONS);
            }
        }
    }

    /**
     * Only logs; no other step waits on it, so the activity carries on the same way whether or not
     * it is reached.
     */
    private void onPermissionsGranted() {
        Log.d("MainActivity", "有权限了");
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and status bar setup are applied before super.onCreate and setContentView
        // inflate the layout.
        DensityUtils.setOritation(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EnhancedStatusBarUtils.setImmersiveStatusBar(this, false);
        }
        // API 35 is Android 15; initView shows the bottom bar placeholder under the same check.
        if (Build.VERSION.SDK_INT >= 35) {

            EnhancedStatusBarUtils.setupCorrectLayoutBehavior(this);

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView has to run before checkNFCSupport, whose toast uses the context field that
        // initView sets.
        initView();//初始化

        //添加到退出Activity
        ExitApplication.getInstance().addActivity(this);
        CheckAllPermission();
        checkNFCSupport();
    }

    private void checkNFCSupport() {
        mnfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A null adapter means the device has no NFC; only a log line and a toast follow, and
        // nothing else reads mnfcAdapter.
        if (mnfcAdapter == null) {
            LogUtils.d(TAG, "设备不支持NFC");
            ToastUtil.show(context, R.string.nosupportNFC);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        /**
         * 保存新的intent，在onResume中处理
         */
        setIntent(intent);
    }

    private void nfcIntentDeal(Intent intent) {
        // Both actions go to readNfcTag, but readNfcTag only parses ACTION_NDEF_DISCOVERED, so a
        // TECH_DISCOVERED intent ends after its toast. An intent with no action, such as the empty
        // one set in onResume, matches neither branch.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            ToastUtil.show(context, "NfcAdapter.ACTION_TECH_DISCOVERED");
            readNfcTag(intent);
        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            ToastUtil.show(context, "NfcAdapter.ACTION_NDEF_DISCOVERED");
            readNfcTag(intent);
        }
    }

    private void initView() {
        context = this.getApplicationContext();
        // Builds whose package name is in this list are forced to US English by overwriting the
        // resource configuration; any other package keeps the device locale.
        String name = this.getPackageName();
        List<String>englishList = new ArrayList<>();
        englishList.add("com.calnedor.hang.tancaprinter");
        englishList.add("com.calnedor.hang.enprinter");
        englishList.add("com.calnedor.hang.bematech");
        englishList.add("com.calnedor.hang.rtenprinter");
        for (String englishName:englishList) {
            if (name.equals(englishName)) {
                Configuration config = new Configuration();
                config.locale = Locale.US;
                getResources().updateConfiguration(config, null);
                break;
            }
        }
        englishList.clear();
        s = getSharedPreferences("setting", 0);
        RTApplication.labelSizeStr = s.getString("labelSize", "48*60");
        // The stored size has the form "width*height", and the asterisk is escaped because split
        // takes a regex. The default "48*60" gives labelWidth "48" and labelHeight "60". The
        // stored value must contain an asterisk, or widhHeight[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] widhHeight= RTApplication.labelSizeStr.split("\\*");
        RTApplication.labelWidth=widhHeight[0];
        RTApplication.labelHeight=widhHeight[1];
        RTApplication.labelGap = s.getString("labelGap", "");
        RTApplication.labelSpeed = s.getString("labelSpeed", RTApplication.defaultSpeed);
        RTApplication.labelCopies = s.getString("labelCopies", "1");
        RTApplication.labelDensity = s.getString("labelDensity", RTApplication.defaultDensity);
        RTApplication.labelDirection = s.getString("labelDirection", "0");
        // An empty stored direction is normalised to "0", the same as the default.
        if (RTApplication.labelDirection.equals("")) {
            RTApplication.labelDirection = "0";
        }
        //热敏机型信息
        RTApplication.labelType=s.getString("labelType", "TSC");
        RTApplication.wifiip=s.getString("wifiip","0.0.0.0");
        RTApplication.wifiport=s.getInt("wifiport",9100);
        RTApplication.wifiname=s.getString("wifiname","");
        RTApplication.qiedaosetting=s.getInt("qiedao",0);//切刀设置保存
        RTApplication.beeper=s.getString("beeper","0");
        RTApplication.betwices=s.getString("betwices","1");
        RTApplication.betime=s.getString("betime","3");
        RTApplication.printertype=s.getInt("printertype",0);
        RTApplication.cashbox=s.getInt("cashbox",0);
        RTApplication.textEncodingSetting=s.getInt("TextEncoding",0);//文字编码默认0

        // Holds the application context rather than the activity, so this static field keeps no
        // reference to this screen.
        RTApplication.context=context;
        inflater = LayoutInflater.from(this);
        // Registers for connection-state changes; onDestroy removes the registration.
        ConnStateObservable.getInstance().addObserver(this);
        viewPager = (ViewPager) findViewById(R.id.tabpage);

        btn_conncet = (ImageButton) findViewById(R.id.main_btn_connect);
        btn_print = (ImageButton) findViewById(R.id.main_btn_print);
        btn_setting = (ImageButton) findViewById(R.id.main_btn_setting);
        tv_connecct = (TextView) findViewById(R.id.main_tv_conncet);

        linear_connect = (LinearLayout) findViewById(R.id.main_linear_connect);
        linear_print = (LinearLayout) findViewById(R.id.main_linear_print);
        linear_setting = (LinearLayout) findViewById(R.id.main_linear_setting);
        final View bottomBar = findViewById(R.id.bottom_bar_placeholder);
        // The placeholder is shown only on API 35 and later, matching the layout setup made in
        // onCreate.
        if (Build.VERSION.SDK_INT >= 35) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        ConnectFragmentSec fragment_Connect = new ConnectFragmentSec();//连接页面
        // The Handler is taken from the fragment right after construction, before the pager
        // attaches it; readNfcTag sends to it later.
        mConnFragmentHandler = fragment_Connect.ConnHandler();
        PrintFragment fragment_Print = new PrintFragment();//打印页面
        SettingFragment fragment_Setting = new SettingFragment();//设置页面

        listFragment = new ArrayList<Fragment>();
        // The order of insertion sets the page indexes: 0 connect, 1 print, 2 settings.
        // LinearOnClick relies on these indexes.
        listFragment.add(fragment_Connect);
        listFragment.add(fragment_Print);
        listFragment.add(fragment_Setting);
        adapter = new FragmentPager(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new OnPageChange(context, this));
        //保留所有页面，避免切换时销毁重绘
        viewPager.setOffscreenPageLimit(3);

        /**
         * 界面初始化的加载项
         */
        btn_conncet.setImageBitmap(ImageLoader.load(context, R.drawable.connect_on));
        // The connect tab starts in its selected look because the pager opens on page 0.
        tv_connecct.setTextColor(getResources().getColor(R.color.main));
        btn_print.setImageBitmap(ImageLoader.load(context, R.drawable.print_off));
        btn_setting.setImageBitmap(ImageLoader.load(context, R.drawable.settings_off));

        /**
         *  按键事件监听处理
         */
        linear_connect.setOnClickListener(new LinearOnClick());
        linear_print.setOnClickListener(new LinearOnClick());
        linear_setting.setOnClickListener(new LinearOnClick());

        btn_conncet.setOnClickListener(new LinearOnClick());
        btn_print.setOnClickListener(new LinearOnClick());
        btn_setting.setOnClickListener(new LinearOnClick());
    }




    @Override
    public void update(Observable observable, Object data) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    @Override
    public void onBackPressed() {
        popup();
    }

    /**
     * 退出APP
     */
    private void popup() {

        View view = inflater.inflate(R.layout.dialog_exit_app, null);
        // The final true makes the popup focusable, so it receives key events while shown; the
        // full-size dimensions let it cover the whole screen.
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // The window's own view anchors the popup.
        View rootview = getWindow().getDecorView();

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        TextView text_quxiao = (TextView) view.findViewById(R.id.exit_quxiao);
        TextView text_exit = (TextView) view.findViewById(R.id.exit_confirm);

        text_quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        text_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Dismisses first, then hands shutdown to ExitApplication, with which this
                // activity registered in onCreate.
                ExitApplication.getInstance().exitApplication();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the singleton observable from holding this destroyed activity.
        ConnStateObservable.getInstance().deleteObserver(this);
        // Every driver singleton is stopped, whichever one was in use; HsComPrintDriver is closed
        // with disConnect instead of stop.
        HsBluetoothPrintDriver.getInstance().stop();
        HsUsbPrintDriver.getInstance().stop();
        HsWifiPrintDriver.getInstance().stop();
        HsComPrintDriver.getInstance().disConnect();

        LabelBluetoothPrintDriver.getInstance().stop();
        LabelUsbPrintDriver.getInstance().stop();
        LabelWifiPrintDriver.getInstance().stop();

        WifiCheckStatus.getInstance().stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        // Handles both the launching intent and any intent stored by onNewIntent. It is posted to
        // the pager, so that on a first start the connect page exists to take the request.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                nfcIntentDeal(getIntent());
                // The empty replacement intent has no action, so on the next resume nfcIntentDeal
                // ignores it and the same tag is not read twice.
                setIntent(new Intent());
            }
        });

    }

    /**
     * 点击事件监听
     */
    private class LinearOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tab has a layout and an image button, and both IDs lead to the same page; the
            // false argument switches pages without the scroll animation.
            switch (v.getId()) {
                case R.id.main_linear_connect:
                case R.id.main_btn_connect:
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.main_linear_print:
                case R.id.main_btn_print:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.main_linear_setting:
                case R.id.main_btn_setting:
                    viewPager.setCurrentItem(2, false);
                    break;
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // An empty result array, which Android delivers when the request is cancelled,
                // counts as not granted.
                boolean allGranted = grantResults.length > 0;
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                // If any permission is denied, nothing further happens and the activity keeps
                // running with whatever was granted.
                if (allGranted) {
                    onPermissionsGranted();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Returns the text of an NFC Forum text record, or null when the record does not have the
     * well-known TNF and the text type.
     */
    public static String parseTextRecord(NdefRecord ndefRecord) {
        /**
         * 判断数据是否为NDEF文本格式
         */
        //判断TNF
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        //判断可变的长度的类型
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
            //获得字节数组,然后进行分析
            byte[] payload = ndefRecord.getPayload();
            //第一个字节为状态字节，最高位表示文本是UTF-8还是UTF-16
            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
            //状态字节的低6位为语言代码的长度
            int languageCodeLength = payload[0] & 0077;
            //语言代码，例如 "en"
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
            //获得字符串（除了状态字节以及语言代码外的内容）
            return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
        } catch (Exception e) {
            // Any failure, such as an empty payload or a language-code length that runs past the
            // end, becomes an IllegalArgumentException with no message, which readNfcTag catches.
            throw new IllegalArgumentException();
        }
    }


    private void readNfcTag(Intent intent) {
        // Total bytes across all NDEF messages; it is used only for the log line.
        int contentSize = 0;
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            LogUtils.d(TAG, "ACTION_NDEF_DISCOVERED");
            //NDEF 格式标签
            Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] ndefMessage = null;                  //存放NDEF消息
            if (parcelables != null) {
                ndefMessage = new NdefMessage[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    ndefMessage[i] = (NdefMessage) parcelables[i];
                    contentSize += ndefMessage[i].toByteArray().length;
                }

            }
            LogUtils.d(TAG, "contentSize=" + contentSize);
            // If the intent carries no NDEF messages extra, there is nothing to read.
            if (ndefMessage == null) {
                return;
            }
            try {
                // Only the first record of the first message is used. An empty message array makes
                // this index throw, and the catch below only logs it.
                NdefRecord ndefRecord_0 = ndefMessage[0].getRecords()[0];
                String textRecord_0 = parseTextRecord(ndefRecord_0);
                LogUtils.d(TAG, "textRecord=" + textRecord_0);
                if (mConnFragmentHandler == null) {
                    return;
                }
                // A request is forwarded only while no printer is connected. Its "value" is null
                // when the first record is not a text record.
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {

                    Message msg = mConnFragmentHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "NFC-Connection");
                    bundle.putString("value", textRecord_0);
                    msg.setData(bundle);
                    mConnFragmentHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "e.getMessage()=" + e.getMessage());
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(TAG, "oritation=" + newConfig);
    }
}
