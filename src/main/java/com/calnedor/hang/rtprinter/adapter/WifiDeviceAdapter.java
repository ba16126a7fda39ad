/*
 * Handles the Wi-Fi printer entry. It reports the phone's Wi-Fi state through WifiManager and
 * shows a full-screen popup for the printer's ip and port. The popup starts from the address held
 * in RTApplication's static fields. OK checks both fields before writing them back there, into the
 * "setting" preferences, and into the select_device label as "ip:port". Cancel dismisses without
 * touching any of these.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.util.ToastUtil;

/**
 * Wi-Fi printer entry: the phone's Wi-Fi state, and a popup where the printer's ip and port are
 * typed in; the address is kept in RTApplication and the "setting" preferences and shown as
 * "ip:port".
 */
public class WifiDeviceAdapter {

    private final Context mContext;
    private final TextView select_device;
    private final WifiManager mWifiManager;

    public WifiDeviceAdapter(Context context, TextView select_device, TextView connect_state) {
        this.mContext = context;
        this.select_device = select_device;
        // The application context is used so the WifiManager is not tied to the activity's
        // lifetime.
        this.mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** WifiManager's state, 3 (WIFI_STATE_ENABLED) when on. */
    public int WifiCheckState() {
        return mWifiManager.getWifiState();
    }

    public boolean WifiOpen() {
        // True only when the state is fully enabled; the turning-on and turning-off states report
        // false.
        return mWifiManager.isWifiEnabled();
    }

    public void popup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wifi_ip_port, null);
        // The popup is focusable and fills the screen, so taps and the keyboard go to its fields.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        final EditText etIp = (EditText) view.findViewById(R.id.wifi_ip);
        final EditText etPort = (EditText) view.findViewById(R.id.wifi_port);
        if (!"0.0.0.0".equals(RTApplication.wifiip)) {
            etIp.setText(RTApplication.wifiip);
        }
        etPort.setText(String.valueOf(RTApplication.wifiport));
        view.findViewById(R.id.popup_layout_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.popup_layout_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = etIp.getText().toString().trim();
                String port = etPort.getText().toString().trim();
                // A port must be one to five digits and at most 65535, so "9100" passes while
                // "70000" and "91a" fail. The digit check runs first, so parseInt never sees
                // non-digits.
                if (!Patterns.IP_ADDRESS.matcher(ip).matches() || !port.matches("\\d{1,5}")
                        || Integer.parseInt(port) > 65535) {
                    ToastUtil.show(mContext, R.string.trueIP);
                    return;
                }
                RTApplication.wifiip = ip;
                RTApplication.wifiport = Integer.parseInt(port);
                // apply() writes the preferences asynchronously, while the static fields set above
                // already hold the new values.
                mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                        .putString("wifiip", ip).putInt("wifiport", RTApplication.wifiport).apply();
                select_device.setText(ip + ":" + port);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(select_device, Gravity.CENTER, 0, 0);
    }
}
