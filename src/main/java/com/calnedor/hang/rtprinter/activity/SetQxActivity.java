/*
 * Cash-drawer settings screen: it reads the stored drawer mode (0, 1 or 2) from the "setting"
 * preferences into RTApplication.cashbox and shows the matching label. The mode row opens a popup
 * list that only changes the label; save() later turns that label back into a number and stores
 * it. The test row sends an open-drawer command through whichever printer driver matches
 * RTApplication.mode, but only when the connection state allows. The activity observes both
 * connection singletons from onCreate to onDestroy and repaints the status label when
 * ConnStateObservable reports a change.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.Observable;
import java.util.Observer;

public class SetQxActivity extends BaseAct implements Observer {
    private LinearLayout back;
    private RelativeLayout set_qx_qxms;
    private LinearLayout set_qx_qxcs;
    private LinearLayout line_cashsave;
    private TextView set_qx_tv_qxms;
    private TextView connect_state;

    private LayoutInflater inflater;
    private SharedPreferences sp;
    /**
     * Preference key for the drawer mode integer; init() reads it and save() writes it.
     */
    private String SP_SETTING_CASHBOX = "cashbox";
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_qx);
        // Both registrations are undone in onDestroy; otherwise the singleton observables would
        // keep notifying, and holding, a destroyed activity.
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        mContext=this;
        init();
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * 初始化ui上各个控件
     */
    private void init() {

        sp = getSharedPreferences("setting", MODE_PRIVATE);
        inflater = LayoutInflater.from(this);
        back = findViewById(R.id.set_qx_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        set_qx_qxms = findViewById(R.id.set_qx_qxms);//钱箱模式
        line_cashsave= findViewById(R.id.line_cashsave);//保存
        line_cashsave.setOnClickListener(new LinearLayoutOnClick());
        set_qx_tv_qxms = findViewById(R.id.set_qx_tv_qxms);
        // Falls back to 0 when nothing is stored, and copies the value into the static
        // RTApplication.cashbox that save() also updates.
        RTApplication.cashbox = sp.getInt(SP_SETTING_CASHBOX, 0);
        // A stored value other than 0, 1 or 2 matches no case and leaves the label with its layout
        // text.
        switch (RTApplication.cashbox) {
            case 0:
                set_qx_tv_qxms.setText(R.string.noBox);
                break;
            case 1:
                set_qx_tv_qxms.setText(R.string.beforeBox);
                break;
            case 2:
                set_qx_tv_qxms.setText(R.string.afterBox);
                break;
        }
        set_qx_qxms.setOnClickListener(new RelativeLayoutOnClick());
        //测试钱箱
        set_qx_qxcs = findViewById(R.id.activity_set_qx_qxcs);
        set_qx_qxcs.setOnClickListener(new LinearLayoutOnClick());
        connect_state = findViewById(R.id.connect_state);
        // 34: connected
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            connect_state.setText(R.string.connected);
            connect_state.setTextColor(Color.BLUE);
        } else {
            connect_state.setText(R.string.unconnected);
            connect_state.setTextColor(Color.RED);
        }
    }

   // 测试钱箱
    private void cashBoxTest() {
        // 17: bluetooth, 18: USB, 19: WiFi, 20: serial port
        switch (RTApplication.mode) {
            case 17: {
                // Every driver branch runs the same three calls in order: Begin,
                // SetDefaultSetting, then OpenDrawer with identical arguments. A mode outside 17
                // to 20 sends nothing.
                HsBluetoothPrintDriver pd = HsBluetoothPrintDriver
                        .getInstance();
                pd.Begin();
                pd.SetDefaultSetting();
                //打开钱箱
                pd.OpenDrawer((byte) 0, (byte) 32, (byte) 0);
                break;
            }

            case 18: {
                HsUsbPrintDriver pd = HsUsbPrintDriver.getInstance();
                pd.Begin();
                pd.SetDefaultSetting();
                //打开钱箱
                pd.OpenDrawer((byte) 0, (byte) 32, (byte) 0);
                break;
            }
            case 19: {
                // Only the WiFi branch runs on a new thread, so the click returns at once; the
                // other branches send from the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        HsWifiPrintDriver pd = HsWifiPrintDriver
                                .getInstance();
                        pd.Begin();
                        pd.SetDefaultSetting();
                        //打开钱箱
                        pd.OpenDrawer((byte) 0, (byte) 32, (byte) 0);
                    }
                }).start();
                break;
            }
            case 20: {
                HsComPrintDriver pd = HsComPrintDriver.getInstance();
                pd.Begin();
                pd.SetDefaultSetting();
                //打开钱箱
                pd.OpenDrawer((byte) 0, (byte) 32, (byte) 0);
                break;
            }
        }
    }

    // 当点击"钱箱模式"触发
    private void popup(String titile, final String[] data, final TextView onclikedTextView) {
        // Fills a full-screen popup with the given strings. Picking a row copies its text into the
        // target TextView and closes the popup, and cancel just closes it. Neither writes
        // preferences, so the choice is kept only after save().
        View root = inflater.inflate(R.layout.popup_layout, null);
        TextView tv_title = root.findViewById(R.id.popup_layout_title);
        tv_title.setText(titile);
        ListView lv = root.findViewById(R.id.popup_layout_listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
        for (String str : data) {
            adapter.add(str);
        }
        lv.setAdapter(adapter);
        // The final flag makes the popup focusable, so it receives touches and the back key while
        // shown.
        final PopupWindow popWindow = new PopupWindow(root, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

        // The screen's decor view gives showAtLocation an anchor attached to the window.
        View rootview = getWindow().getDecorView();

        popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        root.findViewById(R.id.popup_layout_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly because the adapter was filled from data in
                // the same order.
                onclikedTextView.setText(data[position]);
                popWindow.dismiss();
            }
        });
    }
    /**
     * Maps the shown label back to a number by comparing it with the three string resources. For
     * example, the afterBox text gives 2, and 2 is stored. Text that matches none of them keeps
     * the previous cashbox value, which is then written again.
     */
    public void save() {
        String qxms = set_qx_tv_qxms.getText().toString();

        if (qxms.equals(getResources().getString(R.string.noBox))) {
            RTApplication.cashbox = 0;
        } else if (qxms.equals(getResources()
                .getString(R.string.beforeBox))) {
            RTApplication.cashbox = 1;
        } else if (qxms.equals(getResources()
                .getString(R.string.afterBox))) {
            RTApplication.cashbox = 2;
        }
        sp.edit().putInt(SP_SETTING_CASHBOX, RTApplication.cashbox).apply();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }
    @Override
    public void update(Observable o, Object arg) {
        // Only ConnStateObservable changes the label; notifications from ConnResultObservable
        // arrive here but match no branch. Any argument other than the three flags leaves the
        // label as it is.
        if (o == ConnStateObservable.getInstance()) {
            if (arg.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                connect_state.setText(R.string.connected);
                connect_state.setTextColor(Color.BLUE);
            } else if (arg.equals(Contants.UNCONNECTED)
                    || arg.equals(Contants.FLAG_FAIL_CONNECT)) {
                connect_state.setText(R.string.unconnected);
                connect_state.setTextColor(Color.RED);
            }
        }
    }
    public class LinearLayoutOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the disconnected flag stops the test with a prompt; every other state goes
                // on to cashBoxTest.
                case R.id.activity_set_qx_qxcs:
                    // 16: disconnected
                    if (RTApplication.conn_State == Contants.UNCONNECTED) {
                        ToastUtil.show(mContext,R.string.tip_connect);
                        return;
                    } else {
                        cashBoxTest();
                    }
                    break;
                case R.id.line_cashsave:
                    // An exception from save() shows the failure toast and returns, so the success
                    // toast appears only after save() completes.
                    try {
                        save();
                    } catch (Exception e) {
                        ToastUtil.show(mContext, R.string.fail_saved);
                        return;
                    }
                    ToastUtil.show(mContext, R.string.success_saved);
                    break;
            }
        }
    }
    public class RelativeLayoutOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 当点击"钱箱模式"触发
                case R.id.set_qx_qxms:
                    // The choices come from the qx_setting_qxms array, and save() must later find
                    // the chosen text among the noBox, beforeBox and afterBox strings.
                    String[] qxmsItems = getResources().getStringArray(
                            R.array.qx_setting_qxms);
                    popup(getResources().getString(R.string.qxmode),qxmsItems, set_qx_tv_qxms);
                    break;
            }
        }
    }
}
