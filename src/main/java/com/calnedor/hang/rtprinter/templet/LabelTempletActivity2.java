/*
 * Lets the user compose a label from two text blocks and a Code 128 barcode, save a snapshot of
 * it, and print it on a connected label printer. After the first text box is laid out, its inner
 * width sets the on-screen text size, so a screen line holds about as many characters as a printed
 * label line. Width filters on both boxes then refuse any edit that would make a line too wide.
 * The barcode code is checked, kept in a field and drawn as an image. Print asks for a copy count,
 * then on a background thread picks a Bluetooth, USB or Wi-Fi driver and a TSC or CPCL command
 * set, centres each text line and puts the barcode below the text.
 */
package com.calnedor.hang.rtprinter.templet;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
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
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.util.ZXingUtil;
import com.calnedor.hang.rtprinter.view.ScrollEditText;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as an observer of the shared connection-state observable from onCreate to onDestroy,
 * so the status label follows connect and disconnect events while the screen is open.
 */
public class LabelTempletActivity2 extends BaseAct implements Observer {
    public static final String BUNDLE_KEY_CONTENT1 = "content1";
    public static final String BUNDLE_KEY_CONTENT2 = "content2";
    public static final String BUNDLE_KEY_BARCODE_CODE_FOR_CREATED = "barcodeCodeForCreated";

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private LayoutInflater inflater;
    private RelativeLayout title;
    private LinearLayout back;
    private TextView tvConnectState;
    private FrameLayout flContent;
    private EditText etContent1, etContent2;
    private ImageView ivBarcode; // 条形码
    /**
     * Holds the code shown as the barcode image and sent to the printer. It is set from the saved
     * bundle or defaults to "123456789", and is replaced only when a create click passes
     * checkInput.
     */
    private String mCurrentCodeForCreated = ""; // 当前创建条码的code
    /**
     * Stays 0 until the first pre-draw pass measures etContent1, and both width filters compare
     * against it.
     */
    private int lineWidth; // 在编辑框中的一行有效宽度
    private ScrollEditText etInput;
    private Bitmap barcodeBm;

    private String[] fontArr;
    private int fontIndex = 0;
    /**
     * Pixel text size for both boxes, chosen so that about letterCount characters fill lineWidth.
     */
    private float textSize;
    private int letterWidth;
    /**
     * First holds the printer's characters per label line, then is recomputed as the screen
     * characters per line at textSize. The print methods use the second value.
     */
    private int letterCount;
    /**
     * Vertical pitch in printer dots between printed text lines: the font's letter height times
     * 1.2, rounded up. For example, a height of 24 gives 28.8, which becomes 29.
     */
    private int distanceY;
    private String mLabelWidth = "60";
    private String mLabelHeight = "40";
    private DbManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the screen orientation before the layout is inflated.
        DensityUtils.setOritation(this);
        setContentView(R.layout.activity_label_templet2);
        mContext = this;

        // Views must be bound before setListener and the action-mode callback attach to them.
        initView();

        dbManager = DbManager.newInstance(mContext);

        setListener();
        setCustomSelectionActionModeCallback();

        // Paired with deleteObserver in onDestroy, so the shared observable does not keep a
        // finished activity.
        ConnStateObservable.getInstance().addObserver(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        inflater = LayoutInflater.from(this);

        title = (RelativeLayout) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        tvConnectState = (TextView) findViewById(R.id.connect_state);

        flContent = (FrameLayout) findViewById(R.id.fl_label_templet2_content);
        etContent1 = (EditText) findViewById(R.id.et_label_templet2_content1);
        etContent2 = (EditText) findViewById(R.id.et_label_templet2_content2);
        ivBarcode = (ImageView) findViewById(R.id.iv_label_templet2_barcode);
        etInput = (ScrollEditText) findViewById(R.id.et_label_templet2_input);

        // 初始化连接状态
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            tvConnectState.setText(getResources().getString(R.string.connected));
            tvConnectState.setTextColor(Color.BLUE);
        } else {
            tvConnectState.setText(getResources().getString(R.string.unconnected));
            tvConnectState.setTextColor(Color.RED);
        }

        TextView tvSpecification = (TextView) findViewById(R.id.tv_label_templet2_specification);
        tvSpecification.setText(getString(R.string.specification) + mLabelWidth + "mm" + " * " + mLabelHeight + "mm");

