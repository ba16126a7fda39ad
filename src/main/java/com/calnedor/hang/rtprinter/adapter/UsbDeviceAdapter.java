/*
 * Lists attached USB devices for a ListView. Each row is labelled with the print_device string
 * followed directly by the device's numeric id, and the list is the caller's own.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;

import java.util.List;

/**
 * USB printers of the device dialog, named as the connect screen names them.
 */
public class UsbDeviceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<UsbDevice> mList;

    public UsbDeviceAdapter(Context context, List<UsbDevice> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Android passes back a recycled row as convertView when it has one, so new rows are
            // inflated only as needed.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.usb, parent, false);
        }
        TextView tvName = ViewHolder.get(convertView, R.id.name);
        // The prefix and the id are joined with no separator, so a prefix "Printer" and id 1002
        // give "Printer1002".
        tvName.setText(mContext.getString(R.string.print_device) + mList.get(position).getDeviceId());
        return convertView;
    }
}
