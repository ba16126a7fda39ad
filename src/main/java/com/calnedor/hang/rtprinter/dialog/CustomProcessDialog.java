/*
 * Shows a title-less dialog whose only content is the dialog_progressbar layout, and lets callers
 * check whether it is on screen.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnedor.hang.rtprinter.R;

/**
 * Progress shown while a printer connects.
 */
public class CustomProcessDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomProcessDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progressbar, container, false);
    }

    public boolean isShowing() {
        // getDialog() is null before the dialog is created, so that case counts as not showing.
        return getDialog() != null && getDialog().isShowing();
    }
}
