/*
 * Screen for a label template with a title and two body fields; like the receipt template, it
 * saves a database row with a JPEG preview or prints after asking for a copy count. print gets the
 * label command object for the current transport and writes the label in the command language
 * named by RTApplication.labelType, with the title at the top and each body line below it. TSC and
 * CPCL go through the command object's calls, while ZPL is built into one string and sent with a
 * single write. The copy count goes to the printer's own copy command instead of a loop.
 */
package com.calnedor.hang.rtprinter.templet;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.BaseAct;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.BasePrintCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 标签模板 1：一行标题（两倍大小）和两段正文，按 TSC、CPCL 或 ZPL 打印；保存时记为类型 2、data10 = 1
 * （data9 标题，data8、data7 正文）。
 */
public class LabelTempletActivity1 extends BaseAct implements Observer {

    private final String TAG = getClass().getSimpleName();

    /**
     * Extra keys used to refill the fields when the screen is opened from saved content.
     */
    public static final String BUNDLE_KEY_TITLE = "title";
    public static final String BUNDLE_KEY_CONTENT1 = "content1";
    public static final String BUNDLE_KEY_CONTENT2 = "content2";

    private Context mContext;
    private LayoutInflater inflater;
    private DbManager dbManager;
    private TextView tvConnectState;
    private FrameLayout flContent;
    private EditText etTitle, etContent1, etContent2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.setOritation(this);
        setContentView(R.layout.activity_label_templet1);
        mContext = this;
        inflater = LayoutInflater.from(this);
        dbManager = DbManager.newInstance(mContext);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        flContent = (FrameLayout) findViewById(R.id.fl_label_templet1_content);
        etTitle = (EditText) findViewById(R.id.et_label_templet1_title);
        etContent1 = (EditText) findViewById(R.id.et_label_templet1_content1);
        etContent2 = (EditText) findViewById(R.id.et_label_templet1_content2);
        ((TextView) findViewById(R.id.tv_label_templet1_specification))
                .setText(getString(R.string.specification) + "60mm * 40mm");
        // Called directly so that the label shows the current state before any notification
        // arrives.
        update(null, RTApplication.conn_State);

