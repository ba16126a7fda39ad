/*
 * Asks for a Wi-Fi printer's ip and port using the wifi_ip_port layout. The fields are filled from
 * the "address" argument, and the port defaults to 9100. OK checks the ip against
 * Patterns.IP_ADDRESS and the port as a number up to 65535. If both pass, it calls the listener
 * and dismisses; if not, it only shows a toast and the dialog stays open.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.interfaces.CustomDialogInterface;
import com.calnedor.hang.rtprinter.util.ToastUtil;

/**
 * Takes a Wi-Fi printer's ip and port. Argument "address" ("ip:port") fills the fields; OK hands
 * the listener "ip:port" once both are valid.
 */
public class WifiDeviceChooseDialog extends DialogFragment {

    private CustomDialogInterface.onPositiveClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_ip_port, container, false);
        final EditText etIp = (EditText) view.findViewById(R.id.wifi_ip);
        final EditText etPort = (EditText) view.findViewById(R.id.wifi_port);
        String[] address = getArguments().getString("address", "").split(":");
        etIp.setText(address[0]);
        etPort.setText(address.length > 1 ? address[1] : "9100");
        view.findViewById(R.id.popup_layout_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.popup_layout_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = etIp.getText().toString().trim();
                String port = etPort.getText().toString().trim();
                // Digits are checked before parseInt so it cannot throw. "65536" has five digits
                // but fails the range test.
                if (!Patterns.IP_ADDRESS.matcher(ip).matches() || !port.matches("\\d{1,5}")
                        || Integer.parseInt(port) > 65535) {
                    ToastUtil.show(getActivity(), R.string.trueIP);
                    return;
                }
                mListener.onDialogPositiveClick(ip + ":" + port);
                dismiss();
            }
        });
        return view;
    }

    public void setOnClickListener(CustomDialogInterface.onPositiveClickListener listener) {
        mListener = listener;
    }
}
