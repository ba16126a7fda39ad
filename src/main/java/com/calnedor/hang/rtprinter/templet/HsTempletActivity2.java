/*
 * Runs a label template screen with two text lines and a CODE 128 barcode. The user can preview a
 * barcode for a typed code, save the preview as a JPEG along with a database row, or print copies
 * on a connected printer. The code last drawn is held in mCurrentCodeForCreated. It is set by
 * initData, either from a saved entry or a default, and by the create button, and both save and
 * print read it rather than the input field. Printing runs from onClick to popup, which stores the
 * copy count in RTApplication.labelCopies, then to print and hsPrint, which picks a Bluetooth,
 * USB, Wi-Fi or serial driver from RTApplication.mode. The connection label starts from
 * RTApplication.conn_State and then follows ConnStateObservable notifications for as long as the
 * observer is registered between onCreate and onDestroy.
 */
package com.calnedor.hang.rtprinter.templet;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.BaseAct;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.util.ZXingUtil;
import com.calnedor.hang.rtprinter.view.ScrollEditText;
import com.melritor.driver.BarcodeType;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the shared ConnStateObservable can push connection changes into update();
 * the activity instance itself is what gets registered, which is why onDestroy must remove it.
 */
public class HsTempletActivity2 extends BaseAct implements Observer {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private FrameLayout flContent;
    private ImageView ivBarcode;
    private ScrollEditText etInput;
    private EditText etContent1;
    private EditText etContent2;
    private LayoutInflater inflater;
    private DbManager dbManager;
    private LinearLayout back;
    private RelativeLayout title;
    private TextView tvConnectState;

    private Bitmap barcodeBm;
    /**
     * The code the barcode preview was last built from; save stores it and every print branch
     * encodes it, so text typed into etInput has no effect until the create button copies it here.
     * It starts empty and is set by initData before the first preview is drawn.
     */
    private String mCurrentCodeForCreated = "";

