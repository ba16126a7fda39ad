/*
 * Builds a title-less list dialog from its arguments. The "title" string becomes the header, and
 * the "list" string array fills the rows through an ArrayAdapter. Row taps go to whatever listener
 * was stored before the view was built.
 */
package com.calnedor.hang.rtprinter.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;

/**
 * 选择列表对话框：参数 "title" 为标题，"list" 为选项；点击选项交给 setOnItemClickListener 设置的监听者，
 * 由它关闭对话框。
 */
public class BasicListDialog extends DialogFragment {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, for the no-title style and
        // R.style.Dialog to apply.
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_basic, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_list_basic_title);
        ListView lvContent = (ListView) view.findViewById(R.id.lv_dialog_list_basic_content);
        Bundle args = getArguments();
        // This relies on setArguments having been called with both keys before the dialog is
        // shown.
        tvTitle.setText(args.getString("title"));
        lvContent.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.basic_dialog_item,
                R.id.tv_basic_dialog_item_text, args.getStringArrayList("list")));
        // The listener is read once, here, so setOnItemClickListener must come before the view is
        // created; a later call leaves this list unchanged.
        lvContent.setOnItemClickListener(mOnItemClickListener);
        return view;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
