/*
 * Callback types for the app's dialogs: one passes back an entered name, one passes back a picked
 * list item, and one reports positive or negative clicks.
 */
package com.calnedor.hang.rtprinter.interfaces;

import android.content.DialogInterface;

public interface CustomDialogInterface {

    public interface onPositiveClickListener {
        public void onDialogPositiveClick(String name);
    }

    public interface onItemClickListener {
        public void onItemClick(String item);
    }

    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogInterface dialog);

        public void onDialogNegativeClick(DialogInterface dialog);
    }


}