        Bundle extras = getIntent().getExtras();
        if (extras != null && "SavedContentActivity".equals(extras.getString("fromClass"))) {
            etTitle.setText(extras.getString(BUNDLE_KEY_TITLE));
            etContent1.setText(extras.getString(BUNDLE_KEY_CONTENT1));
            etContent2.setText(extras.getString(BUNDLE_KEY_CONTENT2));
        }
        // Added only after the views are found, since update writes to tvConnectState.
        ConnStateObservable.getInstance().addObserver(this);
    }

    public void onClick(View v) {
        String title = etTitle.getText().toString();
        String content1 = etContent1.getText().toString();
        String content2 = etContent2.getText().toString();
        // All three fields are required before either button acts.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
            ToastUtil.show(mContext, R.string.tip_input_text);
            return;
        }
        switch (v.getId()) {
            case R.id.idves:
                save(title, content1, content2);
                break;
            case R.id.print:
                // Printing needs FLAG_SUCCESS_CONNECT in the shared state; otherwise only the
                // connect prompt shows.
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else {
                    popup(title, content1, content2);
                }
                break;
        }
    }

    private void popup(final String title, final String content1, final String content2) {
        View view = inflater.inflate(R.layout.print_copies, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final EditText copies = (EditText) view.findViewById(R.id.printcopies);
        view.findViewById(R.id.print_copies_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.print_copies_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept as raw text and not parsed on this screen, so it reaches the TSC, CPCL or
                // ZPL copy command exactly as typed.
                RTApplication.labelCopies = copies.getText().toString();
                popupWindow.dismiss();
                // Printing runs on its own thread; exceptions, such as a non-numeric label width
                // or height in the CPCL path, are only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            print(title, content1, content2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    private void print(String title, String content1, String content2) {
        // Uses the label command factory, not the receipt one, for the transport that getConnState
        // reports.
        BasePrintCmd cmd = PubFun.GetBaseLabelPrintCmd(RTApplication.getConnState());
        cmd.setCharsetName(RTApplication.textEncodingSetting == 0 ? "GBK" : "UTF-8");
        // 标题在上，正文每行下移 32 点（24 点字高加行距）
        String[] lines = (content1 + "\n" + content2).split("\\n");
        if ("TSC".equals(RTApplication.labelType)) {
            PubFun.Tsc_InitLabelPrint(cmd);
            // Title at x 20, y 20 with both size multipliers at 2; the first body row starts at y
            // 84.
            cmd.PrintText("20", "20", "TSS24.BF2", "0", "2", "2", title);
            for (int i = 0; i < lines.length; i++) {
                // Row i sits at y 84 + 32 * i, so rows 0, 1 and 2 land at 84, 116 and 148.
                cmd.PrintText("20", String.valueOf(84 + 32 * i), "TSS24.BF2", "0", "1", "1", lines[i]);
            }
            // The copy count goes into the print command, so the label body is sent only once.
            cmd.SetPRINT("1", RTApplication.labelCopies);
        } else if ("CPCL".equals(RTApplication.labelType)) {
            // Page height is labelHeight times 8, so the default "60" gives 480; the copy count
            // goes with the page header.
            cmd.Cpcl_Begin(String.valueOf(Integer.parseInt(RTApplication.labelHeight) * 8), RTApplication.labelCopies);
            // Width works the same way: the default "48" gives 384.
            cmd.Cpcl_SetPageWeight(String.valueOf(Integer.parseInt(RTApplication.labelWidth) * 8));
            // Magnification 2 applies to the title only and is reset to 1 for the body rows.
            cmd.CPCL_SETMAG("2", "2");
            cmd.Cpcl_PrintText("24", "0", "20", "20", title);
            cmd.CPCL_SETMAG("1", "1");
            for (int i = 0; i < lines.length; i++) {
                cmd.Cpcl_PrintText("24", "0", "20", String.valueOf(84 + 32 * i), lines[i]);
            }
            cmd.Cpcl_endPro();
        } else if ("ZPL".equals(RTApplication.labelType)) {
            // The ZPL job is built as one string, starting from the setup text that
            // Zpl_InitLabelPrint returns, so the whole label reaches the printer in the single
            // WriteCmd below.
            StringBuilder sb = new StringBuilder(PubFun.Zpl_InitLabelPrint(cmd));
            // Title font 48 by 48 against 24 by 24 for the body rows, matching the doubled title
            // of the other two languages.
            sb.append(cmd.zpl_printText("20", "20", "0", "N", "48", "48", title));
            for (int i = 0; i < lines.length; i++) {
                sb.append(cmd.zpl_printText("20", String.valueOf(84 + 32 * i), "0", "N", "24", "24", lines[i]));
            }
            // The copy count and the end command go last, after every field.
            cmd.WriteCmd(sb.append(cmd.zpl_printCopies(RTApplication.labelCopies)).append(cmd.zpl_end()).toString());
        }
    }

    private void save(String title, String content1, String content2) {
        // 保存的预览图取自模板区域的绘图缓存
        flContent.setDrawingCacheEnabled(true);
        Bitmap bitmap = flContent.getDrawingCache();
        File file = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        // A missing bitmap or output file stops with the failure toast and turns caching off.
        if (file == null || bitmap == null) {
            ToastUtil.show(mContext, R.string.fail_saved);
            flContent.setDrawingCacheEnabled(false);
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Compressed before the finally block destroys the cache, since the bitmap belongs to
            // the view's drawing cache.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            // Returning here still runs finally, which frees the cache; no row is inserted.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
        }
        LogUtils.v(TAG, "savedUri = " + file.getAbsolutePath());
        ContentValues values = new ContentValues();
        // mode 2 marks a label row, where the receipt template stores 1; the other columns follow
        // the same layout.
        values.put("mode", 2);
        values.put("type", 2);
        values.put("savedUri", file.getAbsolutePath());
        values.put("data10", 1);
        values.put("data9", title);
        values.put("data8", content1);
        values.put("data7", content2);
        dbManager.insert("savedContent", values);
        ToastUtil.show(mContext, R.string.success_saved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the process-wide observable would keep this activity referenced and keep
        // posting updates to its views.
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                    tvConnectState.setText(R.string.connected);
                    tvConnectState.setTextColor(Color.BLUE);
                } else if (data.equals(Contants.UNCONNECTED) || data.equals(Contants.FLAG_FAIL_CONNECT)) {
                    tvConnectState.setText(R.string.unconnected);
                    tvConnectState.setTextColor(Color.RED);
                }
            }
        });
    }
}
