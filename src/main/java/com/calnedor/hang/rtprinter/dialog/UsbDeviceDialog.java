/*
 * Shows a full-screen popup listing the USB devices currently attached, keeps that list updated
 * while the popup is open, and records the picked device. show() inflates the layout and opens the
 * popup. initData fills mList from UsbManager, and registerUsbReceiver then adds or removes
 * devices as attach and detach broadcasts arrive, with the adapter reflecting each change.
 * Dismissing the popup unregisters the receiver. A pick stores the device here and in
 * RTApplication together with a display label that is shown in the given text view.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.UsbDeviceAdapter;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.receiver.UsbDeviceReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * select usb print for  连接usb打印机
 *
 */

public class UsbDeviceDialog {
    private TextView tv_quxiao;
    private LayoutInflater inflater;
    private View contentView;
    private ListView ulist;
    private TextView tv_empty;
    private UsbDeviceAdapter mAdapter;
    private List<UsbDevice> mList;
    private UsbManager mUsbManager;
    private TextView select_device;
    private Context mContext;
    private PopupWindow popupWindow;
    private UsbDeviceReceiver mUsbReceiver;

    private UsbDevice currentdevice;

    /**
     * The text view both anchors the popup and receives the chosen device's label.
     */
    public UsbDeviceDialog(TextView select_device,Context mContext){
        this.select_device=select_device;
        this.mContext=mContext;
    }

    public UsbDevice getCurrentdevice() {
        return currentdevice;
    }

    public void setCurrentdevice(UsbDevice currentdevice) {
        this.currentdevice = currentdevice;
    }



    /**
     * Must run after tv_empty is looked up, since an empty device map makes it show the empty
     * label.
     */
    private void initData(){
        //空列表,但list对象不为空
        mList = new ArrayList<>();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            mList.add(usbDevice);
        }

        if (mList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     *   注意，此处USB模式的打印机没有 动态获取权限.
     */
    private void registerUsbReceiver() {
        // The callbacks edit mList, the same list later given to the adapter, and notify mAdapter,
        // which show() assigns right after this method returns.
        mUsbReceiver = new UsbDeviceReceiver(new UsbDeviceReceiver.CallBack() {
            @Override
            public void onPermissionGranted(UsbDevice usbDevice) {

            }

            @Override
            public void onDeviceAttached(UsbDevice usbDevice) {
                // Appended without a duplicate check; the empty label is hidden because the list
                // now has at least one entry.
                mList.add(usbDevice);
                mAdapter.notifyDataSetChanged();
                tv_empty.setVisibility(View.GONE);
            }

            @Override
            public void onDeviceDetached(UsbDevice usbDevice) {
                mList.remove(usbDevice);
                mAdapter.notifyDataSetChanged();
                // The empty label returns once the last listed device is detached.
                if (mList.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(mUsbReceiver, intentFilter,Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, intentFilter);
        }

    }

    public void show(){
        inflater=LayoutInflater.from(mContext);
        contentView=inflater.inflate(R.layout.dialog_choose_usb_device,null);
        ulist=(ListView) contentView.findViewById(R.id.tv_choose_device);
        LinearLayout liner_layout=(LinearLayout) contentView.findViewById(R.id.liner_layout);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
        tv_quxiao = (TextView) contentView.findViewById(R.id.tv_quxiao);
        //第一步，将当前布局
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //Gravity中间
        popupWindow.showAtLocation(select_device, Gravity.CENTER,0,0);

        // mList must exist before the receiver and adapter use it, and tv_empty must already be
        // looked up because initData may show it.
        initData();
        registerUsbReceiver();
        mAdapter = new UsbDeviceAdapter(mContext, mList);
        ulist.setAdapter(mAdapter);
        liner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // However the list closes, the receiver registered for it goes with it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContext.unregisterReceiver(mUsbReceiver);
            }
        });

        ulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly because the adapter was built on that list.
                currentdevice = mList.get(position);
                RTApplication.cudevice=currentdevice;
                // The label is the print_device string followed by the numeric device id; for
                // device id 1003 it is that string with 1003 appended.
                RTApplication.usbname=mContext.getResources().getString(R.string.print_device)+currentdevice.getDeviceId();
                select_device.setText(RTApplication.usbname);
                popupWindow.dismiss();

            }
        });

    }
}
