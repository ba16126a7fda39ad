package com.calnedor.hang.rtprinter.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calnedor.hang.rtprinter.R;

/**
 * Asks before the current printer connection is dropped for a new one; the positive listener
 * does the disconnecting.
 */
public class DisconnectDialog extends DialogFragment {

    private DialogInterface.OnClickListener mOnPositiveClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive listener is read when the dialog is built, so it must be set before
        // showing. The negative button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.disconnects)
                .setPositiveButton(R.string.confirm, mOnPositiveClickListener)
                .setNegativeButton(R.string.quxiao, null)
                .create();
    }

    public void setOnPositiveClickListener(DialogInterface.OnClickListener listener) {
        mOnPositiveClickListener = listener;
    }
}