    /**
     * Extra keys read by initData when restoring a saved label; they carry the barcode code and
     * the two text lines.
     */
    public static final String BUNDLE_KEY_BARCODE_CODE_FOR_CREATED = "barcodeCodeForCreated";
    public static final String BUNDLE_KEY_CONTENT1 = "content1";
    public static final String BUNDLE_KEY_CONTENT2 = "content2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.setOritation(this);
        setContentView(R.layout.activity_hs_templet2);
        mContext = this;
        // initView must run first: the listeners, the selection callback and initData's
        // showBarcode all dereference the views it looks up.
        initView();
        // Registered here and removed in onDestroy; connection changes arrive through update().
        ConnStateObservable.getInstance().addObserver(this);
        dbManager = DbManager.newInstance(mContext);
        setListener();// 设置监听
        setCustomSelectionActionModeCallback();// 设置EditText从键盘弹出的文本选择栏
        initData();
    }

    private void initView() {
        inflater = LayoutInflater.from(this);
        title = (RelativeLayout) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        flContent = (FrameLayout) findViewById(R.id.fl_hs_templet2_content);
        etContent1 = (EditText) findViewById(R.id.et_hs_templet2_content1);
        etContent2 = (EditText) findViewById(R.id.et_hs_templet2_content2);
        ivBarcode = (ImageView) findViewById(R.id.iv_hs_templet2_barcode);
        etInput = (ScrollEditText) findViewById(R.id.et_hs_templet2_input);
        // 以下是连接状态的初始化
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            tvConnectState.setText(getResources().getString(R.string.connected));
            tvConnectState.setTextColor(Color.BLUE);
        } else {
            tvConnectState.setText(getResources().getString(R.string.unconnected));
            tvConnectState.setTextColor(Color.RED);
        }
    }

    /**
     * Shares one callback between both text fields: the title bar is hidden for as long as a
     * text-selection action mode is open on either field and shown again when that mode ends.
     */
    private void setCustomSelectionActionModeCallback() {
        ActionMode.Callback mCallback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (title != null)
                    title.setVisibility(View.GONE);
                // Returning true lets the selection mode start with the system's default items.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // false leaves each item's default handling, such as copy or paste, to the
                // framework.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (title != null)
                    title.setVisibility(View.VISIBLE);
            }
        };
        etContent1.setCustomSelectionActionModeCallback(mCallback);
        etContent2.setCustomSelectionActionModeCallback(mCallback);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Filters run in array order, each on the previous one's output: the first drops every
        // non-ASCII character from the inserted text, then AllCaps uppercases what is left, so
        // typing "é1a" inserts "1A". Apart from length, the field's content therefore matches what
        // checkInput accepts.
        etInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String code = source.toString();
                // The pattern removes every character outside the ASCII range 0–127; the result is
                // returned even when nothing was removed.
                code = code.replaceAll("[^\\p{ASCII}]", "");
                return code;
            }
        }, new InputFilter.AllCaps()});
    }

    /**
     * Restores a saved label only when the launching intent's "fromClass" extra equals
     * "SavedContentActivity"; otherwise it starts from the default code "123456789". In both paths
     * the preview is drawn from mCurrentCodeForCreated, so the stored code and the image agree.
     */
    private void initData() {
        LogUtils.v(TAG, "initData");
        Bundle extras = getIntent().getExtras();
        if (extras != null && "SavedContentActivity".equals(
                extras.getString("fromClass"))) {
            String content1 = extras.getString(BUNDLE_KEY_CONTENT1);
            String content2 = extras.getString(BUNDLE_KEY_CONTENT2);
            etContent1.setText(content1);
            etContent2.setText(content2);
            String savedBarcodeCode = extras.getString(BUNDLE_KEY_BARCODE_CODE_FOR_CREATED);
            // The input field and the stored code are set from the same extra, so the field shows
            // exactly the code that will be printed.
            mCurrentCodeForCreated = savedBarcodeCode;
            etInput.setText(savedBarcodeCode);

        } else {
            mCurrentCodeForCreated = "123456789";
        }
        LogUtils.d(TAG, "mCurrentCodeForCreated = " + mCurrentCodeForCreated);
        showBarcode(mCurrentCodeForCreated);
    }

    /**
     * Dispatches the create, save and print buttons by view id. The two text lines are read once
     * at the start and passed on as strings.
     */
    public void onClick(View v) {
        String content1 = etContent1.getText().toString();
        String content2 = etContent2.getText().toString();
        switch (v.getId()) {
            case R.id.tv_hs_templet2_create:
                // Trimmed before the checks, so "  AB " becomes "AB" and an all-space entry counts
                // as empty and shows the input prompt.
                String code = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    return;
                }
                if (!checkInput(code)) {
                    ToastUtil.show(mContext, R.string.tip_input_correct_format_text);
                    return;
                }
                // Only a code that passed both checks replaces the stored one, and the preview is
                // redrawn from it at once.
                mCurrentCodeForCreated = code;
                showBarcode(code);
                break;
            case R.id.idves:
                // Both lines are required; the barcode code is not rechecked here, since save
                // stores whatever mCurrentCodeForCreated already holds.
                if (TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    return;
                }
                save(content1, content2);
                break;
            case R.id.print:
                // Connection is checked before content, so with no printer the user sees the
                // connect prompt even when the fields are empty.
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                    return;
                } else if (TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    return;
                }
                popup(content1, content2);

                break;
        }
    }

    /**
     * Shows a full-screen, focusable copy-count dialog over the decor view; printing starts only
     * from its confirm button, with the count handed over through the global
     * RTApplication.labelCopies that hsPrint parses.
     */
    private void popup(final String content1, final String content2) {
        View view = inflater.inflate(R.layout.print_copies, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        View rootview = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        final EditText et_print_copies = (EditText) view.findViewById(R.id.printcopies);
        // Puts the cursor before the last character of a prefilled value: "1" gives position 0 and
        // "10" gives 1, while an empty field gives 0.
        et_print_copies.setSelection(et_print_copies.getText().length() > 0 ? et_print_copies
                .length() - 1 : 0);
        TextView quxiao = (TextView) view.findViewById(R.id.print_copies_quxiao);
        TextView confirm = (TextView) view.findViewById(R.id.print_copies_confirm);
        quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored as raw text and parsed only inside hsPrint, so a non-number surfaces
                // there as a NumberFormatException.
                RTApplication.labelCopies = et_print_copies.getText().toString();
                popupWindow.dismiss();
                try {
                    print(content1, content2);
                } catch (NumberFormatException e) {
                    ToastUtil.show(mContext, R.string.tip_input_correct_format_text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Accepts 1 to 80 ASCII characters: an 81-character string, or one containing "é", fails. An
     * empty code never reaches here because onClick tests for it first.
     */
    private boolean checkInput(String code) {
        // 正则表达式判断内容是否仅为：英文、数字或常见特殊字符
        return code.matches("[\\p{ASCII}]{1,80}");
    }

    /**
     * Renders the code as a CODE 128 bitmap of 200 by 70 dp, converted to pixels for this screen,
     * and keeps it in barcodeBm as well as showing it.
     */
    private void showBarcode(String code) {
        barcodeBm = ZXingUtil.creatBarcodeBitmap(mContext, code, BarcodeFormat.CODE_128,
                DensityUtils.dp2px(mContext, 200f), DensityUtils.dp2px(mContext, 70f), true);
        ivBarcode.setImageBitmap(barcodeBm);
    }

    /**
     * Captures the preview container flContent as a bitmap through the view drawing cache and
     * writes it as a JPEG at quality 100 to a new media file. It then records the file path, both
     * text lines and the barcode code in the savedContent table.
     */
    private void save(String content1, String content2) {
        // With the cache enabled, getDrawingCache builds the bitmap from the view's current
        // drawing.
        flContent.setDrawingCacheEnabled(true);
        Bitmap createdBitmap = flContent.getDrawingCache();

        File dest = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            createdBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            return;
        } finally {
            // The finally block runs on both paths, closing the stream, recycling the captured
            // bitmap and turning the cache off again, whether or not the file was written.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            createdBitmap.recycle();
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
        }

        // The row is inserted only when the file was opened; a failure returned above.
        String savedUri = dest.getAbsolutePath();
        LogUtils.v(TAG, "savedUri = " + savedUri);
        ContentValues values = new ContentValues();
        // mode, type and data10 are fixed values for this template; data8, data7 and data6 hold
        // the first line, the second line and the barcode code.
        values.put("mode", 1);
        values.put("type", 2);
        values.put("savedUri", savedUri);
        values.put("data10", 2);
        values.put("data8", content1);
        values.put("data7", content2);
        values.put("data6", mCurrentCodeForCreated);
        dbManager.insert("savedContent", values);
        ToastUtil.show(mContext, R.string.success_saved);
    }

    /**
     * Chooses the print path from the global RTApplication.hslablemode: 0x10 runs hsPrint, 0 runs
     * labelPrint, and any other value prints nothing.
     */
    private void print(String content1, String content2) {
        switch (RTApplication.hslablemode) {
            case 0:
                labelPrint(content1, content2);
                break;
            case 0x10:
                hsPrint(content1, content2);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the labels to the driver chosen by RTApplication.mode: 17 Bluetooth, 18 USB, 19 Wi-Fi
     * on a new thread, 20 serial; any other value sends nothing. Each branch sets the text
     * charset, then for each copy resets the printer, writes both lines and a CODE 128 barcode of
     * mCurrentCodeForCreated with line feeds between them, and feeds extra lines after the last
     * copy.
     */
    private void hsPrint(final String content1, final String content2) {
        // Parsed before any branch, so a non-numeric copy count throws before a command is sent. A
        // count of zero or less skips the per-copy loop but still sends the trailing feeds and
        // options.
        final int copy = Integer.parseInt(RTApplication.labelCopies);
        // Read into finals here so the Wi-Fi thread below can use them.
        final String twice = RTApplication.betwices;
        final String time = RTApplication.betime;
        switch (RTApplication.mode) {
            case 17:
                final HsBluetoothPrintDriver btsender = HsBluetoothPrintDriver.getInstance();
                // Setting 0 selects GBK; any other value switches the printer to its Chinese mode
                // and encodes text as UTF-8. Every branch repeats the same choice.
                if (RTApplication.textEncodingSetting == 0) {
                    btsender.setCharsetName("GBK");
                } else {
                    btsender.SetChineseMode();
                    btsender.setCharsetName("UTF-8");
                }
                // beeper "-1" beeps before the labels and "1" beeps after them, further below;
                // twice and time are parsed and cast to bytes for the command.
                if (RTApplication.beeper.equals("-1")) {
                    btsender.Beep((byte) Integer.parseInt(twice), (byte) Integer.parseInt(time));
                }
                // cashbox 1 opens the drawer before printing, 2 opens it after the labels.
                if (RTApplication.cashbox == 1) {
                    btsender.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                }
                // Every copy repeats the full setup, so each label starts from the same default
                // settings.
                for (int i = 0; i < copy; i++) {
                    btsender.Begin();
                    btsender.SetDefaultSetting();
                    btsender.SelChineseCodepage();
                    btsender.SetAlignMode((byte) 1);
                    btsender.SetCharacterPrintMode((byte) 0x00);
                    btsender.SetChineseCharacterMode((byte) 0x00);

                    btsender.BT_Write(content1);
                    btsender.LF();
                    btsender.CR();
                    btsender.BT_Write(content2);
                    btsender.LF();
                    btsender.CR();
                    btsender.LF();
                    btsender.CR();

                    btsender.SetHRIPosition((byte) 0x02);
                    btsender.AddCodePrint(BarcodeType.CODE128, mCurrentCodeForCreated);
                    btsender.LF();
                    btsender.CR();
                    btsender.LF();
                    btsender.CR();
                    btsender.LF();
                    btsender.CR();
                }
                // Extra feeds after the last copy, before any cut.
                btsender.LF();
                btsender.CR();
                btsender.LF();
                btsender.CR();
                btsender.LF();
                btsender.CR();

                // 自动切刀
                switch (RTApplication.qiedaosetting) {
                    // qiedaosetting picks the cut: 0 none, 1 FeedAndCutPaper(1), 2
                    // FeedAndCutPaper(0); any other value also cuts nothing.
                    case 0:
                        break;
                    case 1:
                        btsender.FeedAndCutPaper((byte) 1);
                        break;
                    case 2:
                        btsender.FeedAndCutPaper((byte) 0);
                        break;
                }
                // 蜂鸣器
                if (RTApplication.beeper.equals("1")) {
                    btsender.Beep((byte) Integer.parseInt(twice), (byte) Integer.parseInt(time));
                }
                // 钱箱
                if (RTApplication.cashbox == 2) {
                    btsender.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                }
                // A last Begin and line feed close the job after the options.
                btsender.Begin();
                btsender.LFCR();

                break;
            case 18:
                final HsUsbPrintDriver usbPrintDrvier = HsUsbPrintDriver.getInstance();
                // Unlike the Bluetooth branch, Begin is sent before the charset and the pre-print
                // options; the label layout then matches, with one more trailing feed pair.
                usbPrintDrvier.Begin();
                if (RTApplication.textEncodingSetting == 0) {
                    usbPrintDrvier.setCharsetName("GBK");
                } else {
                    usbPrintDrvier.SetChineseMode();
                    usbPrintDrvier.setCharsetName("UTF-8");
                }
                if (RTApplication.beeper.equals("-1")) {
                    usbPrintDrvier.Beep((byte) Integer.parseInt(twice), (byte) Integer.parseInt(time));
                }
                if (RTApplication.cashbox == 1) {
                    usbPrintDrvier.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                }
                for (int i = 0; i < copy; i++) {
                    usbPrintDrvier.Begin();
                    usbPrintDrvier.SetDefaultSetting();
                    usbPrintDrvier.SelChineseCodepage();
                    usbPrintDrvier.SetAlignMode((byte) 1);
                    usbPrintDrvier.SetCharacterPrintMode((byte) 0x00);
                    usbPrintDrvier.SetChineseCharacterMode((byte) 0x00);

                    usbPrintDrvier.USB_Write(content1);
                    usbPrintDrvier.LF();
                    usbPrintDrvier.CR();
                    usbPrintDrvier.USB_Write(content2);
                    usbPrintDrvier.LF();
                    usbPrintDrvier.CR();
                    usbPrintDrvier.LF();
                    usbPrintDrvier.CR();

                    usbPrintDrvier.SetHRIPosition((byte) 0x02);
                    usbPrintDrvier.AddCodePrint(BarcodeType.CODE128, mCurrentCodeForCreated);
                    usbPrintDrvier.LF();
                    usbPrintDrvier.CR();
                    usbPrintDrvier.LF();
                    usbPrintDrvier.CR();
                    usbPrintDrvier.LF();
                    usbPrintDrvier.CR();
                }
                usbPrintDrvier.LF();
                usbPrintDrvier.CR();
                usbPrintDrvier.LF();
                usbPrintDrvier.CR();
                usbPrintDrvier.LF();
                usbPrintDrvier.CR();
                usbPrintDrvier.LF();
                usbPrintDrvier.CR();
                // 自动切刀
                switch (RTApplication.qiedaosetting) {
                    case 0:
                        break;
                    case 1:
                        usbPrintDrvier.FeedAndCutPaper((byte) 1);
                        break;
                    case 2:
                        usbPrintDrvier.FeedAndCutPaper((byte) 0);
                        break;
                }
                // 蜂鸣器
                if (RTApplication.beeper.equals("1")) {
                    usbPrintDrvier.Beep((byte) Integer.parseInt(twice), (byte) Integer.parseInt(time));
                }
                // 钱箱
                if (RTApplication.cashbox == 2) {
                    usbPrintDrvier.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                }
                usbPrintDrvier.Begin();
                usbPrintDrvier.LFCR();
                break;
            case 19:
                // The Wi-Fi driver is used from a new background thread, so hsPrint returns at
                // once, and exceptions thrown inside run() do not reach the catch blocks in popup.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final HsWifiPrintDriver wifiPrintDriver2 = HsWifiPrintDriver.getInstance();
                        wifiPrintDriver2.Begin();
                        if (RTApplication.textEncodingSetting == 0) {
                            wifiPrintDriver2.setCharsetName("GBK");
                        } else {
                            wifiPrintDriver2.SetChineseMode();
                            wifiPrintDriver2.setCharsetName("UTF-8");
                        }
                        if (RTApplication.beeper.equals("-1")) {
                            wifiPrintDriver2.Beep((byte) Integer.parseInt(twice), (byte) Integer.parseInt(time));
                        }
                        if (RTApplication.cashbox == 1) {
                            wifiPrintDriver2.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                        }
                        for (int i = 0; i < copy; i++) {
                            wifiPrintDriver2.Begin();
                            wifiPrintDriver2.SetDefaultSetting();
                            wifiPrintDriver2.SelChineseCodepage();
                            wifiPrintDriver2.SetAlignMode((byte) 1);
                            wifiPrintDriver2.SetCharacterPrintMode((byte) 0x00);
                            wifiPrintDriver2.SetChineseCharacterMode((byte) 0x00);
                            System.out.println(content1 + "content2:" + content2);
                            try {
                                // The text is encoded with the charset set above from
                                // textEncodingSetting, as the other branches' writes do.
                                wifiPrintDriver2.WIFI_Write(content1.getBytes(wifiPrintDriver2.getmCharsetName()));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            // Each line break is sent as LF followed by CR, as in the other
                            // branches.
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();
                            try {
                                wifiPrintDriver2.WIFI_Write(content2.getBytes(wifiPrintDriver2.getmCharsetName()));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();

                            wifiPrintDriver2.SetHRIPosition((byte) 0x02);
                            wifiPrintDriver2.AddCodePrint(BarcodeType.CODE128, mCurrentCodeForCreated);
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();
                            wifiPrintDriver2.LF();
                            wifiPrintDriver2.CR();
                        }
                        wifiPrintDriver2.LF();
                        wifiPrintDriver2.CR();
                        wifiPrintDriver2.LF();
                        wifiPrintDriver2.CR();
                        wifiPrintDriver2.LF();
                        wifiPrintDriver2.CR();
                        wifiPrintDriver2.LF();
                        wifiPrintDriver2.CR();
                        // 自动切刀
                        switch (RTApplication.qiedaosetting) {
                            case 0:
                                break;
                            case 1:
                                wifiPrintDriver2.FeedAndCutPaper((byte) 1);
                                break;
                            case 2:
                                wifiPrintDriver2.FeedAndCutPaper((byte) 0);
                                break;
                        }
                        // 蜂鸣器
                        if (RTApplication.beeper.equals("1")) {
                            wifiPrintDriver2.Beep((byte) Integer.parseInt(twice), (byte) Integer.parseInt(time));
                        }
                        // 钱箱
                        if (RTApplication.cashbox == 2) {
                            wifiPrintDriver2.OpenDrawer((byte) 0, (byte) 5, (byte) 0);
                        }
                        wifiPrintDriver2.Begin();
                        wifiPrintDriver2.LFCR();

                    }
                }).start();
                break;
            case 20:
                // The serial branch sends only the labels and feeds: it reads no beeper, drawer or
                // cut settings, so twice and time go unused here.
                final HsComPrintDriver sender = HsComPrintDriver.getInstance();
                sender.Begin();
                if (RTApplication.textEncodingSetting == 0) {
                    sender.setCharsetName("GBK");
                } else {
                    sender.SetChineseMode();
                    sender.setCharsetName("UTF-8");
                }
                for (int i = 0; i < copy; i++) {
                    sender.Begin();
                    sender.SetDefaultSetting();
                    sender.SelChineseCodepage();
                    sender.SetAlignMode((byte) 1);
                    sender.SetCharacterPrintMode((byte) 0x00);
                    sender.SetChineseCharacterMode((byte) 0x00);

                    sender.WriteCmd(content1);
                    sender.LF();
                    sender.CR();
                    sender.WriteCmd(content2);
                    sender.LF();
                    sender.CR();
                    sender.LF();
                    sender.CR();

                    sender.SetHRIPosition((byte) 0x02);
                    sender.AddCodePrint(BarcodeType.CODE128, mCurrentCodeForCreated);
                    sender.LF();
                    sender.CR();
                    sender.LF();
                    sender.CR();
                    sender.LF();
                    sender.CR();
                }
                sender.LF();
                sender.CR();
                sender.LF();
                sender.CR();
                sender.Begin();
                sender.LF();
                sender.CR();
                break;

        }
    }

    private void labelPrint(String content1, String content2) {
        RTApplication.getConnState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer lets the shared observable drop its reference to this activity, so
        // update is not called after destruction.
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {// 连接成功
                    tvConnectState.setText(R.string.connected);
                    tvConnectState.setTextColor(Color.BLUE);
                } else if (data.equals(Contants.UNCONNECTED) || data.equals(Contants.FLAG_FAIL_CONNECT)) {// 断开连接
                    tvConnectState.setText(R.string.unconnected);
                    tvConnectState.setTextColor(Color.RED);
                }
            }
        });
    }

}
