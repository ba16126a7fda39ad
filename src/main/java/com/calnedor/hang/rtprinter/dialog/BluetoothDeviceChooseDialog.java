/*
 * Shows the paired Bluetooth devices and reports the one tapped. When the view is created, it
 * copies the default adapter's bonded set into a list and picks the title by whether that list is
 * empty. Each row tap goes to the listener, and then the dialog dismisses itself. The listener
 * must be set before any row is tapped.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one tapped goes to the listener and the dialog closes.
 * The caller opens it only when the adapter is on.
 */
public class BluetoothDeviceChooseDialog extends DialogFragment {

    /**
     * Receives the chosen BluetoothDevice; dismissal follows right after this call.
     */
    public interface onDeviceItemClickListener {
        void onDeviceItemClick(BluetoothDevice device);
    }

    private onDeviceItemClickListener mListener;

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
        // The bonded Set has no index, so it is copied into a list. That list fixes both the row
        // order and the lookup by position on tap.
        final List<BluetoothDevice> devices =
                new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        // With no paired devices, the title becomes the not-found message and the list stays
        // empty.
        tvTitle.setText(devices.isEmpty() ? R.string.tip_cant_find_device : R.string.choose_bluetooth_device);
        lvDevices.setAdapter(new BluetoothDeviceAdapter(getActivity(), devices));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so tapping the second row
                // passes devices.get(1).
                mListener.onDeviceItemClick(devices.get(position));
                dismiss();
            }
        });
        return view;
    }

    public void setOnDeviceItemClickListener(onDeviceItemClickListener listener) {
        mListener = listener;
    }
}
