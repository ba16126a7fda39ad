/*
 * onCreate registers scanReceiver, lists the results WifiManager already holds and starts a new
 * scan, whose completion broadcast refreshes the list. scanResults and the adapter are filled side
 * by side, so a list position indexes straight into scanResults and sets selected. sendWifiParam
 * reads the widgets on the UI thread, derives the security bytes from the selected network's
 * capabilities, hands the printer call to the app's executor and then posts a toast back to the UI
 * thread. The receiver is unregistered in onDestroy.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.BasePrintCmd;

import java.util.ArrayList;
import java.util.List;

/**
 * The connected printer's Wi-Fi: the networks of a Wi-Fi scan are listed, and the one picked, with
 * the password typed in, is sent to the printer with BasePrintCmd.setWifiParam. The CON_TYPE extra
 * "heatSensitive" sends the receipt printer's command, any other the label printer's.
 */
public class WifiSettingActivity extends BaseAct {

    private WifiManager wifiManager;
    /**
     * Kept parallel to the adapter's names; both are cleared and refilled together.
     */
    private final List<ScanResult> scanResults = new ArrayList<ScanResult>();
    private ArrayAdapter<String> adapter;
    /**
     * Network picked from the list; null until a row is tapped, which sendWifiParam checks.
     */
    private ScanResult selected;

    private TextView wifi_set_wifiName;
    private TextView wifi_set_wifiLevel;
    private View ll_wifi_pd;
    private EditText et_wifi_pd;
    private ToggleButton tgb_wifi_switch;
    /**
     * 0 for the receipt printer and 1 for the label printer, passed last to setWifiParam.
     */
    private int labelType;

    /**
     * Lists the networks again when a scan has finished.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi);
        // A missing CON_TYPE extra also yields 1.
        labelType = "heatSensitive".equals(getIntent().getStringExtra("CON_TYPE")) ? 0 : 1;
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wifi_set_wifiName = (TextView) findViewById(R.id.wifi_set_wifiName);
        wifi_set_wifiLevel = (TextView) findViewById(R.id.wifi_set_wifiLevel);
        ll_wifi_pd = findViewById(R.id.ll_wifi_pd);
        et_wifi_pd = (EditText) findViewById(R.id.et_wifi_pd);
        tgb_wifi_switch = (ToggleButton) findViewById(R.id.tgb_wifi_switch);
        ((CheckBox) findViewById(R.id.cbx_show_pass)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                et_wifi_pd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
            }
        });
        findViewById(R.id.tv_wifi_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWifiParam();
            }
        });

        // Rows use a custom item layout whose text view shows each SSID.
        adapter = new ArrayAdapter<String>(this, R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
        ListView lv_set_wifi = (ListView) findViewById(R.id.lv_set_wifi);
        lv_set_wifi.setAdapter(adapter);
        lv_set_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = scanResults.get(position);
                wifi_set_wifiName.setText(selected.SSID);
                wifi_set_wifiLevel.setText(getString(R.string.signal_strength, selected.level));
                // An open network needs no password.
                ll_wifi_pd.setVisibility(getFunc(selected) == 0 ? View.GONE : View.VISIBLE);
            }
        });

        // Taken from the application context, which outlives this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The registerReceiver overload with flags exists from API 26, so older systems use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scanReceiver, filter);
        }
        // Showing the cached results first fills the list before the new scan finishes.
        showScanResults();
        wifiManager.startScan();
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * The networks of the last scan; hidden ones, which have no name, are left out.
     */
    private void showScanResults() {
        // selected is not cleared here, so an earlier pick can still be sent after the list
        // refreshes.
        scanResults.clear();
        adapter.clear();
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID != null && result.SSID.length() > 0) {
                scanResults.add(result);
                adapter.add(result.SSID);
            }
        }
    }

    /**
     * setWifiParam's func from the network's capabilities: 0 open, 1 WPA/WPA2-PSK, 2 WEP.
     */
    private static byte getFunc(ScanResult result) {
        // WPA is checked first, so a WPA2 network also gives 1; for example [WPA2-PSK-CCMP][ESS]
        // gives 1, [WEP][ESS] gives 2 and [ESS] gives 0.
        return (byte) (result.capabilities.contains("WPA") ? 1 : result.capabilities.contains("WEP") ? 2 : 0);
    }

    private void sendWifiParam() {
        if (selected == null) {
            ToastUtil.show(this, R.string.wifi_name);
            return;
        }
        // Only the UNCONNECTED state stops the send; any other state goes on to build the command.
        if (RTApplication.getConnState() == Contants.UNCONNECTED) {
            ToastUtil.show(this, R.string.pleconnectprinter);
            return;
        }
        final BasePrintCmd basePrintCmd = PubFun.GetHsBasePrintCmd(RTApplication.getConnState());
        // Every widget value and capability byte is captured as a final on the UI thread before
        // the task runs.
        final String ssid = selected.SSID;
        final String pwd = et_wifi_pd.getText().toString();
        final byte func = getFunc(selected);
        // wpaType 0 is WPA and 1 WPA2; encryption 0 is TKIP and 1 AES (CCMP).
        final byte wpaType = (byte) (selected.capabilities.contains("WPA2") ? 1 : 0);
        // For [WPA2-PSK-CCMP][ESS] both bytes are 1; for [WPA-PSK-TKIP] both are 0.
        final byte encryption = (byte) (selected.capabilities.contains("CCMP") ? 1 : 0);
        // 1 when the toggle is on, otherwise 0.
        final byte savePara = (byte) (tgb_wifi_switch.isChecked() ? 1 : 0);
        // setWifiParam runs off the UI thread; the success toast is posted back once it returns.
        RTApplication.getInstance().getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                basePrintCmd.setWifiParam(ssid, pwd, func, wpaType, encryption, (byte) 0, savePara, labelType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(WifiSettingActivity.this, R.string.success_saved);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        unregisterReceiver(scanReceiver);
    }
}
