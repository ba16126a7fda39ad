/*
 * Lists the USB devices attached when the view is built and forwards row taps unchanged to a
 * caller-set item listener. It queries UsbManager once, copies the device map's values into a list
 * for UsbDeviceAdapter, and picks the title by whether any were found. The list does not refresh
 * while the dialog is open.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.UsbDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attached USB devices; the adapter's items are the UsbDevices, and the item listener
 * closes the dialog itself.
 */
public class UsbDeviceChooseDialog extends DialogFragment {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_basic, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_list_basic_title);
        ListView lvDevices = (ListView) view.findViewById(R.id.lv_dialog_list_basic_content);
        UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        // getDeviceList() returns a map keyed by device name; only its values are kept, in the
        // map's iteration order.
        List<UsbDevice> devices = new ArrayList<UsbDevice>(usbManager.getDeviceList().values());
        tvTitle.setText(devices.isEmpty() ? R.string.tip_cant_find_device : R.string.choose_usb_device);
        lvDevices.setAdapter(new UsbDeviceAdapter(getActivity(), devices));
        // This is read in onCreateView, so setOnItemClickListener has to come first. A listener
        // can get the UsbDevice through parent.getItemAtPosition.
        lvDevices.setOnItemClickListener(mOnItemClickListener);
        return view;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
