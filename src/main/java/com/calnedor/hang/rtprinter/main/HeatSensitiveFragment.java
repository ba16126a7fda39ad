/*
 * Shows the heat-sensitive print menu as a set of rows and opens the matching print screen when a
 * row is tapped. onAttach stores the host activity, and onCreateView inflates the layout, looks up
 * the rows and makes this fragment the click listener for all of them. onClick maps the tapped
 * row's id to an activity class, starts it, and plays a right-to-left slide transition on the
 * host. mContext must already be set by onAttach when a click arrives, because it builds the
 * intent and is cast for the transition.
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
import com.calnedor.hang.rtprinter.activity.HsTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.ImagePrintActivity;
import com.calnedor.hang.rtprinter.activity.TempletPrintActivity;
import com.calnedor.hang.rtprinter.activity.WebPagePrintActivity;
import com.calnedor.hang.rtprinter.savedContent.SavedContentActivity;
import com.calnedor.hang.rtprinter.util.LogUtils;

public class HeatSensitiveFragment extends Fragment implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach to the host activity; it is cast to FragmentActivity in onClick, so the host
     * must be one.
     */
    private Context mContext;

    /**
     * Kept only so setListener can attach the shared click listener.
     */
    private LinearLayout llTextPrint, llBarcodePrint, llTempletPrint, llPicturePrint,  llWebPagePrint,
        llTestPrint, llSavedContent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout_* attributes on the layout's root element are
        // ignored; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_heat_sensitive, null);
        llTextPrint = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_text_print);
        llBarcodePrint = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_barcode_print);
        llTempletPrint = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_templet_print);
        llPicturePrint = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_picture_print);
        llWebPagePrint = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_web_page_print);
        llTestPrint = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_test_print);
        llSavedContent = (LinearLayout) view.findViewById(R.id.ll_heat_sensitive_saved_content);

        // Runs after every lookup above; a row id missing from the layout would leave its field
        // null and fail here.
        setListener();
        return view;
    }

    /**
     * Every row shares this one listener, and onClick tells them apart by view id.
     */
    private void setListener() {
        llTextPrint.setOnClickListener(this);
        llBarcodePrint.setOnClickListener(this);
        llTempletPrint.setOnClickListener(this);
        llPicturePrint.setOnClickListener(this);
        llWebPagePrint.setOnClickListener(this);
        // The test print row has a listener but no case in onClick, so clicking it does nothing.
        llTestPrint.setOnClickListener(this);
        llSavedContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogUtils.v(TAG, "onClick");
        // Starts empty; a row that matches no case returns without starting anything.
        Intent intent = new Intent();
        // Only text print has a heat-sensitive screen of its own; the other matched rows open the
        // same activity classes that LabelFragment uses.
        switch (v.getId()) {
            case R.id.ll_heat_sensitive_text_print:
                intent.setClass(mContext, HsTextPrintActivity.class);
                break;
            case R.id.ll_heat_sensitive_barcode_print:
                intent.setClass(mContext, BarcodePrintActivity.class);
                break;
            case R.id.ll_heat_sensitive_templet_print:
                intent.setClass(mContext, TempletPrintActivity.class);
                break;
            case R.id.ll_heat_sensitive_picture_print:
                intent.setClass(mContext, ImagePrintActivity.class);
                break;
            case R.id.ll_heat_sensitive_web_page_print:
                intent.setClass(mContext, WebPagePrintActivity.class);
                break;
            case R.id.ll_heat_sensitive_saved_content:
                intent.setClass(mContext, SavedContentActivity.class);
                break;
            default:
                return;
        }

        // The transition is set right after the start call so it applies to this launch.
        startActivity(intent);
        ((FragmentActivity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
