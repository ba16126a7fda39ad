/*
 * Builds the settings screen: a list of ten rows whose position decides the action, plus a label
 * that mirrors the printer connection state. init fills the list from getData and sends taps
 * through a position switch, so the row order in getData and the switch cases must stay aligned.
 * Two kinds of row ask for confirmation first. The Wi-Fi rows go through toWifiSetting, which
 * opens the screen only when not unconnected. Row 8 goes through showDisConnectDialog, which stops
 * the driver chosen by RTApplication.mode. update moves connection notifications onto the UI
 * thread while the fragment is attached.
 */
package com.calnedor.hang.rtprinter.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.AboutActivity;
import com.calnedor.hang.rtprinter.activity.SetBqdyjActivity;
import com.calnedor.hang.rtprinter.activity.SetEncodingActivity;
import com.calnedor.hang.rtprinter.activity.SetEscPrinterCodepageActivity;
import com.calnedor.hang.rtprinter.activity.SetFmActivity;
import com.calnedor.hang.rtprinter.activity.SetQdActivity;
import com.calnedor.hang.rtprinter.activity.SetQxActivity;
import com.calnedor.hang.rtprinter.activity.WifiSettingActivity;
import com.calnedor.hang.rtprinter.activity.WifiSettingNetActivity;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.printerservice.PrintServiceSettingActivity;
import com.calnedor.hang.rtprinter.util.CustomDialog;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class SettingFragment extends Fragment implements Observer {

    /**
     * Sent as the "CON_TYPE" extra to whichever Wi-Fi activity toWifiSetting opens; it is never
     * reassigned here.
     */
    private String CON_TYPE = "heatSensitive";

    private View view;
    private ListView listView;
    private List<Map<String, Object>> data;
    /**
     * Application context, used only by goTo to build intents.
     */
    private Context context;
    private FragmentActivity activity;
    private TextView connect_state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the two addObserver calls in init, so the singletons drop this fragment once its
        // views are destroyed.
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }

    private void init() {
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);

        // onCreateView runs while the fragment is attached, so getActivity is non-null at this
        // point.
        activity = getActivity();
        context = activity.getApplicationContext();

        listView = (ListView) view.findViewById(R.id.fragment_setting_listview);

        data = getData();

        connect_state = (TextView) view.findViewById(R.id.connect_state);

        // The first text comes from the stored state, because update only fires on later changes.
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            connect_state.setText(R.string.connected);
            connect_state.setTextColor(Color.BLUE);
        } else {
            connect_state.setText(R.string.unconnected);
            connect_state.setTextColor(Color.RED);
        }

        // The key and id arrays pair up by index: "img" fills settinglist_img, "tv" fills
        // settinglist_tv and "arrow" fills settinglist_arrow, so every map from getData must use
        // exactly these keys.
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                getActivity(), data, R.layout.settinglist_item_simple, new String[]{"img", "tv", "arrow"}, new int[]{R.id.settinglist_img, R.id.settinglist_tv, R.id.settinglist_arrow}
        );
        listView.setAdapter(simpleAdapter);

        //设置每个listView中item的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the list from getData. For example, position 2 is the
                // TextEncoding row and opens SetEncodingActivity, and position 8 is the
                // print-service row, which shows the disconnect dialog. Positions outside 0–9 do
                // nothing.
                switch (position) {
                    case 0:
                        goTo(SetBqdyjActivity.class);
                        break;
                    case 1:
                        goTo(SetEscPrinterCodepageActivity.class);
                        break;
                    case 2:
                        goTo(SetEncodingActivity.class);
                        break;
                    case 3:
                        goTo(SetQdActivity.class);
                        break;
                    case 4:
                        goTo(SetFmActivity.class);
                        break;
                    case 5:
                        goTo(SetQxActivity.class);
                        break;
                    case 6:
                        toWifiSetting(WifiSettingActivity.class);
                        break;
                    case 7:
                        toWifiSetting(WifiSettingNetActivity.class);
                        break;
                    case 8:
                        showDisConnectDialog();
                        break;
                    case 9:
                        goTo(AboutActivity.class);
                        break;
                }
            }
        });
    }

    /**
     * Confirm stops the active driver and then opens PrintServiceSettingActivity; cancel only
     * dismisses the dialog.
     */
    private void showDisConnectDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.title_alert);
        builder.setMessage(R.string.disconnects);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // RTApplication.mode picks the driver: 17 Bluetooth, 18 USB, 19 Wi-Fi, and
                        // 20 the Com driver, which is closed with disConnect instead of stop. Any
                        // other value stops nothing but still goes on to the print-service screen.
                        switch (RTApplication.mode) {
                            case 17:
                                HsBluetoothPrintDriver.getInstance().stop();
                                break;
                            case 18:
                                HsUsbPrintDriver.getInstance().stop();
                                break;
                            case 19:
                                HsWifiPrintDriver.getInstance().stop();
                                break;
                            case 20:
                                HsComPrintDriver.getInstance().disConnect();
                                break;
                        }

                        Log.d("Kaeson", "Kaeson show dialog");
                        // Reached after whichever branch ran, so the print-service screen opens in
                        // every case.
                        goTo(PrintServiceSettingActivity.class);
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The parameter named activity hides the field of the same name, so the intent targets the
     * class passed in, not the FragmentActivity.
     */
    private void toWifiSetting(final Class<?> activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.set_support_escpos);
        // With a null listener, Cancel just closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.btn_gotoset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any state other than Contants.UNCONNECTED is let through here. This is looser
                // than the FLAG_SUCCESS_CONNECT test that sets the label.
                if (RTApplication.getConnState() != Contants.UNCONNECTED) {
                    Intent intent = new Intent(getActivity(), activity);
                    intent.putExtra("CON_TYPE", CON_TYPE);
                    startActivity(intent);
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.unconnected));
                }
            }
        });
        builder.show();
    }

    /**
     * Plain navigation with no extras. The context only supplies the package for the component,
     * and the fragment's startActivity launches it through the host activity.
     */
    private void goTo(Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        startActivity(intent);
    }

    /**
     * Returns ten rows in display order. Each map holds an icon drawable id under "img", the label
     * text under "tv" and the arrow drawable under "arrow". The variable names do not follow
     * positions: TextEncoding takes index 2, so item3 to item7 sit at 3 to 7, printServiceRefresh
     * at 8 and item8 at 9.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        Map<String, Object> item1 = new HashMap<String, Object>();
        //设置显示中的图片（图标）
        item1.put("img", R.drawable.set_printer);
        item1.put("tv", getResources().getString(R.string.bqdyj));
        //添加右边向导箭头图片
        item1.put("arrow", R.drawable.arrow_right);
        items.add(item1);

        Map<String, Object> item2 = new HashMap<String, Object>();
        //设置显示中的图片（图标）
        item2.put("img", R.drawable.set_printer);
        item2.put("tv", getString(R.string.set_esc_printer_codepage));
        //添加右边向导箭头图片
        item2.put("arrow", R.drawable.arrow_right);
        items.add(item2);

        Map<String, Object> TextEncoding = new HashMap<String, Object>();
        TextEncoding.put("img", R.drawable.textencoding);
        TextEncoding.put("tv", getResources().getString(R.string.TextEncoding));
        TextEncoding.put("arrow", R.drawable.arrow_right);
        items.add(TextEncoding);

        Map<String, Object> item3 = new HashMap<String, Object>();
        //设置显示中的图片（图标）
        item3.put("img", R.drawable.set_qiedao);
        item3.put("tv", getResources().getString(R.string.qdSet));
        //添加右边向导箭头图片
        item3.put("arrow", R.drawable.arrow_right);
        items.add(item3);

        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("img", R.drawable.set_fengming);
        item4.put("tv", getResources().getString(R.string.fmSet));
        item4.put("arrow", R.drawable.arrow_right);
        items.add(item4);


        Map<String, Object> item5 = new HashMap<String, Object>();
        item5.put("img", R.drawable.set_qianxiang);
        item5.put("tv", getResources().getString(R.string.qxSet));
        item5.put("arrow", R.drawable.arrow_right);
        items.add(item5);

        Map<String, Object> item6 = new HashMap<String, Object>();
        item6.put("img", R.drawable.wifi01);
        item6.put("tv", getResources().getString(R.string.wifi_set));
        item6.put("arrow", R.drawable.arrow_right);
        items.add(item6);


        Map<String, Object> item7 = new HashMap<String, Object>();
        item7.put("img", R.drawable.wifi02);
        item7.put("tv", getResources().getString(R.string.wifi_net_set));
        item7.put("arrow", R.drawable.arrow_right);
        items.add(item7);

        // Row 8: a tap goes to showDisConnectDialog rather than straight to an activity.
        Map<String, Object> printServiceRefresh = new HashMap<String, Object>();
        printServiceRefresh.put("img", R.drawable.set_printer);
        printServiceRefresh.put("tv", getResources().getString(R.string.Title_PrintService_Setting));
        printServiceRefresh.put("arrow", R.drawable.arrow_right);
        items.add(printServiceRefresh);

        Map<String, Object> item8 = new HashMap<String, Object>();
        item8.put("img", R.drawable.about);
        item8.put("tv", getResources().getString(R.string.about));
        item8.put("arrow", R.drawable.arrow_right);
        items.add(item8);

        return items;
    }

    @Override
    public void update(Observable o, final Object arg) {
        // If the fragment is detached, getActivity returns null and the notification is dropped.
        // Otherwise the label change is posted to the UI thread, because views must be changed
        // there.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both observables are handled alike: only the argument value is checked, and
                    // values other than the three constants leave the label unchanged.
                    if (arg.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                        connect_state.setText(R.string.connected);
                        connect_state.setTextColor(Color.BLUE);
                    } else if (arg.equals(Contants.UNCONNECTED) || arg.equals(Contants.FLAG_FAIL_CONNECT)) {
                        connect_state.setText(R.string.unconnected);
                        connect_state.setTextColor(Color.RED);
                    }
                }
            });
        }


    }
}
