/*
 * Shows an alert with save and don't-save buttons, each forwarding the clicked DialogInterface to
 * the matching NoticeDialogListener method.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.interfaces.CustomDialogInterface;

/**
 * Asks whether changed settings are saved before the screen is left; both answers go to the
 * NoticeDialogListener.
 */
public class SaveSettingDialog extends DialogFragment {

    /**
     * This must be set before a button is tapped. The dialog itself does nothing else on either
     * answer.
     */
    private CustomDialogInterface.NoticeDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.tip_save_setting_changed)
                .setPositiveButton(R.string.saves, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives the dialog itself; AlertDialog buttons also
                        // dismiss it on their own after this returns.
                        mListener.onDialogPositiveClick(dialog);
                    }
                })
                .setNegativeButton(R.string.not_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDialogNegativeClick(dialog);
                    }
                })
                .create();
    }

    public void setNoticeDialogListener(CustomDialogInterface.NoticeDialogListener listener) {
        mListener = listener;
    }
}
