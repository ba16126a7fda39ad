/*
 * Lets the user type text, pick printer character options with toggle buttons and an alignment tab
 * group, preview those options in the edit box, and then print the text or save a snapshot of it.
 * Each toggle changes bit flags held in byte fields, and refreshText then redraws the preview from
 * those flags, so the flags, not the views, are the state that print and save read. Printing sends
 * the flags and text through the Bluetooth, USB or WiFi driver chosen by the application's
 * connection state. Saving stores an image of the preview plus the flags and text as a database
 * row, and initData reads such values back from the intent extras when the screen is opened from
 * SavedContentActivity.
 */
package com.calnedor.hang.rtprinter.print;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.savedContent.SavedContentActivity;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.view.CheckedLinearLayout;
import com.calnedor.hang.rtprinter.view.ScrollEditText;
import com.calnedor.hang.rtprinter.view.TabGroup;
import com.calnedor.hang.swipeback.SwipeBackLayout;
import com.calnedor.hang.swipeback.app.SwipeBackActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 可编辑文本打印（参数设置）
 */
public class HsTextPrintActivity extends SwipeBackActivity implements Observer {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * These keys are read by initData, and their values must be decimal strings because they are
     * parsed with Byte.valueOf.
     */
    public static final String BUNDLE_KEY_TEXT_CONTENT = "textContent";//文本内容
    public static final String BUNDLE_KEY_FLAG_CHARACTER_MODE = "flagCharacterMode";
    public static final String BUNDLE_KEY_FLAG_ALIGN_MODE = "flagAlignMode";
    public static final String BUNDLE_KEY_FLAG_UNDERLINE_MODE = "flagUnderLineMode";
    public static final String BUNDLE_KEY_FLAG_CHINESE_CHARACTER_MODE = "flagChineseCharacterMode";
    /**
     * Bits used here: 0x01 small font, 0x02 inverse, 0x08 bold, 0x10 double height, 0x20 double
     * width; the same byte drives both the preview and SetCharacterPrintMode.
     */
    private byte flagCharacterMode = 0;    //字符打印模式
    /**
     * 0 is left, 1 is centre and 2 is right, matching the three tab ids and the values the printer
     * driver receives.
     */
    private byte flagAlignMode = 0;    //对齐方式
    /**
     * 0 means no underline, 1 a thin line and 2 a thick line, which is chosen whenever bold is
     * also on.
     */
    private byte flagUnderLineMode = 0;    //下划线模式
    /**
     * Bits used here: 0x04 double width, 0x08 double height and 0x80 underline; with 0x80 set the
     * byte is negative, e.g. 0x80 alone reads as -128.
     */
    private byte flagChineseCharacterMode = 0;    //汉字打印模式

