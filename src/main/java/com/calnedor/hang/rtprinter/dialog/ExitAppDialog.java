/*
 * Confirms quitting the app. Cancel only dismisses this dialog, while confirm dismisses it and
 * then has ExitApplication finish every activity registered with it.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.main.ExitApplication;

/**
 * Asks before leaving the app; confirming finishes every screen that ExitApplication holds.
 */
public class ExitAppDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit_app, container, false);
        view.findViewById(R.id.exit_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is closed first, then its host activity is finished along with the
                // rest.
                dismiss();
                ExitApplication.getInstance().exitApplication();
            }
        });
        return view;
    }
}
