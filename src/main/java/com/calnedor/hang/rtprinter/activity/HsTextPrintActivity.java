/*
 * Provides a screen where the user types text, toggles print styles, previews them in an editable
 * field, saves that preview as a JPEG with a database row, and prints the text on a connected
 * printer. Style taps and optional launch extras (restored in initData) set four flag bytes and an
 * inverse flag; refreshText, save and print read those shared fields. Printing goes from the print
 * button through a copies popup to a worker thread, which sends commands through one of four
 * drivers chosen by RTApplication.mode. The connection label changes through observers that are
 * registered in onCreate and removed in onDestroy.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.view.CheckedLinearLayout;
import com.calnedor.hang.rtprinter.view.ScrollEditText;
import com.calnedor.hang.rtprinter.view.TabGroup;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that the two connection observables can push state changes, which
 * update() turns into label text and colour.
 */
public class HsTextPrintActivity extends BaseAct implements Observer {
    private final String TAG = getClass().getSimpleName();

    /**
     * Every key below holds a String, not a number, because initData reads each one with
     * bundle.getString and then parses the flag keys with Byte.valueOf.
     */
    public static final String BUNDLE_KEY_TEXT_CONTENT = "textContent";
    public static final String BUNDLE_KEY_FLAG_CHARACTER_MODE = "flagCharacterMode";
    public static final String BUNDLE_KEY_FLAG_ALIGN_MODE = "flagAlignMode";
    public static final String BUNDLE_KEY_FLAG_UNDERLINE_MODE = "flagUnderLineMode";
    public static final String BUNDLE_KEY_FLAG_CHINESE_CHARACTER_MODE = "flagChineseCharacterMode";

    private LayoutInflater inflater;

    private LinearLayout back;
    private DbManager dbManager;

    private TabGroup tgAlign;

    private FrameLayout flContent;
    private ScrollEditText etContent;
    private TextView tvConnectState;

    /**
     * A bitmask passed to SetCharacterPrintMode as it is. onTextSettingClick sets or clears bits
     * 0x01, 0x02, 0x08, 0x10 and 0x20, and refreshText reads the same bits to draw the preview.
     */
    private byte flagCharacterMode = 0;// 字符打印方式标志位
    /**
     * setListener and initData both use 0 for left, 1 for centre and 2 for right. The print code
     * passes this value to SetAlignMode.
     */
    private byte flagAlignMode = 0;// 对齐方式
    /**
     * 0 means no underline. When underline is on, the value is 2 if the bold bit 0x08 is set and 1
     * otherwise, and the bold toggle keeps it in step.
     */
    private byte flagUnderLineMode = 0;// 下划线模式标志位
    /**
     * The double-height, double-width and underline toggles set and clear bits 0x08, 0x04 and 0x80
     * here. This byte then goes to SetChineseCharacterMode.
     */
    private byte flagChineseCharacterMode = 0;// 汉字打印方式标志位

    /**
     * A one-shot signal from the double-height and double-width toggles. refreshText adds exactly
     * one ScaleXSpan for the toggle that set it, then clears it.
     */
    private boolean mTextWidthChanged = false;
    /**
     * The horizontal scale for the next ScaleXSpan. Spans copied with the text stack by
     * multiplying, so 0.5 is undone later by 2 and the other way round.
     */
    private float mHorizontalProportion = 1F;
    /**
     * Holds bit 0x02 of flagCharacterMode as 0 or 1, which is the form print passes to
     * SetBlackReversePrint.
     */
    private byte flagInverMode = 0;

    private RelativeLayout title;
    private boolean isPrintTime = false;// 是否打印日期时间，默认false

