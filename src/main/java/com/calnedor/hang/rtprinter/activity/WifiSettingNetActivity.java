/*
 * Sends the connected printer a new network setup from a form with two modes: DHCP, with an on/off
 * choice, or a static ip, mask and gateway. A radio group switches which half of the form is
 * visible. The save link reads and checks both halves and the connection state on the UI thread,
 * then runs one BasePrintCmd call on the application's single-thread executor. The outcome comes
 * back to the UI thread as a toast, so the screen does not block on the printer. The activity also
 * registers with ExitApplication so that leaving the app finishes it.
 */
package com.calnedor.hang.rtprinter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.BasePrintCmd;

/**
 * The connected printer's network: DHCP switched on or off (BasePrintCmd.setDhcp), or a static
 * ip, mask and gateway (BasePrintCmd.setStaticIp).
 */
public class WifiSettingNetActivity extends BaseAct {

    private RadioButton rb_set_net_mode_dhcp;
    private RadioButton rb_set_net_dhcp_en;
    private EditText et_set_net_ip;
    private EditText et_set_net_mask;
    private EditText et_set_net_gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi_net);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rb_set_net_mode_dhcp = (RadioButton) findViewById(R.id.rb_set_net_mode_dhcp);
        rb_set_net_dhcp_en = (RadioButton) findViewById(R.id.rb_set_net_dhcp_en);
        et_set_net_ip = (EditText) findViewById(R.id.et_set_net_ip);
        et_set_net_mask = (EditText) findViewById(R.id.et_set_net_mask);
        et_set_net_gateway = (EditText) findViewById(R.id.et_set_net_gateway);
        // These two containers are final locals rather than fields because only the radio listener
        // below reads them.
        final View ll_dhcp = findViewById(R.id.ll_wifi_set_net_ip_dhcp);
        final View ll_ip = findViewById(R.id.ll_wifi_set_net_ip_ip);
        // The DHCP mode shows the on/off choice, the static mode the ip fields.
        ((RadioGroup) findViewById(R.id.rd_set_net_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the DHCP button counts as static mode, so checking the
                // static button sets ll_dhcp to GONE and ll_ip to VISIBLE.
                boolean dhcp = checkedId == R.id.rb_set_net_mode_dhcp;
                ll_dhcp.setVisibility(dhcp ? View.VISIBLE : View.GONE);
                ll_ip.setVisibility(dhcp ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.tx_set_net_save_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ExitApplication.getInstance().addActivity(this);
    }

    private void save() {
        // All input is read here on the UI thread into finals, because the background task below
        // runs off the UI thread and must not touch views.
        final boolean dhcp = rb_set_net_mode_dhcp.isChecked();
        final boolean enable = rb_set_net_dhcp_en.isChecked();
        final String ip = et_set_net_ip.getText().toString().trim();
        final String mask = et_set_net_mask.getText().toString().trim();
        final String gateway = et_set_net_gateway.getText().toString().trim();
        if (!dhcp && ip.length() == 0) {
            ToastUtil.show(this, R.string.wifi_inputip);
            return;
        }
        // With no printer connected the save stops here, before a command object is built or any
        // work is queued.
        if (RTApplication.getConnState() == Contants.UNCONNECTED) {
            ToastUtil.show(this, R.string.pleconnectprinter);
            return;
        }
        // The command object is taken for the current connection state, which the check above has
        // shown is not UNCONNECTED.
        final BasePrintCmd basePrintCmd = PubFun.GetHsBasePrintCmd(RTApplication.getConnState());
        RTApplication.getInstance().getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // An address that is not four numbers throws in setStaticIp: nothing is sent then.
                int result = R.string.success_saved;
                try {
                    if (dhcp) {
                        basePrintCmd.setDhcp(enable);
                    } else {
                        basePrintCmd.setStaticIp(ip, mask, gateway);
                    }
                } catch (Exception e) {
                    result = R.string.fail_saved;
                }
                // The copy is needed because the UI runnable can only capture effectively final
                // locals, and result may be reassigned in the catch.
                final int shown = result;
                // Toasts must be shown from the UI thread, so the result hops back from the
                // executor thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(WifiSettingNetActivity.this, shown);
                    }
                });
            }
        });
    }
}
