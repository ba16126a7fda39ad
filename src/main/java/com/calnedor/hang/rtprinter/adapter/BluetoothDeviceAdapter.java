/*
 * Feeds a ListView with Bluetooth devices from a caller-supplied list, one row each, with the
 * device name above its address. The list reference is kept as given, so the rows follow the
 * caller's list.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;

import java.util.List;

/**
 * Bluetooth printers of the device dialog: name and address.
 */
public class BluetoothDeviceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BluetoothDevice> mList;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions; rows have no stable id beyond their index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only when no recycled row is passed in. With attachToRoot false,
            // the parent supplies layout params without adding the view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bluetooth_device_item, parent, false);
        }
        BluetoothDevice device = mList.get(position);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_bluetooth_device_name);
        // A device whose name is null shows as "null" through string concatenation, for example
        // "null\nAA:BB:CC:DD:EE:FF".
        tvName.setText(device.getName() + "\n" + device.getAddress());
        return convertView;
    }
}