        // Both content boxes use the same asset font, so measureText in the filters and print
        // methods measures this face.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/SimYou.TTF");
        etContent1.setTypeface(fontFace);
        etContent2.setTypeface(fontFace);
    }

    /**
     * 自定义 ActionMode.Callback，选择文本时隐藏标题栏，结束时恢复
     */
    private void setCustomSelectionActionModeCallback() {
        // A single callback instance is shared by both content boxes. Returning true from
        // onCreateActionMode keeps the selection bar, and hiding the title makes room for it.
        ActionMode.Callback callback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // 隐藏标题栏
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // 关闭横幅时恢复原来界面
                if (title != null) {
                    title.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

        };
        etContent1.setCustomSelectionActionModeCallback(callback);
        etContent2.setCustomSelectionActionModeCallback(callback);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 获取编辑框中的有效宽度
        etContent1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removes itself first so the width is measured and the text set up only once, on
                // the first draw after layout.
                etContent1.getViewTreeObserver().removeOnPreDrawListener(this);
                lineWidth = etContent1.getWidth() - etContent1.getPaddingLeft() - etContent1.getPaddingRight();
                LogUtils.d(TAG, "lineWidth = " + lineWidth);

                // Must run after lineWidth is known because textSize is derived from it. initData
                // comes last so loaded text is filtered against the real width instead of 0.
                initTextSetting(); // 设置编辑框内文本大小，计算每行存储文字最大数量
                initData();
                return true;

            }
        });

        // 设置输入内容校验规则
        etContent1.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the text as it would be after the edit: the part before the replaced
                // range, the new source, then the rest. This lets each resulting line be measured
                // whole.
                StringBuilder sb = new StringBuilder();
                sb.append(dest.subSequence(0, dstart)).append(source).append(dest.subSequence(dend, dest.length()));
                LogUtils.d(TAG, "sb = " + sb.toString());
                String[] arr = sb.toString().split("\\n");
                for (String item : arr) {
                    // One line wider than the box rejects the whole edit. Returning "" drops the
                    // inserted text, while returning source keeps the edit unchanged.
                    if (etContent1.getPaint().measureText(item) > lineWidth) {
                        ToastUtil.show(mContext, R.string.tip_label_width_overstep);
                        return "";
                    }
                }
                return source;
            }
        }});
        etContent2.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                sb.append(dest.subSequence(0, dstart)).append(source).append(dest.subSequence(dend, dest.length()));
                LogUtils.d(TAG, "sb = " + sb.toString());
                String[] arr = sb.toString().split("\\n");
                for (String item : arr) {
                    // Same rule as the first box, measured with etContent2's own paint but against
                    // the shared lineWidth.
                    if (etContent2.getPaint().measureText(item) > lineWidth) {
                        ToastUtil.show(mContext, R.string.tip_label_width_overstep);
                        return "";
                    }
                }
                return source;
            }
        }});

        // 对输入框规定规格的输入
        // 过滤输入中文
        // 最大输入
        // 不能输入中文，全部转成大写
        // 输入长度控制
        etInput.setFilters(new InputFilter[]{new InputFilter() {
                                                 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                                     // Runs first in the chain and strips every non-ASCII
                                                     // character. AllCaps then upper-cases what remains,
                                                     // and LengthFilter caps the text at 42 characters,
                                                     // the same range checkInput accepts.
                                                     String regex = "[^\\p{ASCII}]";
                                                     Pattern p = Pattern.compile(regex);
                                                     Matcher m = p.matcher(source.toString());
                                                     return m.replaceAll("");
                                                 }
                                             }, new InputFilter.AllCaps(), new InputFilter.LengthFilter(42) // 当前界面商品条形码只支持42个半角字符
                                            });
    }

    private void initTextSetting() {
        // fontIndex indexes this array and the three printer metric arrays below, so each array
        // must have at least 11 entries.
        fontArr = getResources().getStringArray(R.array.label_text_print_font);

        String country = getResources().getConfiguration().locale.getCountry();
        LogUtils.d(TAG, "country = " + country);
        // Picks the printer font by the locale's country: one index for KR, another for HK and TW,
        // and a third for every other country.
        if (country.equals("KR")) {
            fontIndex = 10;
        } else if (country.equals("HK") || country.equals("TW")) {
            fontIndex = 8;
        } else {
            fontIndex = 9;
        }
        int letterX = getResources().getIntArray(R.array.label_text_printer_spacing_x)[fontIndex];
        int letterY = getResources().getIntArray(R.array.label_text_printer_letter_height)[fontIndex];
        distanceY = (int) Math.ceil(letterY * 1.2);
        letterWidth = getResources().getIntArray(R.array.label_text_printer_letter_width)[fontIndex];
        // The label width in millimetres times 8 gives printer dots. After subtracting a 20-dot
        // margin, the dots are divided into character cells of letterWidth plus spacing letterX,
        // in int arithmetic. For example, 60 mm gives 480 dots; with letterX 2 and letterWidth 24,
        // (480 - 20 + 2) / 26 = 17 characters.
        letterCount = (int) Math.floor((Integer.parseInt(mLabelWidth) * 8 - 20 + letterX) / (letterWidth + letterX));
        // Spreads that many characters over the screen line and rounds the size up. A 600-pixel
        // line gives 600 / 17 ≈ 35.3, so the size is 36.
        textSize = (float) Math.ceil((double) lineWidth / letterCount);
        LogUtils.d(TAG, "textSize = " + textSize);

        // Rounding textSize up can leave room for fewer characters: 600 / 36 gives 16, and the
        // print centring uses this count.
        letterCount = (int) (lineWidth / textSize);
        LogUtils.d(TAG, "letterCount = " + letterCount);

        etContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        etContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void initData() {
        LogUtils.v(TAG, "initData");
        Bundle bundle = getIntent().getExtras();
        // Restores text and barcode code only when the extras say they come from the saved-content
        // screen. Otherwise the box is left empty and a sample code is shown.
        if (bundle != null && "SavedContentActivity".equals(bundle.getString("fromClass"))) {
            etContent1.setText(bundle.getString(BUNDLE_KEY_CONTENT1));
            etContent2.setText(bundle.getString(BUNDLE_KEY_CONTENT2));
            mCurrentCodeForCreated = bundle.getString(BUNDLE_KEY_BARCODE_CODE_FOR_CREATED);
            // Setting etInput passes through its filters, so the restored code is shown as
            // stripped, upper-cased and cut to 42 characters, while mCurrentCodeForCreated keeps
            // the bundle value.
            etInput.setText(mCurrentCodeForCreated);
        } else {
            mCurrentCodeForCreated = "123456789";
        }
        LogUtils.d(TAG, "mCurrentCodeForCreated = " + mCurrentCodeForCreated);
        showBarcode(mCurrentCodeForCreated);
    }

    public void onClick(View view) {
        // Both texts are read before the switch because save and print each need them.
        final String content1 = etContent1.getText().toString();
        final String content2 = etContent2.getText().toString();
        switch (view.getId()) {
            case R.id.tv_label_templet2_create:
                // Trimmed first, so input made only of spaces counts as empty.
                String code = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    return;
                }
                // The filters already limit what can be typed; this rejects anything outside 1 to
                // 42 ASCII characters before the barcode is replaced.
                if (!checkInput(code)) {
                    ToastUtil.show(mContext, R.string.tip_input_correct_format_text);
                    return;
                }
                mCurrentCodeForCreated = code;
                showBarcode(code);
                break;

            case R.id.idves:// 保存
                // Saving needs both text blocks non-empty; the barcode always has a code.
                if (!TextUtils.isEmpty(content1) && !TextUtils.isEmpty(content2)) {
                    save(content1, content2);
                } else {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                }
                break;
            case R.id.print:
                // The connection is checked before the copies popup opens, so no print thread
                // starts without a connection.
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else {
                    if (TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
                        ToastUtil.show(mContext, R.string.tip_input_text);
                    } else {
                        popup(content1, content2);
                    }
                }
                break;
        }
    }

    private void popup(final String content1, final String content2) {
        // 用来设置弹出窗口的布局
        View contentView = inflater.inflate(R.layout.print_copies, null);

        // 设置弹出窗口的宽和高这里设为全屏
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        View rootView = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置弹出窗口的位置
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        final EditText copies = (EditText) contentView.findViewById(R.id.printcopies);
        int len = copies.getText().length();
        // With preset text, the cursor goes just before the last character; an empty box puts it
        // at 0.
        if (len > 0) {
            copies.setSelection(copies.length() - 1);
        } else {
            copies.setSelection(0);
        }
        TextView quxiao = (TextView) contentView.findViewById(R.id.print_copies_quxiao);
        TextView queding = (TextView) contentView.findViewById(R.id.print_copies_confirm);
        quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The copy count is kept as typed in a shared field. TSC_Print passes it to the
                // print command and CPCL_Print passes it to the page header.
                RTApplication.labelCopies = copies.getText().toString();
                popupWindow.dismiss();
                // Printing runs off the UI thread because the driver calls send data to the
                // printer. A failure is only logged and shows no message.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            print(content1, content2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).start();
            }
        });
    }

    private boolean checkInput(String input) {
        return input.matches("[\\p{ASCII}]{1,42}");
    }

    /**
     * 显示条形码
     *
     * @param code
     */
    private void showBarcode(String code) {
        // The image is kept in barcodeBm so onDestroy can recycle it. Each call replaces the
        // previous bitmap without recycling it.
        barcodeBm = ZXingUtil.creatBarcodeBitmap(mContext, code, BarcodeFormat.CODE_128, DensityUtils.dp2px(mContext, 200),
                DensityUtils.dp2px(mContext, 70), true);
        ivBarcode.setImageBitmap(barcodeBm);
    }

    private void save(String content1, String content2) {
        // Enabling the drawing cache renders the label frame, with its text and barcode, into a
        // bitmap that is written as a JPEG at quality 100.
        flContent.setDrawingCacheEnabled(true);
        Bitmap bm = flContent.getDrawingCache();
        File file = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap belongs to the view's drawing cache, so it is released and the cache turned
        // off and destroyed once the file is written.
        bm.recycle();
        flContent.setDrawingCacheEnabled(false);
        flContent.destroyDrawingCache();

        String savedUri = file.getAbsolutePath();
        LogUtils.v(TAG, "savedUri = " + savedUri);

        // 保存到数据库
        ContentValues values = new ContentValues();
        // The row records the image path, both text blocks and the barcode code, so a saved label
        // can be listed and its content restored later.
        values.put("mode", 2);
        values.put("type", 2);
        values.put("savedUri", savedUri);
        values.put("data10", 2);
        values.put("data8", content1);
        values.put("data7", content2);
        values.put("data6", mCurrentCodeForCreated);
        dbManager.insert("savedContent", values);

        ToastUtil.show(mContext, R.string.success_saved);
    }

    // 文字打印内容
    private void print(final String content1, final String content2) {
        // Only label mode 0 prints; any other value makes print send nothing.
        if (RTApplication.hslablemode != 0) {
            return;
        }
        labelPrint(content1, content2);
    }

    private void TSC_Print(BasePrintCmd pc, String text1, String text2) {
        String XBarcode = "";
        // Codes shorter than 15 characters are shifted right by half the width they lack, at about
        // 23.6 dots per character. For example, a 9-character code gives 30 + 6 × 23.6 / 2 =
        // 100.8, which becomes "100". Codes of 15 or more characters start at 30.
        if (mCurrentCodeForCreated.length() < 15) {
            double k = 425.0 / 18;
            LogUtils.d(TAG, "k = " + k);
            XBarcode = String.valueOf((int) (30 + (15 - mCurrentCodeForCreated.length()) * k / 2));
        } else {
            XBarcode = "30";
        }
        LogUtils.d(TAG, "XBarcode = " + XBarcode);

        // Splitting on newlines drops trailing empty lines, so a block ending in blank lines
        // prints fewer rows than the screen shows.
        String[] arr1 = text1.split("\\n");
        String[] arr2 = text2.split("\\n");

        StringBuilder sb;
        // Sets up the label job before any text or barcode command is sent.
        PubFun.Tsc_InitLabelPrint(pc);
        // Printing starts 50 dots down. Each text line then moves the cursor down by distanceY.
        int y = 50; // 起始打印Y轴
        for (int i = 0; i < arr1.length; i++) {
            String contentText1 = arr1[i];
            LogUtils.d(TAG, "contentText1 = " + contentText1);
            sb = new StringBuilder();

            // Half the unused screen width, counted in character cells, becomes leading padding.
            // For example, (600 - 240) / 36 / 2 = 5, so five "\b" characters go before the text.
            int blankCount = (int) ((lineWidth - etContent1.getPaint().measureText(contentText1)) / textSize / 2);
            LogUtils.d(TAG, "blankCount = " + blankCount);
            for (int j = 0; j < blankCount; j++) {
                sb.append("\b");
            }
            sb.append(contentText1);
            LogUtils.d(TAG, "sb = " + sb.toString());

            String X = "10";
            // When the leftover cell count is odd, whole padding characters cannot centre the
            // line, so X moves right by half a printer letter. For example, 16 cells minus 7 used
            // leaves 9, which is odd, so X = letterWidth / 2 + 10.
            float mod = (letterCount - (int) (etContent1.getPaint().measureText(contentText1) / textSize)) % 2;
            if (mod == 1) {
                X = String.valueOf(letterWidth / 2 + 10);
            }
            LogUtils.d(TAG, "X = " + X);
            LogUtils.d(TAG, "Y = " + y);
            pc.Tsc_PrintText(X, String.valueOf(y), fontArr[fontIndex], "0", "1", "1", sb.toString());
            // Every line steps by the same pitch: three lines with a pitch of 29 end at 50 + 3 * 29
            // = 137.
            y += distanceY;
        }

        // The second block carries on from the y left by the first block.
        for (int i = 0; i < arr2.length; i++) {
            String contentText2 = arr2[i];
            LogUtils.d(TAG, "contentText2 = " + contentText2);
            sb = new StringBuilder();

            // The second block is centred the same way, measured with etContent2's paint.
            int blankCount = (int) ((lineWidth - etContent2.getPaint().measureText(contentText2)) / textSize / 2);
            LogUtils.d(TAG, "blankCount = " + blankCount);
            for (int j = 0; j < blankCount; j++) {
                sb.append("\b");
            }
            sb.append(contentText2);
            LogUtils.d(TAG, "sb = " + sb.toString());

            String X = "10";
            float mod = (letterCount - (int) (etContent2.getPaint().measureText(contentText2) / textSize)) % 2;
            if (mod == 1) {
                X = String.valueOf(letterWidth / 2 + 10);
            }
            LogUtils.d(TAG, "X = " + X);
            LogUtils.d(TAG, "Y = " + y);
            pc.PrintText(X, String.valueOf(y), fontArr[fontIndex], "0", "1", "1", sb.toString());
            y += distanceY;
        }

        // 条形码
        pc.Tsc_CodePrint(XBarcode, String.valueOf(y), "128M", "72", "1", "0", "2", "2", mCurrentCodeForCreated);

        // Ends the job with the copy count from the popup.
        pc.Tsc_SetPRINT("1", RTApplication.labelCopies);
    }

    private void CPCL_Print(BasePrintCmd pc, String text1, String text2) {
        String XBarcode = "";
        if (mCurrentCodeForCreated.length() < 15) {
            double k = 425.0 / 18;
            LogUtils.d(TAG, "k = " + k);
            XBarcode = String.valueOf((int) (30 + (15 - mCurrentCodeForCreated.length()) * k / 2));
        } else {
            XBarcode = "30";
        }
        LogUtils.d(TAG, "XBarcode = " + XBarcode);

        String[] arr1 = text1.split("\\n");
        String[] arr2 = text2.split("\\n");

        StringBuilder sb;

        // The page size comes from the global label size, converted from millimetres to dots at 8
        // per millimetre, not from the activity's fixed 60 × 40 spec. For example, a height of 40
        // gives 320.
        String height = String.valueOf(Integer.valueOf(RTApplication.labelHeight) * 8);
        String width = String.valueOf(Integer.valueOf(RTApplication.labelWidth) * 8);
        // The copy count goes in the page header, and Cpcl_endPro at the end closes the page.
        pc.Cpcl_Begin(height, RTApplication.labelCopies);
        pc.Cpcl_SetPageWeight(width);
        int y = 50; // 起始打印Y轴
        for (int i = 0; i < arr1.length; i++) {
            String contentText1 = arr1[i];
            LogUtils.d(TAG, "contentText1 = " + contentText1);
            sb = new StringBuilder();

            // Uses the same centring padding and half-letter X shift as the TSC text, but with the
            // fixed CPCL font arguments.
            int blankCount = (int) ((lineWidth - etContent1.getPaint().measureText(contentText1)) / textSize / 2);
            LogUtils.d(TAG, "blankCount = " + blankCount);
            for (int j = 0; j < blankCount; j++) {
                sb.append("\b");
            }
            sb.append(contentText1);
            LogUtils.d(TAG, "sb = " + sb.toString());

            String X = "10";
            float mod = (letterCount - (int) (etContent1.getPaint().measureText(contentText1) / textSize)) % 2;
            if (mod == 1) {
                X = String.valueOf(letterWidth / 2 + 10);
            }
            LogUtils.d(TAG, "X = " + X);
            LogUtils.d(TAG, "Y = " + y);
            pc.Cpcl_PrintText("24", "0", X, String.valueOf(y), sb.toString());
            y += distanceY;
        }

        for (int i = 0; i < arr2.length; i++) {
            String contentText2 = arr2[i];
            LogUtils.d(TAG, "contentText2 = " + contentText2);
            sb = new StringBuilder();

            int blankCount = (int) ((lineWidth - etContent2.getPaint().measureText(contentText2)) / textSize / 2);
            LogUtils.d(TAG, "blankCount = " + blankCount);
            for (int j = 0; j < blankCount; j++) {
                sb.append("\b");
            }
            sb.append(contentText2);
            LogUtils.d(TAG, "sb = " + sb.toString());

            String X = "10";
            float mod = (letterCount - (int) (etContent2.getPaint().measureText(contentText2) / textSize)) % 2;
            if (mod == 1) {
                X = String.valueOf(letterWidth / 2 + 10);
            }
            LogUtils.d(TAG, "X = " + X);
            LogUtils.d(TAG, "Y = " + y);
            pc.Cpcl_PrintText("24", "0", X, String.valueOf(y), sb.toString());
            y += distanceY;
        }

        // 条形码
        LogUtils.d(TAG, "XBarcode = " + XBarcode);
        LogUtils.d(TAG, "Y = " + y);
        LogUtils.d(TAG, "mCurrentCodeForCreated = " + mCurrentCodeForCreated);
        // Sets how the human-readable line under the barcode is printed before the barcode command
        // itself.
        pc.Cpcl_BARCODETEXT("7", "0", "6");
        // Uses the same XBarcode centring as TSC and the y after the last text line.
        pc.Cpcl_BARCODE("128", "1", "3", "72", XBarcode, String.valueOf(y), mCurrentCodeForCreated);
        pc.Cpcl_endPro();

    }

    private void labelPrint(String text, String text2) {
        // Chooses the driver by connection mode: 17 for Bluetooth, 18 for USB and 19 for Wi-Fi.
        // Within each mode, "CPCL" or "TSC" picks the command set, and any other mode or label
        // type sends nothing.
        switch (RTApplication.mode) {
            case 17: // 蓝牙
                if (RTApplication.labelType.equals("CPCL")) {
                    CPCL_Print(HsBluetoothPrintDriver.getInstance(), text, text2);
                } else if (RTApplication.labelType.equals("TSC")) {
                    TSC_Print(HsBluetoothPrintDriver.getInstance(), text, text2);
                }
                break;
            case 18: // USB
                if (RTApplication.labelType.equals("CPCL")) {
                    CPCL_Print(HsUsbPrintDriver.getInstance(), text, text2);
                } else if (RTApplication.labelType.equals("TSC")) {
                    TSC_Print(HsUsbPrintDriver.getInstance(), text, text2);
                }
                break;
            case 19: // WiFi
                if (RTApplication.labelType.equals("CPCL")) {
                    CPCL_Print(HsWifiPrintDriver.getInstance(), text, text2);
                } else if (RTApplication.labelType.equals("TSC")) {
                    TSC_Print(HsWifiPrintDriver.getInstance(), text, text2);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last barcode image drawn by showBarcode.
        barcodeBm.recycle();
        // Stops connection updates so the observable no longer references this finished activity.
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Observers can be told of a change from any thread, so the view is updated on the UI
        // thread. data is the state number, so the label is read from RTApplication.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvConnectState.setText(RTApplication.getConnStateString());
            }
        });
    }

}
