/*
 * Shows a full-screen popup that lists bonded Bluetooth devices and, on request, imaging-class
 * devices found by discovery, then writes the picked device's name and address into the given text
 * view. show() builds the views and wires the listeners. The search button registers
 * BluetoothDeviceReceiver and starts discovery; the receiver fills foundDeviceList through its
 * adapter and ends the search on the finished broadcast. An optional name filter narrows found
 * devices by case-insensitive substring, is saved to shared preferences when a found device is
 * chosen, and is refilled on the next show().
 */
package com.calnedor.hang.rtprinter.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothClass;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.BluetoothDeviceAdapter;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * select bluetooth print for  连接蓝牙打印机
 *
 */

public class BlueDeviceDialog {
    private final String TAG = getClass().getSimpleName();
    private  TextView select_devices;
    private  Context mContext;

    /**
     * Keeps the context used for inflating, receivers and preferences, and the text view that
     * anchors the popup and displays the choice.
     */
    public BlueDeviceDialog(Context mContext,TextView select_devices){
        this.mContext=mContext;
        this.select_devices=select_devices;
    }

    /**
     * Discovery results, created on the first search and afterwards only cleared, so the
     * found-device adapter always holds this same list.
     */
    private  List<BluetoothDevice> foundDeviceList;

    private  ListView lvPairedDevices;


    private  BluetoothDeviceAdapter pairedDeviceAdapter;

    private  ListView lvFoundDevices;

    private  BluetoothDeviceAdapter foundDeviceAdapter;
    private LayoutInflater inflater;
    private TextView tvSearchDevice;
    private ProgressBar progressBar;
    private PopupWindow popupWindow;
    private BroadcastReceiver mBluetoothReceiver;
    private IntentFilter mBluetoothIntentFilter;
    /**
     * Set once the found list, its adapter, the receiver and the intent filter exist; later
     * searches reuse them.
     */
    private  boolean mSearchInited = false;
    /**
     * True while the receiver is registered, so the finished broadcast, an item click or a failed
     * start each unregister it only when it is actually registered.
     */
    private  boolean mRegistered = false;
    public ArrayList<BluetoothDevice> bondDevices = null;
    /**
     * Shared-preferences key under which the last name filter is stored.
     */
    private String sp_bt_filter="sp_bt_filter";
    public Set<BluetoothDevice> bondDevice=null;
    /**
     * Last device picked from either list; null until a pick is made.
     */
    private  BluetoothDevice currentbluedevice;

    public BluetoothDevice getCurrentbluedevice() {
        return currentbluedevice;
    }

    public void setCurrentbluedevice(BluetoothDevice currentbluedevice) {
        this.currentbluedevice = currentbluedevice;
    }

    /**
     * Depends on lvPairedDevices already being looked up, which is why show() calls it after
     * findViewById. The bonded set is copied into a list so the adapter can index it by position.
     */
    private  void initData(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        pairedDeviceList = new ArrayList<>(mBluetoothAdapter.getBondedDevices());

        pairedDeviceAdapter = new BluetoothDeviceAdapter(mContext, pairedDeviceList);
        lvPairedDevices.setAdapter(pairedDeviceAdapter);
    }