    /**
     * One-shot flag telling refreshText to add a ScaleXSpan; it is cleared once the span is added,
     * so other toggles do not scale the text again.
     */
    private boolean mTextWidthChanged = false;
    /**
     * Factor for the next ScaleXSpan, relative to the width already shown: each ScaleXSpan
     * multiplies the paint's horizontal scale, so the spans stacked over the text combine into the
     * visible width.
     */
    private float mHorizontalProportion = 1.0f;
    private RelativeLayout title;
    private LinearLayout back;
    private TabGroup tgAlign;
    private TextView tvConnectState;
    private FrameLayout flContent;
    private ScrollEditText etContent;
    private Context mContext;
    private DbManager dbManager;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_hs_text);

        mContext = this;
        // Registered here and removed in onDestroy, so the observable never holds this finished
        // activity.
        ConnStateObservable.getInstance().addObserver(this);

        dbManager = DbManager.newInstance(mContext);

        // initView must run first because the following calls use the views it looks up; initData
        // runs after setListener so its tab and toggle clicks reach the listeners.
        initView();
        setCustomSelectionActionModeCallback();
        setListener();
        initData();

        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Swipe-to-close starts only from a 70dp strip at the left edge.
        mSwipeBackLayout.setEdgeSize(DensityUtils.dp2px(mContext, 70));
    }

    private void initView() {
        mSwipeBackLayout = getSwipeBackLayout();
        title = (RelativeLayout) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        tgAlign = (TabGroup) findViewById(R.id.tg_print_hs_text_align_group);
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        flContent = (FrameLayout) findViewById(R.id.fl_print_hs_text_content);
        etContent = (ScrollEditText) findViewById(R.id.et_print_hs_text_content);
    }

    private void setCustomSelectionActionModeCallback() {
        // While the text selection menu is shown the title bar is hidden, and it comes back when
        // the menu closes.
        ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                title.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed on prepare.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                title.setVisibility(View.VISIBLE);
            }
        };

        etContent.setCustomSelectionActionModeCallback(actionModeCallback);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back button takes the same path as the hardware back key.
                onBackPressed();
            }
        });

        //对齐方式
        tgAlign.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TabGroup group, int checkedId) {
                // Each tab stores the printer alignment code and sets a matching gravity on the
                // edit box so the preview lines up the same way.
                switch (checkedId) {
                    case R.id.cll_print_hs_text_align_left:
                        flagAlignMode = 0;
                        etContent.setGravity(Gravity.START);
                        break;
                    case R.id.cll_print_hs_text_align_center:
                        flagAlignMode = 1;
                        etContent.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case R.id.cll_print_hs_text_align_right:
                        flagAlignMode = 2;
                        etContent.setGravity(Gravity.END);
                        break;
                }
            }
        });
    }

    private void initData() {
        LogUtils.v(TAG, "initData");

        Bundle bundle = getIntent().getExtras();
        // Saved values are restored only when the caller marks itself as SavedContentActivity; any
        // other launch starts from all-zero flags.
        if (bundle != null &&
                SavedContentActivity.class.getSimpleName().equals(bundle.getString("fromClass"))) {
            etContent.setText(bundle.getString(BUNDLE_KEY_TEXT_CONTENT));
            // A missing key yields null, and Byte.valueOf then throws NumberFormatException; a
            // saved value such as "-128" parses back to the same byte.
            flagCharacterMode = Byte.valueOf(bundle.getString(BUNDLE_KEY_FLAG_CHARACTER_MODE));
            flagAlignMode = Byte.valueOf(bundle.getString(BUNDLE_KEY_FLAG_ALIGN_MODE));
            flagUnderLineMode = Byte.valueOf(bundle.getString(BUNDLE_KEY_FLAG_UNDERLINE_MODE));
            flagChineseCharacterMode = Byte.valueOf(bundle.getString(BUNDLE_KEY_FLAG_CHINESE_CHARACTER_MODE));

            // Each set bit is replayed as a click on its toggle so the button shows as checked;
            // any handler that ORs the bit in again leaves the loaded flag value unchanged.
            if ((flagCharacterMode & 0x01) != 0) {
                CheckedLinearLayout cllSmallCharacterSize = (CheckedLinearLayout) findViewById(R.id.cll_print_hs_text_small_character_size);
                cllSmallCharacterSize.performClick();
            }
            if ((flagCharacterMode & 0x02) != 0) {
                CheckedLinearLayout cllInverseColor = (CheckedLinearLayout) findViewById(R.id.cll_print_hs_text_inverse_color);
                cllInverseColor.performClick();
            }
            if ((flagCharacterMode & 0x08) != 0) {
                CheckedLinearLayout cllBold = (CheckedLinearLayout) findViewById(R.id.cll_print_hs_text_bold);
                cllBold.performClick();
            }
            if ((flagCharacterMode & 0x10) != 0) {
                CheckedLinearLayout cllDoubleHeight = (CheckedLinearLayout) findViewById(R.id.cll_print_hs_text_double_height);
                cllDoubleHeight.performClick();
            }
            if ((flagCharacterMode & 0x20) != 0) {
                CheckedLinearLayout cllDoubleWidth = (CheckedLinearLayout) findViewById(R.id.cll_print_hs_text_double_width);
                cllDoubleWidth.performClick();
            }

            // Checking the tab fires the group listener, which also applies the preview gravity.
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

            // Any non-zero underline value, 1 or 2, restores the toggle as checked.
            if (flagUnderLineMode != 0) {
                CheckedLinearLayout cllUnderLine = (CheckedLinearLayout) findViewById(R.id.cll_print_hs_text_under_line);
                cllUnderLine.performClick();
            }
        }
    }

    /**
     * 文本快速设置按钮onClick回调
     *
     * @param view
     */
    public void onTextSettingClick(View view) {
        // Called for every quick-setting toggle; the view passed in must be a CheckedLinearLayout
        // or the cast fails.
        LogUtils.v(TAG, "onTextSettingClick");
        CheckedLinearLayout checkedLinearLayout = (CheckedLinearLayout) view;
        // The toggle runs before isChecked, so each branch below reads the state just chosen.
        checkedLinearLayout.toggle();
        switch (view.getId()) {
            case R.id.cll_print_hs_text_small_character_size:
                if (checkedLinearLayout.isChecked()) {
                    flagCharacterMode |= 0x01;    //小号字体
                } else {
                    flagCharacterMode = (byte) (flagCharacterMode & (~0x01));
                }
                LogUtils.d(TAG, "flagCharacterMode Binary = " + Integer.toBinaryString(flagCharacterMode));
                break;
            case R.id.cll_print_hs_text_double_width:
                if (checkedLinearLayout.isChecked()) {
                    // The edit box keeps its previous ScaleXSpans, so 2.0 doubles the current
                    // width and 0.5 on uncheck halves it back: 1.0 × 2.0 × 0.5 = 1.0.
                    mHorizontalProportion = 2.0f;
                    flagCharacterMode |= 0x20;    //倍宽
                    flagChineseCharacterMode |= 0x04;    //双倍宽
                } else {
                    mHorizontalProportion = 0.5f;
                    flagCharacterMode = (byte) (flagCharacterMode & (~0x20));//取非，再取与
                    flagChineseCharacterMode = (byte) (flagChineseCharacterMode & (~0x04));//取非，再取与
                }
                mTextWidthChanged = true;
                LogUtils.d(TAG, "flagCharacterMode Binary = " + Integer.toBinaryString(flagCharacterMode));
                break;
            case R.id.cll_print_hs_text_double_height:
                if (checkedLinearLayout.isChecked()) {
                    // Double height doubles the text size in refreshText, which also doubles its
                    // width, so a 0.5 span keeps the width unchanged: size × 2 with scale × 0.5
                    // gives the old width.
                    mHorizontalProportion = 0.5f;
                    flagCharacterMode |= 0x10;    //倍高
                    flagChineseCharacterMode |= 0x08;    //双倍高
                } else {
                    mHorizontalProportion = 2.0f;
                    flagCharacterMode = (byte) (flagCharacterMode & (~0x10));//取非，再取与
                    flagChineseCharacterMode = (byte) (flagChineseCharacterMode & (~0x08));//取非，再取与
                }
                mTextWidthChanged = true;
                LogUtils.d(TAG, "flagCharacterMode Binary = " + Integer.toBinaryString(flagCharacterMode));
                break;
            case R.id.cll_print_hs_text_inverse_color:
                if (checkedLinearLayout.isChecked()) {
                    flagCharacterMode |= 0x02;//反白
                } else {
                    flagCharacterMode = (byte) (flagCharacterMode & (~0x02));//取非，再取与
                }
                LogUtils.d(TAG, "flagCharacterMode Binary = " + Integer.toBinaryString(flagCharacterMode));
                break;
            case R.id.cll_print_hs_text_bold:
                if (checkedLinearLayout.isChecked()) {
                    flagCharacterMode |= 0x08;    //加粗
                    // Bold and underline are linked: turning bold on while underlined switches to
                    // the thick line (2), and turning bold off goes back to the thin line (1).
                    if (flagUnderLineMode > 0) {    //有下划线
                        flagUnderLineMode = 2;        //加粗
                    }
                } else {
                    flagCharacterMode = (byte) (flagCharacterMode & (~0x08));//取非，再取与
                    if (flagUnderLineMode > 0) {    //有下划线
                        flagUnderLineMode = 1;        //变细
                    }
                }
                LogUtils.d(TAG, "flagCharacterMode Binary = " + Integer.toBinaryString(flagCharacterMode));
                LogUtils.d(TAG, "---- flagUnderLineMode Binary = " + Integer.toBinaryString(flagUnderLineMode));
                break;
            case R.id.cll_print_hs_text_under_line:
                if (checkedLinearLayout.isChecked()) {
                    // A new underline takes its thickness from the current bold bit, e.g. bold on
                    // gives flagUnderLineMode 2.
                    if ((flagCharacterMode & 0x08) == 0x08) {
                        flagUnderLineMode = 2;    //粗体
                    } else {
                        flagUnderLineMode = 1;    //单线
                    }
                    flagChineseCharacterMode |= 0x80;
                } else {
                    flagUnderLineMode = 0;        //解除下划线
                    flagChineseCharacterMode = (byte) (flagChineseCharacterMode & (~0x80));//取非，再取与
                }
                LogUtils.d(TAG, "---- flagUnderLineMode Binary = " + Integer.toBinaryString(flagUnderLineMode));
                break;
        }

        // The preview is redrawn after every toggle, including those replayed by initData.
        refreshText();
    }

    private void refreshText() {
        // The cursor position is saved first because setText below moves the cursor to the start.
        int position = Selection.getSelectionEnd(etContent.getText());
        // The copy keeps the existing spans, including all earlier ScaleXSpans, which the width
        // logic relies on.
        SpannableString spannable = new SpannableString(etContent.getText());
        //大小号
        float smallFontScale = ((flagCharacterMode & 0x01) == 0) ? 1.0f : 0.75f;

        BackgroundColorSpan backgroundColorSpan;
        //反白
        if ((flagCharacterMode & 0x02) == 0) {
            // Normal mode shows black text with a transparent background and an underline only if
            // flagUnderLineMode is non-zero.
            etContent.setTextColor(Color.BLACK);
            backgroundColorSpan = new BackgroundColorSpan(Color.TRANSPARENT);
            if (flagUnderLineMode == 0) {//有无下划线
                etContent.getPaint().setUnderlineText(false);
            } else {
                etContent.getPaint().setUnderlineText(true);
            }
        } else {
            // Inverse mode shows white text on a black background and always hides the underline
            // in the preview.
            etContent.setTextColor(Color.WHITE);
            backgroundColorSpan = new BackgroundColorSpan(Color.BLACK);
            etContent.getPaint().setUnderlineText(false);
        }
        // The span covers the whole text. INCLUSIVE_INCLUSIVE lets text typed at either end take
        // on the same background.
        // The earlier background, copied with the text, is removed first so it cannot show through.
        for (BackgroundColorSpan old : spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class)) {
            spannable.removeSpan(old);
        }
        // etContent.length() equals the length of the copy, since both come from the same text.
        spannable.setSpan(backgroundColorSpan, 0, etContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        //加粗
        etContent.getPaint().setFakeBoldText((flagCharacterMode & 0x08) == 0 ? false : true);

        //倍高
        float heightMagnifyingPower = (flagCharacterMode & 0x10) == 0 ? 1.0f : 2.0f;

        //倍宽
        if (mTextWidthChanged) {
            // Added on top of the copied spans rather than replacing them, so the factor is
            // relative to the width already displayed.
            ScaleXSpan scaleXSpan = new ScaleXSpan(mHorizontalProportion);
            spannable.setSpan(scaleXSpan, 0, etContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mTextWidthChanged = false;
        }

        // The size combines both factors, e.g. for a base dimension of 40px, small font and double
        // height give 40 × 0.75 × 2 = 60px.
        float textSize = getResources().getDimension(R.dimen.text_size_normal) * smallFontScale * heightMagnifyingPower;
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // setText applies the new spans; paint settings such as bold and underline were already
        // set on the view above.
        etContent.setText(spannable);

        Selection.setSelection(etContent.getText(), position);//setText后光标会定位到0，再设置回去

        etContent.invalidate();
    }

    /**
     * Handles the print and save buttons; printing requires a connection, and both require text
     * that is not blank after trimming.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print:
                if (RTApplication.getConnState() == Contants.UNCONNECTED) {//未连接
                    ToastUtil.show(mContext, R.string.tip_connect);
                    return;
                } else if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    return;
                }

                print();
                break;
            case R.id.saves:
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                    return;
                }

                save();
                break;
        }
    }

    private void save() {
        //将图片保存到本地
        flContent.setDrawingCacheEnabled(true);
        // The drawing cache captures the preview frame with its current styling, so the saved
        // image matches what the user sees.
        Bitmap bm = flContent.getDrawingCache();
        File savedFile = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(savedFile);
            // JPEG at quality 100 to the file chosen by SaveMediaFileUtil under the "Saved" name.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            return;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The finally block runs on the failure return as well, so the bitmap is recycled and
            // the cache is released on both paths.
            bm.recycle();

            flContent.setDrawingCacheEnabled(false);//保存后关闭DrawingCache
            flContent.destroyDrawingCache();
        }

        // The row is inserted only when the file was opened; a failure returned above.
        Uri savedUri = Uri.fromFile(savedFile);
        LogUtils.v(TAG, "savedUri = " + savedUri);

        //保存到数据库
        ContentValues values = new ContentValues();
        // Flags are stored as decimal strings in the columns that the saved-content screen passes
        // back through the BUNDLE_KEY extras.
        values.put("mode", 1);
        values.put("type", 0);
        values.put("savedUri", savedUri.toString());
        values.put("data10", String.valueOf(flagCharacterMode));    //文本数据项1:flagCharacterMode
        values.put("data9", String.valueOf(flagAlignMode));     //文本数据项2:flagAlignMode
        values.put("data8", String.valueOf(flagUnderLineMode));     //文本数据项2:flagUnderLineMode
        values.put("data7", String.valueOf(flagChineseCharacterMode));     //文本数据项2:flagChineseCharacterMode
        // The plain text is stored without its spans; the styling is rebuilt from the flags when
        // the row is reopened.
        values.put("data6", etContent.getText().toString());     //文本内容
        dbManager.insert("savedContent", values);

        ToastUtil.show(mContext, R.string.success_saved);
    }

    /**
     * 1-1：蓝牙打印；
     * 1-2：USB打印；
     * 1-3：WiFi打印；
     */
    private void print() {
        // States 17, 18 and 19 select the Bluetooth, USB and WiFi drivers; for any other state
        // nothing is sent.
        switch (RTApplication.getConnState()) {
            case 17: {//蓝牙打印
                HsBluetoothPrintDriver bluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();
                // Each driver gets the same sequence: reset to defaults, then alignment, character
                // mode, underline, Chinese code page and Chinese character mode, and only then the
                // text.
                bluetoothPrintDriver.Begin();
                //打印内容
                bluetoothPrintDriver.SetDefaultSetting();
                bluetoothPrintDriver.SetAlignMode(flagAlignMode);
                bluetoothPrintDriver.SetCharacterPrintMode(flagCharacterMode);
                bluetoothPrintDriver.SetUnderline(flagUnderLineMode);
                bluetoothPrintDriver.SelChineseCodepage();
                bluetoothPrintDriver.SetChineseCharacterMode(flagChineseCharacterMode);
                bluetoothPrintDriver.BT_Write(etContent.getText().toString());
                //换行
                bluetoothPrintDriver.LF();
                bluetoothPrintDriver.CR();
                bluetoothPrintDriver.LF();
                bluetoothPrintDriver.CR();
                bluetoothPrintDriver.LF();
                bluetoothPrintDriver.CR();
                bluetoothPrintDriver.LF();
                bluetoothPrintDriver.CR();
            }
            break;
            case 18: {//USB打印
                HsUsbPrintDriver usbPrintDriver = HsUsbPrintDriver.getInstance();
                // Same sequence as the Bluetooth branch, sent through the USB driver.
                usbPrintDriver.Begin();
                //打印内容
                usbPrintDriver.SetDefaultSetting();
                usbPrintDriver.SetAlignMode(flagAlignMode);
                usbPrintDriver.SetCharacterPrintMode(flagCharacterMode);
                usbPrintDriver.SetUnderline(flagUnderLineMode);
                usbPrintDriver.SelChineseCodepage();
                usbPrintDriver.SetChineseCharacterMode(flagChineseCharacterMode);
                usbPrintDriver.USB_Write(etContent.getText().toString());
                //换行
                usbPrintDriver.LF();
                usbPrintDriver.CR();
                usbPrintDriver.LF();
                usbPrintDriver.CR();
                usbPrintDriver.LF();
                usbPrintDriver.CR();
                usbPrintDriver.LF();
                usbPrintDriver.CR();
            }
            break;
            case 19: {//WiFi打印
                HsWifiPrintDriver wifiPrintDriver = HsWifiPrintDriver.getInstance();
                // Same sequence again, sent through the WiFi driver.
                wifiPrintDriver.Begin();
                //打印内容
                wifiPrintDriver.SetDefaultSetting();
                wifiPrintDriver.SetAlignMode(flagAlignMode);
                wifiPrintDriver.SetCharacterPrintMode(flagCharacterMode);
                wifiPrintDriver.SetUnderline(flagUnderLineMode);
                wifiPrintDriver.SelChineseCodepage();
                wifiPrintDriver.SetChineseCharacterMode(flagChineseCharacterMode);
                wifiPrintDriver.WIFI_Write(etContent.getText().toString());
                //换行
                wifiPrintDriver.LF();
                wifiPrintDriver.CR();
                wifiPrintDriver.LF();
                wifiPrintDriver.CR();
                wifiPrintDriver.LF();
                wifiPrintDriver.CR();
                wifiPrintDriver.LF();
                wifiPrintDriver.CR();
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the connection label each time the screen returns to the front, in addition to
        // the observer updates.
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the addObserver in onCreate.
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable sends the state's number; its text comes from RTApplication.
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    @Override
    public void onBackPressed() {
        // Closes the screen through the swipe-back layout instead of the default back handling.
        scrollToFinishActivity();
    }
}
