/*
 * Turns typed text into a barcode preview and sends it to the connected printer or stores it as
 * saved content. The chosen type is an index, typeIndex, into parallel tables: ZXing formats for
 * the preview, input tips, and the one-dimensional type names for TSC, CPCL and ZPL. createBarcode
 * sets mCurrentCodeForCreated only when the preview succeeds, save and print both require it to be
 * non-empty, and changing the type clears it. Printing asks for a copy count in a popup and then
 * builds the commands on a new thread, choosing the receipt or label path from RTApplication's
 * mode and label settings.
 */
package com.calnedor.hang.rtprinter.activity;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.dialog.BasicListDialog;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.util.ZXingUtil;
import com.melritor.driver.BarcodeType;
import com.melritor.driver.BasePrintCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 条码打印：选择条码类型、输入内容生成条码预览，热敏模式按 ESC/POS 条码指令打印，标签模式按 TSC、CPCL
 * 或 ZPL 的条码指令打印；保存时记为类型 1（data10 类型，data9 内容）。
 */
public class BarcodePrintActivity extends BaseAct implements Observer {

    /**
     * Class name, used as the log tag when a save succeeds.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Extra keys read by initData to restore a saved barcode: the BarcodeType constant name and
     * the text to encode.
     */
    public static final String BUNDLE_KEY_BARCODE_TYPE = "barcodeType";
    public static final String BUNDLE_KEY_BARCODE_CODE_FOR_CREATED = "barcodeCodeForCreated";

