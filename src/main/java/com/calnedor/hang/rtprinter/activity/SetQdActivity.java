/*
 * Settings screen for the paper cutter. It stores a choice of 0, 1 or 2 under "qiedao" in the
 * private "setting" preferences and mirrors it in RTApplication.qiedaosetting. init maps the
 * stored value to one of three label strings. The popup list changes only the label, and save maps
 * the label text back to the int. A test row sends a feed-and-cut command through the driver
 * singleton selected by RTApplication.mode, using the label as it currently reads, even if it is
 * unsaved. Connection observers are added in onCreate and removed in onDestroy; only
 * ConnStateObservable updates the status label.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.Observable;
import java.util.Observer;

public class SetQdActivity extends BaseAct implements Observer {
    /**
     * init and save share this key; a different key would make saved choices unreachable, and init
     * would read the default 0.
     */
    private String ST_QIEDAO_SETTING = "qiedao";
    private LinearLayout set_qd_qdcs;
    private RelativeLayout set_qd_qdms;
    private LinearLayout line_save;
    private TextView connect_state;
    private TextView tv_qdms;
    private LayoutInflater inflater;
    private SharedPreferences sp;
    private LinearLayout back;
    private Context mContext;
    private final String TAG = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The paired deleteObserver calls in onDestroy keep the singleton observables from holding
        // this activity after it is destroyed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_qd);
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        mContext = this;
        init();
        ExitApplication.getInstance().addActivity(this);
    }

    private void init() {
        sp = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(this);
        back = (LinearLayout) findViewById(R.id.set_qd_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Default 0 shows the doncut label when nothing has been saved. Every open overwrites the
        // global with the stored value.
        RTApplication.qiedaosetting = sp.getInt(ST_QIEDAO_SETTING, 0);
        line_save = (LinearLayout) findViewById(R.id.line_save);
        line_save.setOnClickListener(new LinearLayoutOnClick());
        tv_qdms = (TextView) findViewById(R.id.set_qd_tv_qdms);
        // This mapping (0 doncut, 1 doc_halfcut, 2 doc_cut) must stay the inverse of save. Any
        // other value leaves the layout's own text.
        if (RTApplication.qiedaosetting == 0) {
            tv_qdms.setText(R.string.doncut);
        } else if (RTApplication.qiedaosetting == 1) {
            tv_qdms.setText(R.string.doc_halfcut);
        } else if (RTApplication.qiedaosetting == 2) {
            tv_qdms.setText(R.string.doc_cut);
        }
        connect_state = (TextView) findViewById(R.id.connect_state);
        // 34 = connected
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            connect_state.setText(R.string.connected);
            connect_state.setTextColor(Color.BLUE);
        } else {
            connect_state.setText(R.string.unconnected);
            connect_state.setTextColor(Color.RED);
        }
        set_qd_qdms = (RelativeLayout) findViewById(R.id.set_qd_qdms);
        set_qd_qdms.setOnClickListener(new RelativeLayoutOnClick());
        set_qd_qdcs = (LinearLayout) findViewById(R.id.activity_set_qd_qdcs);
        // One LinearLayoutOnClick class serves both this row and line_save, and it tells them
        // apart by view id.
        set_qd_qdcs.setOnClickListener(new LinearLayoutOnClick());
    }

    // Modes: 17 = bluetooth, 18 = USB, 19 = WiFi, 20 = serial port
    private void cutterTest() {
        // If mode matches none of the four cases, nothing is sent. Each branch calls Begin, then
        // SetDefaultSetting, then FeedAndCutPaper: 0x01 when the label equals doc_halfcut, 0x00
        // when it equals doc_cut. With the doncut label, Begin and SetDefaultSetting are still
        // sent but no cut.
        switch (RTApplication.mode) {
            case 20:
                HsComPrintDriver hsComPrintDriver = HsComPrintDriver.getInstance();
                hsComPrintDriver.Begin();
                hsComPrintDriver.SetDefaultSetting();

                // The unsaved popup choice is what gets tested, because the branch is chosen from
                // the label text, not from qiedaosetting.
                if (tv_qdms.getText().equals(getString(R.string.doc_halfcut))) {
                    LogUtils.v(TAG, "PartialCutPaper");
                    hsComPrintDriver.FeedAndCutPaper((byte) 0x01);
                } else if (tv_qdms.getText().equals(getString(R.string.doc_cut))) {
                    LogUtils.v(TAG, "CutPaper");
                    hsComPrintDriver.FeedAndCutPaper((byte) 0x00);
                }
                break;
            case 17:
                HsBluetoothPrintDriver hspDriverBluetooth = HsBluetoothPrintDriver
                        .getInstance();
                hspDriverBluetooth.Begin();
                hspDriverBluetooth.SetDefaultSetting();
                if (tv_qdms.getText().equals(getString(R.string.doc_cut))) {
                    hspDriverBluetooth.FeedAndCutPaper((byte) 0x00);
                } else if (tv_qdms.getText().equals(getString(R.string.doc_halfcut))) {
                    hspDriverBluetooth.FeedAndCutPaper((byte) 0x01);
                }
                break;
            case 18:
                HsUsbPrintDriver hspUSB = HsUsbPrintDriver.getInstance();
                hspUSB.Begin();
                hspUSB.SetDefaultSetting();
                if (tv_qdms.getText().equals(getString(R.string.doc_halfcut))) {
                    hspUSB.FeedAndCutPaper((byte) 0x01);
                } else if (tv_qdms.getText().equals(getString(R.string.doc_cut))) {
                    hspUSB.FeedAndCutPaper((byte) 0x00);
                }
                break;
            case 19:
                // The WiFi commands are submitted to the executor from getSingleThreadExecutor, so
                // the click returns without waiting for them. The label is read when the task
                // runs, not when the button is clicked.
                RTApplication.getInstance().getSingleThreadExecutor().submit(new Runnable() {

                    @Override
                    public void run() {
                        HsWifiPrintDriver hspWIFI = HsWifiPrintDriver.getInstance();
                        hspWIFI.Begin();
                        hspWIFI.SetDefaultSetting();
                        if (tv_qdms.getText().equals(getString(R.string.doc_halfcut))) {
                            LogUtils.v(TAG, "PartialCutPaper");
                            hspWIFI.FeedAndCutPaper((byte) 0x01);
                        } else if (tv_qdms.getText().equals(getString(R.string.doc_cut))) {
                            LogUtils.v(TAG, "CutPaper");
                            hspWIFI.FeedAndCutPaper((byte) 0x00);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds a focusable, full-screen popup listing data. A tap copies data[position] into
     * onclikedTextView and dismisses the popup; cancel only dismisses. Nothing is persisted here.
     */
    private void popup(final String title, final String[] data,
                       final TextView onclikedTextView) {
        View contentView = inflater.inflate(R.layout.popup_layout, null);
        TextView titleTxt = (TextView) contentView
                .findViewById(R.id.popup_layout_title);
        titleTxt.setText(title);
        ListView listView = (ListView) contentView
                .findViewById(R.id.popup_layout_listview);
        ArrayAdapter adapter = new ArrayAdapter<>(this,
                R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
        for (String item : data) {
            adapter.add(item);
        }
        listView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        // The screen's decor view provides the window token for centering.
        View rootview = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        TextView quxiao = (TextView) contentView
                .findViewById(R.id.popup_layout_quxiao);
        quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The index is valid in data because the adapter was filled from data in the same
                // order.
                onclikedTextView.setText(data[position]);
                popupWindow.dismiss();
            }
        });
    }

    public class LinearLayoutOnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the UNCONNECTED state blocks the test. Every other conn_State, including
            // FLAG_FAIL_CONNECT, goes on to cutterTest.
            if (v.getId() == R.id.activity_set_qd_qdcs) {
                // 16 = disconnected
                if (RTApplication.conn_State == Contants.UNCONNECTED) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else {
                    cutterTest();
                }
            } else if (v.getId() == R.id.line_save) {
                try {
                    // An exception from save shows the failure toast and returns before the
                    // success toast.
                    save();
                } catch (Exception e) {
                    ToastUtil.show(mContext, R.string.fail_saved);
                    return;
                }
                ToastUtil.show(mContext, R.string.success_saved);
            }

        }
    }

    public class RelativeLayoutOnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.set_qd_qdms) {
                // For save and cutterTest to recognise the entries, they must match the doc_cut
                // and doc_halfcut strings exactly. Any other entry saves 0 and makes the test send
                // no cut.
                String[] item = getResources()
                        .getStringArray(R.array.qd_setting_qdms);
                popup(getResources().getString(R.string.pxzqd), item, tv_qdms);
            }
        }
    }

    /**
     * Compares the label with the two cut strings. For example, doc_halfcut text gives 1, doc_cut
     * gives 2, and anything else, including doncut, gives 0.
     */
    private void save() {
        if (tv_qdms.getText().toString()
                .equals(getResources().getString(R.string.doc_cut))) {
            RTApplication.qiedaosetting = 2;
        } else if (tv_qdms.getText().toString()
                .equals(getResources().getString(R.string.doc_halfcut))) {
            RTApplication.qiedaosetting = 1;
        } else {
            RTApplication.qiedaosetting = 0;
        }
        // apply is asynchronous, so disk write errors never reach the catch in onClick.
        sp.edit().putInt(ST_QIEDAO_SETTING, RTApplication.qiedaosetting).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(final Observable observalbe, final Object data) {
        // Notifications can arrive on a background thread, so label changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ConnResultObservable notifications are ignored here even though this activity is
                // registered with it.
                if (observalbe == ConnStateObservable.getInstance()) {
                    // 34 = connected; 16 = disconnected, 33 = connect failed
                    if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                        connect_state.setText(R.string.connected);
                        connect_state.setTextColor(Color.BLUE);
                    } else {
                        // Data values other than these three constants leave the label unchanged.
                        if (data.equals(Contants.UNCONNECTED) || data.equals(Contants.FLAG_FAIL_CONNECT)) {
                            connect_state.setText(R.string.unconnected);
                            connect_state.setTextColor(Color.RED);
                        }
                    }
                }
            }
        });
    }

}