    private Context mContext;
    /**
     * A copy of the text taken on the UI thread when the copies popup is confirmed. print runs on
     * a worker thread and writes this copy instead of reading the edit field.
     */
    private String mEtContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DensityUtils.setOritation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_hs_text);

        mContext = this;
        // Call order matters: init looks up tgAlign before setListener attaches its listener, and
        // setListener runs before initData so the alignment listener is in place when a saved
        // alignment is checked.
        dbManager = DbManager.newInstance(this);
        init();
        setListener();
        initData();
        ExitApplication.getInstance().addActivity(this);

        // 注册监听当前连接状态的观察者
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
    }

    public void init() {
        inflater = LayoutInflater.from(this);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new LinearOnClick());

        tgAlign = (TabGroup) findViewById(R.id.tg_print_hs_text_align_group);
        flContent = (FrameLayout) findViewById(R.id.fl_print_hs_text_content);
        etContent = (ScrollEditText) findViewById(R.id.et_print_hs_text_content);
        tvConnectState = (TextView) findViewById(R.id.connstate);


        // Sets only the starting label from the stored state. Later changes arrive through
        // update().
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            tvConnectState.setText(R.string.connected);
            tvConnectState.setTextColor(Color.BLUE);
        } else {
            tvConnectState.setText(R.string.unconnected);
            tvConnectState.setTextColor(Color.RED);
        }
        // TextView.setMaxWidth takes pixels, so the preview field is capped at 384 pixels however
        // the screen density scales.
        etContent.setMaxWidth(384);
    }

    /**
     * Handles the save and print buttons. Save is refused while the preview container is GONE.
     * Print needs a live connection and non-blank text before the copies popup opens; nothing is
     * sent from here.
     */
    public void onClick(View v) throws Exception {
        switch (v.getId()) {
            case R.id.saves:
                if (flContent.getVisibility() == View.GONE) {
                    ToastUtil.show(mContext, R.string.tip_upload_image);
                    break;
                }
                save();
                break;
            case R.id.print:
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                    break;
                }
                // Empty text is refused before the copies dialog, so nothing is sent.
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    break;
                }
                popup(getResources().getString(R.string.plcopies));
                break;
        }
    }

    /**
     * 自定义打印份数弹出框
     */
    private void popup(String name) {
        // Inflates the copies dialog each time, so any text entered earlier is not kept between
        // popups.
        View view = inflater.inflate(R.layout.print_copies, null);
        TextView title = (TextView) view.findViewById(R.id.print_copies_title);
        title.setText(name);
        // The last argument makes the popup focusable, so the copies field can take keyboard input
        // while the popup fills the screen.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The screen's own window serves as the anchor passed to showAtLocation.
        View mainView = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);

        final EditText copies = (EditText) view
                .findViewById(R.id.printcopies);
        // Puts the cursor before the last character of any preset copy count. For example, a
        // preset "1" puts the cursor at position 0.
        if (copies.getText().length() > 0) {
            copies.setSelection(copies.length() - 1);
        } else {
            copies.setSelection(0);
        }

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
                // The count is kept as raw text in shared application state. print parses it with
                // Integer.parseInt on the worker thread, so empty or non-numeric input throws
                // there and nothing is printed. A value of 0 skips the copy loop, but the opening
                // and closing commands are still sent.
                RTApplication.labelCopies = copies.getText().toString();
                mEtContent = etContent.getText().toString();
                popupWindow.dismiss();
                // Driver writes run off the UI thread. Any exception is only written to the stack
                // trace, and the user sees no message.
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

    private void setListener() {
        tgAlign.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TabGroup group,
                                         int checkedId) {
                // Keeps the printer alignment flag and the preview gravity in step. An id not
                // listed here changes neither.
                if (checkedId == R.id.cll_print_hs_text_align_left) {
                    flagAlignMode = 0;
                    etContent.setGravity(Gravity.START);
                } else if (checkedId == R.id.cll_print_hs_text_align_center) {
                    flagAlignMode = 1;
                    etContent.setGravity(Gravity.CENTER_HORIZONTAL);
                } else if (checkedId == R.id.cll_print_hs_text_align_right) {
                    flagAlignMode = 2;
                    etContent.setGravity(Gravity.END);
                }
            }
        });
    }

    private void initData() {
        LogUtils.v(TAG, "initData");
        // With no extras, all flags stay 0 and the field stays empty. If extras exist but a flag
        // key is missing or not a decimal byte, Byte.valueOf throws NumberFormatException during
        // onCreate.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            etContent.setText(bundle.getString(BUNDLE_KEY_TEXT_CONTENT));
            flagCharacterMode = Byte.valueOf(bundle
                    .getString(BUNDLE_KEY_FLAG_CHARACTER_MODE));
            flagAlignMode = Byte.valueOf(bundle
                    .getString(BUNDLE_KEY_FLAG_ALIGN_MODE));
            flagUnderLineMode = Byte.valueOf(bundle
                    .getString(BUNDLE_KEY_FLAG_UNDERLINE_MODE));
            flagChineseCharacterMode = Byte.valueOf(bundle
                    .getString(BUNDLE_KEY_FLAG_CHINESE_CHARACTER_MODE));

            // Only bits 0x01, 0x02, 0x08, 0x10 and 0x20 are checked. Each set bit leads to
            // performClick on its control, so the control is toggled as if tapped, and setting an
            // already-set bit again by OR leaves it unchanged.
            if ((flagCharacterMode & 0x01) != 0) {
                findViewById(R.id.cll_print_hs_text_small_character_size)
                        .performClick();
            }
            if ((flagCharacterMode & 0x02) != 0) {
                findViewById(R.id.cll_print_hs_text_inverse_color)
                        .performClick();
            }
            if ((flagCharacterMode & 0x08) != 0) {
                findViewById(R.id.cll_print_hs_text_bold).performClick();
            }
            if ((flagCharacterMode & 0x10) != 0) {
                findViewById(R.id.cll_print_hs_text_double_height)
                        .performClick();
            }
            if ((flagCharacterMode & 0x20) != 0) {
                findViewById(R.id.cll_print_hs_text_double_width)
                        .performClick();
            }
            // A restored value outside 0 to 2 leaves every alignment tab as it was.
            switch (flagAlignMode) {
                case 0:
                    tgAlign.check(R.id.cll_print_hs_text_align_left);
                    break;
                case 1:
                    tgAlign.check(R.id.cll_print_hs_text_align_center);
                    break;
                case 2:
                    tgAlign.check(R.id.cll_print_hs_text_align_right);
                    break;
            }
            // Any non-zero value clicks underline, and the underline handler then works out 1 or 2
            // again from the bold bit. Bold is clicked earlier, so its bit is already set at that
            // point.
            if (flagUnderLineMode != 0) {
                findViewById(R.id.cll_print_hs_text_under_line).performClick();
            }
        }
    }

    /**
     * toggle() runs first, so isChecked() below gives the new state. Each bit is cleared with
     * ~((~x) | m), which equals x & ~m. For example, clearing 0x02 from 0x0B: ~0x0B is 0xF4, OR
     * 0x02 gives 0xF6, and inverting gives 0x09.
     */
    public void onTextSettingClick(View view) {
        LogUtils.v(TAG, "onTextSettingClick");
        CheckedLinearLayout cll = ((CheckedLinearLayout) view);
        cll.toggle();
        if (view.getId() == R.id.cll_print_hs_text_small_character_size) {// 小字符
            if (cll.isChecked()) {
                flagCharacterMode |= 0x01;
            } else {
                flagCharacterMode = (byte) ~((~flagCharacterMode) | 0x01);
            }
        } else if (view.getId() == R.id.cll_print_hs_text_inverse_color) {// 反色
            if (cll.isChecked()) {
                flagCharacterMode |= 0x02;
                flagInverMode = 1;
            } else {
                flagCharacterMode = (byte) ~((~flagCharacterMode) | 0x02);
                flagInverMode = 0;
            }
        } else if (view.getId() == R.id.cll_print_hs_text_bold) {// 粗体
            if (cll.isChecked()) {
                flagCharacterMode |= 0x08;
                // Bold changes only an underline that is already on: checking bold moves it to
                // level 2 and unchecking moves it to level 1. An underline value of 0 stays 0.
                flagUnderLineMode = flagUnderLineMode <= 0 ? flagUnderLineMode
                        : 2;
            } else {
                flagCharacterMode = (byte) ~((~flagCharacterMode) | 0x08);
                flagUnderLineMode = flagUnderLineMode <= 0 ? flagUnderLineMode
                        : 1;
            }
        } else if (view.getId() == R.id.cll_print_hs_text_double_height) {// 倍高
            if (cll.isChecked()) {
                // Double height doubles the preview text size in refreshText, and the 0.5
                // horizontal scale keeps the width unchanged. For example, 2 × 0.5 = 1, so only
                // the height grows. On uncheck, the 2F span cancels the earlier 0.5 span that is
                // still on the text.
                mHorizontalProportion = 0.5F;
                flagCharacterMode |= 0x10;
                flagChineseCharacterMode |= 0x08;
            } else {
                mHorizontalProportion = 2F;
                flagCharacterMode = (byte) ~((~flagCharacterMode) | 0x10);
                flagChineseCharacterMode = (byte) ~((~flagChineseCharacterMode) | 0x08);
            }
            mTextWidthChanged = true;
            LogUtils.d(TAG, "flagCharacterMode Binary = " + Integer.toBinaryString(flagCharacterMode));
        } else if (view.getId() == R.id.cll_print_hs_text_double_width) {// 倍宽
            if (cll.isChecked()) {
                // Double width has no size change, so the scale alone doubles the width. On
                // uncheck, a 0.5 span cancels it: 2 × 0.5 = 1. With both toggles on, the spans
                // give 0.5 × 2 = 1 while the size stays doubled.
                mHorizontalProportion = 2F;
                flagCharacterMode |= 0x20;
                flagChineseCharacterMode |= 0x04;
            } else {
                mHorizontalProportion = 0.5F;
                flagCharacterMode = (byte) ~((~flagCharacterMode) | 0x20);
                flagChineseCharacterMode = (byte) ~((~flagChineseCharacterMode) | 0x04);
            }
            mTextWidthChanged = true;
        } else if (view.getId() == R.id.cll_print_hs_text_under_line) {// 下划线
            if (cll.isChecked()) {
                // The underline level depends on the bold bit at this moment, and the Chinese-mode
                // underline bit 0x80 is set along with it.
                flagUnderLineMode = (byte) ((flagCharacterMode & 0x08) == 0x08 ? 2
                        : 1);
                flagChineseCharacterMode |= 0x80;
            } else {
                flagUnderLineMode = 0;
                flagChineseCharacterMode = (byte) ~((~flagChineseCharacterMode) | 0x80);
            }
        }
        // The preview is rebuilt after every toggle, including the performClick calls from
        // initData.
        refreshText();
    }

    private void refreshText() {
        // The caret position is saved because setText below resets the selection. The text itself
        // does not change, so the same index stays valid when restored.
        int selection = Selection.getSelectionEnd(etContent.getText());// 光标位置
        SpannableString spannableStringBuilder = new SpannableString(
                etContent.getText());
        // The size factor is worked out in steps. For example, small (0.9) with double height (×2)
        // gives 1.8 times text_size_normal.
        float sizeProportion = (flagCharacterMode & 0x01) == 0 ? 1F
                : 0.9F;
        BackgroundColorSpan backgroundColorSpan;
        // In inverse mode the preview shows white on black and turns the preview underline off,
        // even when flagUnderLineMode is non-zero. The printer still receives that underline
        // value.
        if ((flagCharacterMode & 0x02) == 0) {// 正常字体
            etContent.setTextColor(Color.BLACK);
            backgroundColorSpan = new BackgroundColorSpan(Color.TRANSPARENT);
            if (flagUnderLineMode == 0) {
                etContent.getPaint().setUnderlineText(false);
            } else {
                etContent.getPaint().setUnderlineText(true);
            }
        } else {// 反色
            etContent.setTextColor(Color.WHITE);
            backgroundColorSpan = new BackgroundColorSpan(Color.BLACK);
            etContent.getPaint().setUnderlineText(false);
        }

        // The background span covers the whole text with INCLUSIVE_INCLUSIVE, so characters typed
        // at either end pick up the same colour.
        // The earlier background, copied with the text, is removed first so it cannot show through.
        for (BackgroundColorSpan old : spannableStringBuilder.getSpans(0,
                spannableStringBuilder.length(), BackgroundColorSpan.class)) {
            spannableStringBuilder.removeSpan(old);
        }
        spannableStringBuilder.setSpan(backgroundColorSpan, 0,
                etContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Bold is shown with the paint's fake-bold setting, not with a span, so it applies to the
        // whole field.
        etContent.getPaint().setFakeBoldText(
                (flagCharacterMode & 0x08) != 0);// 加粗
        sizeProportion *= (flagCharacterMode & 0x10) == 0 ? 1F
                : 2F;

        // Without the one-shot flag, every refresh would add another ScaleXSpan, and copied spans
        // multiply. For example, two 2F spans would widen the text fourfold.
        if (mTextWidthChanged) {
            spannableStringBuilder.setSpan(
                    new ScaleXSpan(mHorizontalProportion), 0,
                    etContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTextWidthChanged = false;
        }

        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        float textSize = getResources().getDimension(R.dimen.text_size_normal)
                * sizeProportion;
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        etContent.setText(spannableStringBuilder);
        Selection.setSelection(etContent.getText(), selection);
        etContent.invalidate();
    }

    /**
     * Saves a bitmap of the preview container from its drawing cache. If the output file cannot be
     * created, the bitmap and cache are released before returning, and no row is written.
     */
    private void save() {
        flContent.setDrawingCacheEnabled(true);
        Bitmap bitmap = flContent.getDrawingCache();

        File outputFile = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        if (null == outputFile) {
            ToastUtil.show(mContext, "保存失败：无法创建文件目录");
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
            return;
        }
        FileOutputStream outputStreamImage = null;
        try {
            outputStreamImage = new FileOutputStream(outputFile);
            // The image is written as a JPEG at quality 100. A file-open failure is reported and
            // no database row is inserted.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStreamImage);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            return;
        } finally {
            if (outputStreamImage != null) {
                try {
                    outputStreamImage.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
        }
        String savedUri = outputFile.getAbsolutePath();
        LogUtils.v(TAG, "savedUri = " + savedUri);
        ContentValues contentValues = new ContentValues();
        // data10 to data7 store the four flags as decimal strings, the same form initData parses.
        // A negative byte round-trips: 0x84 is stored as "-124", and Byte.valueOf reads it back.
        contentValues.put("mode", 1);
        contentValues.put("type", 0);
        contentValues.put("savedUri", savedUri);
        contentValues.put("data10", String.valueOf(flagCharacterMode));
        contentValues.put("data9", String.valueOf(flagAlignMode));
        contentValues.put("data8", String.valueOf(flagUnderLineMode));
        contentValues.put("data7", String.valueOf(flagChineseCharacterMode));
        contentValues.put("data6", etContent.getText().toString());
        dbManager.insert("savedContent", contentValues);
        ToastUtil.show(mContext, R.string.success_saved);
    }

    /**
     * Used only when isPrintTime is true. It formats the current time with the pattern given.
     */
    private String getStrCurrDatetime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(curDate);
    }

    /**
     * Sends the job through the driver chosen by RTApplication.mode: 17 Bluetooth, 18 USB, 19 the
     * command object from PubFun, and 20 COM. Any other mode sends nothing. Every path starts with
     * Begin, sends each copy with its settings re-applied, and ends with LFCR, Begin, LFCR.
     */
    private void print() throws Exception {
        // Throws NumberFormatException for a copies string that is not numeric. The beep arguments
        // are parsed only when a beep is sent, and the cast keeps only the low 8 bits. For
        // example, 300 becomes 44.
        int count = Integer.parseInt(RTApplication.labelCopies);
        int cashbox = RTApplication.cashbox;
        String betwices = RTApplication.betwices;
        String betime = RTApplication.betime;
        int qiedao = RTApplication.qiedaosetting;
        String bz = RTApplication.beeper;
        switch (RTApplication.mode) {
            case 17: {
                HsBluetoothPrintDriver blue = HsBluetoothPrintDriver.getInstance();
                blue.Begin();
                // A beeper setting of "-1" beeps before printing and "1" beeps after. Any other
                // string gives no beep.
                if (bz.equals("-1")) {// 蜂鸣器，打印前响
                    blue.Beep((byte) Integer.parseInt(betwices), (byte) Integer.parseInt(betime));
                }
                if (cashbox == 1) {// 打印前钱箱
                    blue.OpenDrawer((byte) 0x00, (byte) 0x05, (byte) 0x00);
                }
                // Each copy starts from SetDefaultSetting and then re-applies every flag, so all
                // copies print with the same settings. With textEncodingSetting 0 the text is
                // encoded as GBK; any other value also sends SetChineseMode and uses UTF-8.
                for (int k = 0; k < count; k++) {
                    blue.SetDefaultSetting();
                    blue.SelChineseCodepage();
                    blue.SetAlignMode(flagAlignMode);
                    blue.SetCharacterPrintMode(flagCharacterMode);
                    blue.SetUnderline(flagUnderLineMode);
                    blue.SetBlackReversePrint(flagInverMode);
                    if (RTApplication.textEncodingSetting == 0) {
                        blue.setCharsetName("GBK");
                    } else {
                        blue.SetChineseMode();
                        blue.setCharsetName("UTF-8");
                    }
                    blue.SetChineseCharacterMode(flagChineseCharacterMode);
                    blue.BT_Write(mEtContent);
                    if (isPrintTime) {
                        blue.LFCR();
                        blue.BT_Write(getStrCurrDatetime());
                    }
                    // Six line feeds follow each Bluetooth copy. For example, 2 copies give 12
                    // feeds before any cut.
                    blue.LFCR();
                    blue.LFCR();
                    blue.LFCR();
                    blue.LFCR();
                    blue.LFCR();
                    blue.LFCR();
                }
                // A cut setting of 1 or 2 adds two LF/CR pairs and then a cut, with argument 0x01
                // or 0x00. Any other value gives neither the feeds nor the cut.
                switch (qiedao) {
                    case 1:
                        for (int i = 1; i <= 2; i++) {
                            blue.LF();
                            blue.CR();
                        }
                        blue.FeedAndCutPaper((byte) 0x01);
                        break;
                    case 2:
                        for (int i = 1; i <= 2; i++) {
                            blue.LF();
                            blue.CR();
                        }
                        blue.FeedAndCutPaper((byte) 0x00);
                        break;
                }
                if (bz.equals("1")) {// 蜂鸣器，打印后响
                    blue.Beep((byte) Integer.parseInt(betwices), (byte) Integer.parseInt(betime));
                }
                if (cashbox == 2) {// 打印后钱箱
                    blue.OpenDrawer((byte) 0x00, (byte) 0x05, (byte) 0x00);
                }
                // The closing LFCR, Begin, LFCR comes after the cut, beep and drawer steps.
                blue.LFCR();
                blue.Begin();
                blue.LFCR();
            }
            break;
            case 18: {
                // The USB path sends no cash-drawer command. SetChineseCharacterMode comes before
                // the encoding choice here, not after it as in the Bluetooth path.
                HsUsbPrintDriver hsUsbPrintDriver = HsUsbPrintDriver.getInstance();
                hsUsbPrintDriver.Begin();
                if (bz.equals("-1")) {// 蜂鸣器，打印前响
                    hsUsbPrintDriver.Beep((byte) Integer.parseInt(betwices),
                            (byte) Integer.parseInt(betime));
                }
                for (int k = 0; k < count; k++) {
                    hsUsbPrintDriver.SetDefaultSetting();
                    hsUsbPrintDriver.SetAlignMode(flagAlignMode);
                    hsUsbPrintDriver.SetCharacterPrintMode(flagCharacterMode);
                    hsUsbPrintDriver.SetUnderline(flagUnderLineMode);
                    hsUsbPrintDriver.SelChineseCodepage();
                    hsUsbPrintDriver.SetChineseCharacterMode(flagChineseCharacterMode);
                    hsUsbPrintDriver.SetBlackReversePrint(flagInverMode);
                    if (RTApplication.textEncodingSetting == 0) {
                        hsUsbPrintDriver.setCharsetName("GBK");
                    } else {
                        hsUsbPrintDriver.SetChineseMode();
                        hsUsbPrintDriver.setCharsetName("UTF-8");
                    }
                    hsUsbPrintDriver.USB_Write(mEtContent);
                    if (isPrintTime) {
                        hsUsbPrintDriver.LF();
                        hsUsbPrintDriver.CR();
                        hsUsbPrintDriver.USB_Write(getStrCurrDatetime());
                    }
                    hsUsbPrintDriver.LF();
                    hsUsbPrintDriver.CR();
                    hsUsbPrintDriver.LF();
                    hsUsbPrintDriver.CR();
                    hsUsbPrintDriver.LF();
                    hsUsbPrintDriver.CR();
                    hsUsbPrintDriver.LF();
                    hsUsbPrintDriver.CR();
                }
                // The USB path always sends two LF/CR pairs after the copies, whether or not a cut
                // follows.
                hsUsbPrintDriver.LF();
                hsUsbPrintDriver.CR();
                hsUsbPrintDriver.LF();
                hsUsbPrintDriver.CR();
                switch (qiedao) {
                    case 1:
                        hsUsbPrintDriver.FeedAndCutPaper((byte) 0x01);
                        break;
                    case 2:
                        hsUsbPrintDriver.FeedAndCutPaper((byte) 0x00);
                        break;
                }
                if (bz.equals("1")) {// 蜂鸣器，打印后响
                    hsUsbPrintDriver.Beep((byte) Integer.parseInt(betwices),
                            (byte) Integer.parseInt(betime));
                }
                hsUsbPrintDriver.LFCR();
                hsUsbPrintDriver.Begin();
                hsUsbPrintDriver.LFCR();
            }
            break;
            case 19: {
                // Mode 19 follows the USB step order but includes the cash-drawer steps. All
                // output goes through WriteCmd.
                BasePrintCmd basePrintCmd = PubFun.GetHsBasePrintCmd(19);
                basePrintCmd.Begin();
                if (bz.equals("-1")) {// 蜂鸣器，打印前响
                    basePrintCmd.Beep((byte) Integer.parseInt(betwices),
                            (byte) Integer.parseInt(betime));
                }
                if (cashbox == 1) {// 打印前钱箱
                    basePrintCmd.OpenDrawer((byte) 0x00, (byte) 0x05, (byte) 0x00);
                }
                for (int k = 0; k < count; k++) {
                    basePrintCmd.SetDefaultSetting();
                    basePrintCmd.SetAlignMode(flagAlignMode);
                    basePrintCmd.SetCharacterPrintMode(flagCharacterMode);
                    basePrintCmd.SetUnderline(flagUnderLineMode);
                    basePrintCmd.SelChineseCodepage();
                    basePrintCmd.SetChineseCharacterMode(flagChineseCharacterMode);
                    basePrintCmd.SetBlackReversePrint(flagInverMode);
                    if (RTApplication.textEncodingSetting == 0) {
                        basePrintCmd.setCharsetName("GBK");
                    } else {
                        basePrintCmd.SetChineseMode();
                        basePrintCmd.setCharsetName("UTF-8");
                    }
                    basePrintCmd.WriteCmd(mEtContent);
                    if (isPrintTime) {
                        basePrintCmd.LF();
                        basePrintCmd.CR();
                        basePrintCmd.WriteCmd(getStrCurrDatetime());
                    }
                    basePrintCmd.LF();
                    basePrintCmd.CR();
                    basePrintCmd.LF();
                    basePrintCmd.CR();
                    basePrintCmd.LF();
                    basePrintCmd.CR();
                    basePrintCmd.LF();
                    basePrintCmd.CR();
                }
                basePrintCmd.LF();
                basePrintCmd.CR();
                basePrintCmd.LF();
                basePrintCmd.CR();
                switch (qiedao) {
                    case 1:
                        basePrintCmd.FeedAndCutPaper((byte) 0x01);
                        break;
                    case 2:
                        basePrintCmd.FeedAndCutPaper((byte) 0x00);
                        break;
                }
                if (bz.equals("1")) {// 蜂鸣器，打印后响
                    basePrintCmd.Beep((byte) Integer.parseInt(betwices),
                            (byte) Integer.parseInt(betime));
                }
                if (cashbox == 2) {// 打印后钱箱
                    basePrintCmd.OpenDrawer((byte) 0x00, (byte) 0x05, (byte) 0x00);
                }
                basePrintCmd.LFCR();
                basePrintCmd.Begin();
                basePrintCmd.LFCR();
            }
            break;
            case 20: {
                // The COM path sends no beep, no cash-drawer command and no cut. Each copy ends
                // with four LFCR feeds.
                HsComPrintDriver hsComPrintDriver = HsComPrintDriver.getInstance();
                hsComPrintDriver.Begin();
                for (int k = 0; k < count; k++) {
                    hsComPrintDriver.SetDefaultSetting();
                    hsComPrintDriver.SelChineseCodepage();
                    hsComPrintDriver.SetAlignMode(flagAlignMode);
                    hsComPrintDriver.SetCharacterPrintMode(flagCharacterMode);
                    hsComPrintDriver.SetUnderline(flagUnderLineMode);
                    hsComPrintDriver.SetBlackReversePrint(flagInverMode);
                    if (RTApplication.textEncodingSetting == 0) {
                        hsComPrintDriver.setCharsetName("GBK");
                    } else {
                        hsComPrintDriver.SetChineseMode();
                        hsComPrintDriver.setCharsetName("UTF-8");
                    }
                    hsComPrintDriver.SetChineseCharacterMode(flagChineseCharacterMode);
                    hsComPrintDriver.WriteCmd(mEtContent);
                    if (isPrintTime) {
                        hsComPrintDriver.LFCR();
                        hsComPrintDriver.WriteCmd(getStrCurrDatetime());
                    }
                    hsComPrintDriver.LFCR();
                    hsComPrintDriver.LFCR();
                    hsComPrintDriver.LFCR();
                    hsComPrintDriver.LFCR();
                }
                hsComPrintDriver.LFCR();
                hsComPrintDriver.Begin();
                hsComPrintDriver.LFCR();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The back control starts MainActivity. This activity is not finished here, so it stays on the
     * back stack.
     */
    private class LinearOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    Intent intent = new Intent(HsTextPrintActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * Called by either observable. The UI change is posted with runOnUiThread because the
     * notification runs on whichever thread the observable uses. A value matching none of the
     * three constants leaves the label unchanged.
     */
    @Override
    public void update(Observable arg0, final Object data) {
        Log.d("upadta---data", "" + data);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                    tvConnectState.setText(R.string.connected);
                    tvConnectState.setTextColor(Color.BLUE);
                } else if (data.equals(Contants.UNCONNECTED)
                        || data.equals(Contants.FLAG_FAIL_CONNECT)) {
                    tvConnectState.setText(R.string.unconnected);
                    tvConnectState.setTextColor(Color.RED);
                }
            }
        });
    }

    /**
     * Removes this activity from both observables. They are obtained through getInstance and would
     * otherwise keep calling update on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除注册的监听当前连接状态的观察者
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }
}