    /**
     * Each call inflates a fresh layout and popup, while search objects from an earlier call are
     * kept and rebound to the new found-device list view.
     */
    public void show(){
        inflater = LayoutInflater.from(mContext);
        contentView=inflater.inflate(R.layout.dialog_choose_bluetooth_device,null);
        rel_dismiss=(RelativeLayout) contentView.findViewById(R.id.rel_dismiss);

        lvPairedDevices = (ListView) contentView.findViewById(R.id.boundes_layout_listview);
        lvFoundDevices = (ListView) contentView.findViewById(R.id.unboundes_layout_listview);

        initData();

        //第一步，将当前布局
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //Gravity中间
        popupWindow.showAtLocation(select_devices, Gravity.CENTER,0,0);

        progressBar = (ProgressBar) contentView.findViewById(R.id.bluetooth_progress_bar);
        tvSearchDevice = (Button) contentView.findViewById(R.id.popup_layout_unpaired);
        rel_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tvSearchDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter field's current text becomes the filter the receiver applies during
                // this search.
                bt_name = etv_bt_name.getText().toString();
                // The button stays disabled and the bar visible until discovery finishes or fails
                // to start.
                tvSearchDevice.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // The list, adapter, receiver and filter are built on the first search only; later
                // searches clear the results and bind the adapter to the list view of this show.
                if (mSearchInited) {
                    foundDeviceList.clear();
                    foundDeviceAdapter.notifyDataSetChanged();
                    lvFoundDevices.setAdapter(foundDeviceAdapter);
                } else {
                    foundDeviceList = new ArrayList<BluetoothDevice>();
                    foundDeviceAdapter = new BluetoothDeviceAdapter(mContext, foundDeviceList);
                    lvFoundDevices.setAdapter(foundDeviceAdapter);

                    mBluetoothReceiver = new BluetoothDeviceReceiver();
                    mBluetoothIntentFilter = new IntentFilter();
                    mBluetoothIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    mBluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    mSearchInited = true;
                }
                // Registered on every search, because every way a search ends unregisters it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.registerReceiver(mBluetoothReceiver, mBluetoothIntentFilter,Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(mBluetoothReceiver, mBluetoothIntentFilter);
                }
                mRegistered = true;
                // A search that does not start (Bluetooth off) sends no finished broadcast, so it
                // is ended here.
                if (!mBluetoothAdapter.startDiscovery()) {
                    mContext.unregisterReceiver(mBluetoothReceiver);
                    mRegistered = false;
                    tvSearchDevice.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        lvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                // Picking stops any running search and unregisters the receiver first; the
                // mRegistered guard keeps it from being unregistered twice.
                mBluetoothAdapter.cancelDiscovery();
                if (mRegistered) {
                    mContext.unregisterReceiver(mBluetoothReceiver);
                    mRegistered = false;
                }

                currentbluedevice = (BluetoothDevice) view.getAdapter().getItem(position);
                // Shows the pick as the name, three spaces, then the address in square brackets.
                select_devices.setText(currentbluedevice.getName()+"   ["+currentbluedevice.getAddress()+"]");
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lvFoundDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBluetoothAdapter.cancelDiscovery();
                if (mRegistered) {
                    mContext.unregisterReceiver(mBluetoothReceiver);
                    mRegistered = false;
                }

                // Same steps as a bonded-device pick, with the filter saved as well.
                currentbluedevice = (BluetoothDevice) parent.getAdapter().getItem(position);
                select_devices.setText(currentbluedevice.getName()+"   ["+currentbluedevice.getAddress()+"]");
                try {
                    // Only a found-device pick saves the filter, and only when it is non-empty; an
                    // empty field leaves the stored filter unchanged.
                    if(!TextUtils.isEmpty(bt_name)){
                        SPUtils.put(mContext.getApplicationContext(), sp_bt_filter, bt_name);
                    }
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ll_bt_inputname = contentView.findViewById(R.id.ll_bt_inputname);
        etv_bt_name = contentView.findViewById(R.id.etv_bt_name);
       // Runs after the listeners are set but before any click, so bt_name starts as the saved
       // filter (empty by default) until a search replaces it with the field's text.
       bt_name=(String) SPUtils.get(mContext.getApplicationContext(), sp_bt_filter, "");
        if(!TextUtils.isEmpty(bt_name)){
            etv_bt_name.setText(bt_name);
        }


    }

    private View contentView;
    private RelativeLayout rel_dismiss;
    private LinearLayout ll_bt_inputname;
    private EditText etv_bt_name;
    private String bt_name;
    private BluetoothAdapter mBluetoothAdapter;
    private List<BluetoothDevice> pairedDeviceList;
    /**
     * Case-insensitive substring test. Null on either side gives false, and an empty substring
     * gives true; otherwise each start index is tried from the last one that fits down to 0. For
     * "RPP300" and "pp3", i runs 3, 2, 1 and matches "PP3" at 1. A substring longer than str makes
     * the first index negative, so the loop never runs and the result is false.
     */
    public static boolean containsIgnoreCase(String str, String subString) {
        if(str==null||subString==null){
            return false;
        }
        int tempLength = subString.length();

        if (tempLength == 0) {
            return true;
        }

        for (int i = str.length() - tempLength; i >= 0; i--) {
            if (str.regionMatches(true, i, subString, 0, tempLength))
                return true;
        }

        return false;
    }

    /**
     * Handles the two actions in the filter built on the first search, using the same found list,
     * adapter and view fields as show().
     */
    private class BluetoothDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils. d(TAG,"!foundDeviceList.contains(device) = " + device.getName());
                // Printers report the imaging major class.
                if(device.getBluetoothClass().getMajorDeviceClass()==BluetoothClass.Device.Major.IMAGING){
                    // With a filter set, a device whose name lacks it is skipped; a null name
                    // makes containsIgnoreCase return false, so such devices are skipped too.
                    if(!TextUtils.isEmpty(bt_name)){
                        boolean isfind = containsIgnoreCase(device.getName(),bt_name);
                        LogUtils. i(TAG,bt_name+isfind);
                        if(isfind==false){
                            return;
                        }
                    }
                    // Discovery can report the same device more than once, so it is added only if
                    // it is not already listed.
                    if (!foundDeviceList.contains(device)) {
                        foundDeviceList.add(device);
                        foundDeviceAdapter.notifyDataSetChanged();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // End of search: restores the button and bar and unregisters, mirroring the
                // failed-start branch in the search listener.
                mBluetoothAdapter.cancelDiscovery();
                mContext.unregisterReceiver(mBluetoothReceiver);
                mRegistered = false;
                tvSearchDevice.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
