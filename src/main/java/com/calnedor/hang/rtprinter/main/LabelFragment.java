/*
 * Shows the label print menu as a set of rows and opens the matching print screen when a row is
 * tapped. onAttach stores the host activity, and onCreateView inflates the label layout, looks up
 * six rows and makes this fragment their shared click listener. onClick picks an activity class by
 * the row id, starts it and slides it in from the right on the host. mContext must be set by
 * onAttach before any click, since the intent and the transition both use it.
 */
package com.calnedor.hang.rtprinter.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.BarcodePrintActivity;
import com.calnedor.hang.rtprinter.activity.ImagePrintActivity;
import com.calnedor.hang.rtprinter.activity.LabelTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.TempletPrintActivity;
import com.calnedor.hang.rtprinter.activity.WebPagePrintActivity;
import com.calnedor.hang.rtprinter.savedContent.SavedContentActivity;
import com.calnedor.hang.rtprinter.util.LogUtils;

public class LabelFragment extends Fragment implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Host activity from onAttach; onClick casts it to FragmentActivity for the transition.
     */
    private Context mContext;

    private LinearLayout llTextPrint, llBarcodePrint, llTempletPrint, llPicturePrint, llWebPagePrint,
            llSavedContent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root means layout_* attributes on the layout's root element are not applied; the
        // returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_label, null);
        llTextPrint = (LinearLayout) view.findViewById(R.id.ll_label_text_print);
        llBarcodePrint = (LinearLayout) view.findViewById(R.id.ll_label_barcode_print);
        llTempletPrint = (LinearLayout) view.findViewById(R.id.ll_label_templet_print);
        llPicturePrint = (LinearLayout) view.findViewById(R.id.ll_label_picture_print);
        llWebPagePrint = (LinearLayout) view.findViewById(R.id.ll_label_web_page_print);
        llSavedContent = (LinearLayout) view.findViewById(R.id.ll_label_saved_content);

        setListener();
        return view;
    }

    /**
     * Each of the six rows gets this fragment as its listener; onClick separates them by id.
     */
    private void setListener() {
        llTextPrint.setOnClickListener(this);
        llBarcodePrint.setOnClickListener(this);
        llTempletPrint.setOnClickListener(this);
        llPicturePrint.setOnClickListener(this);
        llWebPagePrint.setOnClickListener(this);
        llSavedContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogUtils.v(TAG, "onClick");
        Intent intent = new Intent();
        // Only text print differs from the heat-sensitive menu and opens LabelTextPrintActivity;
        // barcode, template, picture, web page and saved content open the shared activities.
        switch (v.getId()) {
            case R.id.ll_label_text_print:
                intent.setClass(mContext, LabelTextPrintActivity.class);
                break;
            case R.id.ll_label_barcode_print:
                intent.setClass(mContext, BarcodePrintActivity.class);
                break;
            case R.id.ll_label_templet_print:
                intent.setClass(mContext, TempletPrintActivity.class);
                break;
            case R.id.ll_label_picture_print:
                intent.setClass(mContext, ImagePrintActivity.class);
                break;
            case R.id.ll_label_web_page_print:
                intent.setClass(mContext, WebPagePrintActivity.class);
                break;
            case R.id.ll_label_saved_content:
                intent.setClass(mContext, SavedContentActivity.class);
                break;
        }

        // Called after startActivity so the slide animation applies to the screen just launched.
        startActivity(intent);
        ((FragmentActivity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