    /* 条码类型，下标与下面各表一一对应 */
    private static final BarcodeType[] TYPES = BarcodeType.values();
    /**
     * FORMATS and TIPS have ten entries each while the three one-dimensional tables have nine;
     * index 9 is QR_CODE here, so print reads those tables only when the type is not QR_CODE.
     */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE};
    private static final int[] TIPS = {R.string.tip_barcode_text_UPC_A, R.string.tip_barcode_text_UPC_E,
            R.string.tip_barcode_text_EAN13, R.string.tip_barcode_text_EAN8, R.string.tip_barcode_text_CODE39,
            R.string.tip_barcode_text_ITF, R.string.tip_barcode_text_CODABAR, R.string.tip_barcode_text_CODE93,
            R.string.tip_barcode_text_CODE128, R.string.tip_barcode_text_QR_CODE};
    /* 一维码在 TSC、CPCL 中的类型名和 ZPL 的条码指令（二维码另行处理） */
    private static final String[] TSC_TYPES = {"UPCA", "UPCE", "EAN13", "EAN8", "39", "25", "CODA", "93", "128"};
    private static final String[] CPCL_TYPES = {"UPCA", "UPCE", "EAN13", "EAN8", "39", "I2OF5", "CODABAR", "93", "128"};
    /**
     * Each string is placed between the field origin and the field data in print, so it supplies
     * only the barcode command and its parameters.
     */
    private static final String[] ZPL_TYPES = {"^BUN,80,Y,N", "^B9N,80,Y,N", "^BEN,80,Y,N", "^B8N,80,Y,N",
            "^B3N,N,80,Y,N", "^B2N,80,Y,N", "^BKN,N,80,Y,N", "^BAN,80,Y,N", "^BCN,80,Y,N"};

    private Context mContext;
    private LayoutInflater inflater;
    private DbManager dbManager;

    private TextView tvConnectState;
    private TextView tvInputTip;
    private EditText etInput;
    private FrameLayout flContent;
    private ImageView ivBarcode;

    /**
     * CODE128 is the type selected when no saved barcode is restored.
     */
    private int typeIndex = BarcodeType.CODE128.ordinal();
    /**
     * Text of the last successfully generated barcode; empty means there is nothing to save or
     * print.
     */
    private String mCurrentCodeForCreated = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.setOritation(this);
        setContentView(R.layout.activity_print_barcode);
        mContext = this;
        inflater = LayoutInflater.from(this);
        dbManager = DbManager.newInstance(mContext);
        initView();
        initData();
        // Removed again in onDestroy so the shared observable stops calling into this screen once
        // it is finished.
        ConnStateObservable.getInstance().addObserver(this);
        ExitApplication.getInstance().addActivity(this);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        tvInputTip = (TextView) findViewById(R.id.tv_print_barcode_input_tip);
        etInput = (EditText) findViewById(R.id.et_print_barcode_input);
        flContent = (FrameLayout) findViewById(R.id.fl_print_barcode_content);
        ivBarcode = (ImageView) findViewById(R.id.iv_print_barcode_barcode);
        // Paints the connection state once at start, since the observer only reports later
        // changes.
        update(null, RTApplication.conn_State);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // 从已保存内容打开时恢复条码类型和内容
        if (bundle != null && "SavedContentActivity".equals(bundle.getString("fromClass"))) {
            // valueOf needs an exact BarcodeType constant name; any other string throws
            // IllegalArgumentException.
            typeIndex = BarcodeType.valueOf(bundle.getString(BUNDLE_KEY_BARCODE_TYPE)).ordinal();
            etInput.setText(bundle.getString(BUNDLE_KEY_BARCODE_CODE_FOR_CREATED));
            // Generates the preview at once, so a restored barcode can be printed or saved without
            // pressing create.
            createBarcode();
        }
        // Runs on both paths, so the tip always shows the current type, for example CODE128
        // followed by its input rule.
        tvInputTip.setText(TYPES[typeIndex].name() + "  " + getString(TIPS[typeIndex]));
    }

    /**
     * Click handler for the tip, create, save and print views; print checks the connection before
     * the content, so an unconnected printer is reported first.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_print_barcode_input_tip:
                showTypeChooseDialog();
                break;
            case R.id.tv_print_barcode_create:
                createBarcode();
                break;
            case R.id.saves:
                if (TextUtils.isEmpty(mCurrentCodeForCreated)) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                } else {
                    save();
                }
                break;
            case R.id.print:
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else if (TextUtils.isEmpty(mCurrentCodeForCreated)) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                } else {
                    popup();
                }
                break;
        }
    }

    /**
     * 按当前类型生成条码；内容不符合该类型时提示该类型的输入规则
     */
    private void createBarcode() {
        // The trimmed text is what gets encoded and, on success, stored, so leading or trailing
        // spaces never reach the printer.
        String code = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, R.string.tip_input_text);
            return;
        }
        // The preview is 240 dp wide, and 240 dp tall for QR_CODE or 90 dp tall for the
        // one-dimensional types.
        Bitmap bitmap = ZXingUtil.creatBarcodeBitmap(mContext, code, FORMATS[typeIndex],
                DensityUtils.dp2px(mContext, 240f), DensityUtils.dp2px(mContext,
                        TYPES[typeIndex] == BarcodeType.QR_CODE ? 240f : 90f), true);
        if (bitmap == null) {
            // A null bitmap leaves the earlier preview and mCurrentCodeForCreated untouched, so
            // print and save still use the last valid barcode.
            ToastUtil.show(mContext, TIPS[typeIndex]);
            return;
        }
        mCurrentCodeForCreated = code;
        ivBarcode.setImageBitmap(bitmap);
    }

    private void showTypeChooseDialog() {
        final BasicListDialog typeChooseDialog = new BasicListDialog();
        ArrayList<String> typeList = new ArrayList<String>();
        // List positions follow TYPES order, so the clicked position can be used directly as
        // typeIndex.
        for (BarcodeType type : TYPES) {
            typeList.add(type.name());
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.barcode));
        bundle.putStringArrayList("list", typeList);
        typeChooseDialog.setArguments(bundle);
        typeChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 换了类型，原来的条码不再适用
                typeIndex = position;
                mCurrentCodeForCreated = "";
                // Save and print stay blocked until create succeeds for the new type.
                ivBarcode.setImageBitmap(null);
                tvInputTip.setText(TYPES[typeIndex].name() + "  " + getString(TIPS[typeIndex]));
                typeChooseDialog.dismiss();
            }
        });
        typeChooseDialog.show(getFragmentManager(), null);
    }

    private void popup() {
        View view = inflater.inflate(R.layout.print_copies, null);
        // Full-screen focusable popup asking for the number of copies.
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
                // The typed count is kept as raw text in RTApplication.labelCopies; the receipt
                // path parses it, so empty or non-numeric input throws there and is only logged by
                // the catch below.
                RTApplication.labelCopies = copies.getText().toString();
                popupWindow.dismiss();
                // 打印是阻塞的写操作，放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            print();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    private void print() {
        String code = mCurrentCodeForCreated;
        boolean qrCode = TYPES[typeIndex] == BarcodeType.QR_CODE;
        // Mode 0x10 takes the receipt path below; any other value uses the label commands.
        if (RTApplication.hslablemode == 0x10) {
            BasePrintCmd cmd = PubFun.GetHsBasePrintCmd(RTApplication.getConnState());
            // Each copy is a full block: reset to defaults, centre alignment, the barcode with its
            // human-readable text position set, then three line feeds that separate the copies.
            for (int i = 0; i < Integer.parseInt(RTApplication.labelCopies); i++) {
                cmd.Begin();
                cmd.SetDefaultSetting();
                cmd.SetAlignMode((byte) 1);
                cmd.SetHRIPosition((byte) 0x02);
                cmd.AddCodePrint(TYPES[typeIndex], code);
                cmd.LFCR();
                cmd.LFCR();
                cmd.LFCR();
            }
            // 切刀：1 半切，2 全切
            if (RTApplication.qiedaosetting == 1 || RTApplication.qiedaosetting == 2) {
                // Setting 1 passes 1 and setting 2 passes 0; the cut happens once after all
                // copies, and any other setting leaves the paper uncut.
                cmd.FeedAndCutPaper((byte) (RTApplication.qiedaosetting == 1 ? 1 : 0));
            }
            return;
        }
        // Only the label type names TSC, CPCL and ZPL are handled; any other value sends nothing.
        BasePrintCmd cmd = PubFun.GetBaseLabelPrintCmd(RTApplication.getConnState());
        if ("TSC".equals(RTApplication.labelType)) {
            PubFun.Tsc_InitLabelPrint(cmd);
            if (qrCode) {
                cmd.TSC_QRCODE("20", "20", "M", "6", "A,0", code);
            } else {
                cmd.Tsc_CodePrint("20", "20", TSC_TYPES[typeIndex], "80", "1", "0", "2", "2", code);
            }
            // SetPRINT carries the copy count, so the label body is sent once however many copies
            // are asked for.
            cmd.SetPRINT("1", RTApplication.labelCopies);
        } else if ("CPCL".equals(RTApplication.labelType)) {
            // Label sizes are multiplied by 8 before they reach CPCL; for example a labelHeight of
            // 30 gives a page height of 240 and a labelWidth of 40 a page width of 320.
            cmd.Cpcl_Begin(String.valueOf(Integer.parseInt(RTApplication.labelHeight) * 8), RTApplication.labelCopies);
            cmd.Cpcl_SetPageWeight(String.valueOf(Integer.parseInt(RTApplication.labelWidth) * 8));
            if (qrCode) {
                cmd.CPCL_QRCODE("BARCODE", "20", "20", "M 2", "U 6", "MA," + code);
            } else {
                cmd.Cpcl_BARCODETEXT("7", "0", "6");
                cmd.Cpcl_BARCODE(CPCL_TYPES[typeIndex], "1", "3", "80", "20", "20", code);
            }
            cmd.Cpcl_endPro();
        } else if ("ZPL".equals(RTApplication.labelType)) {
            // The ZPL label is built as one string, made of the init prefix, the field, the copy
            // count and the end, and written with a single WriteCmd; for CODE128 and the text ABC
            // the field is ^FO20,20^BCN,80,Y,N^FDABC^FS.
            String barcode = qrCode ? cmd.zpl_QRCode("20", "20", "6", code)
                    : "^FO20,20" + ZPL_TYPES[typeIndex] + "^FD" + code + "^FS";
            cmd.WriteCmd(PubFun.Zpl_InitLabelPrint(cmd) + barcode
                    + cmd.zpl_printCopies(RTApplication.labelCopies) + cmd.zpl_end());
        }
    }

    private void save() {
        // 保存的预览图取自条码区域的绘图缓存
        flContent.setDrawingCacheEnabled(true);
        Bitmap bitmap = flContent.getDrawingCache();
        File file = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        // A null cache or no output file ends the save with a failure toast after the cache is
        // switched off again.
        if (file == null || bitmap == null) {
            ToastUtil.show(mContext, R.string.fail_saved);
            flContent.setDrawingCacheEnabled(false);
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            // Returning here still runs the finally block, which closes the stream and releases
            // the drawing cache.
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
        // mode 1 marks a receipt-mode save and 2 a label-mode save, taken from the current
        // hslablemode.
        values.put("mode", RTApplication.hslablemode == 0x10 ? 1 : 2);
        values.put("type", 1);
        values.put("savedUri", file.getAbsolutePath());
        values.put("data10", TYPES[typeIndex].name());
        values.put("data9", mCurrentCodeForCreated);
        dbManager.insert("savedContent", values);
        ToastUtil.show(mContext, R.string.success_saved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addObserver in onCreate.
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        // runOnUiThread lets notifications arrive from any thread while the TextView is touched
        // only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data is compared with equals, so a boxed connection code matches; any other
                // state leaves the label as it is.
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
