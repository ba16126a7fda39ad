/*
 * Lets the user type label text in an editor sized to the current label. The user can then save a
 * JPEG snapshot of that text with its settings to the database, or send the lines to a label
 * printer over the active connection. onCreate wires the views, and initData takes label size,
 * font and alignment from saved-content extras or from app state and preferences. After the first
 * layout pass, refreshText derives text size, characters per line and maximum lines from the label
 * size and per-font resource arrays. The input filter and print both depend on those shared
 * fields, and connection-state changes arrive through the Observer callback.
 */
package com.calnedor.hang.rtprinter.print;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.dialog.BasicListDialog;
import com.melritor.driver.LabelBluetoothPrintDriver;
import com.melritor.driver.LabelUsbPrintDriver;
import com.melritor.driver.LabelWifiPrintDriver;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.savedContent.SavedContentActivity;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.view.ScrollEditText;
import com.calnedor.hang.rtprinter.view.TabGroup;
import com.calnedor.hang.swipeback.SwipeBackLayout;
import com.calnedor.hang.swipeback.app.SwipeBackActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本标签打印页面
 */
public class LabelTextPrintActivity extends SwipeBackActivity implements Observer {
    private final String TAG = getClass().getSimpleName();

    /**
     * 存放标签大小的Key
     */
    public static final String BUNDLE_KEY_LABEL_SIZE = "labelSize";
    /**
     * 存放文本内容的Key
     */
    public static final String BUNDLE_KEY_TEXT_CONTENT = "textContent";

    /**
     * 存放标签对齐方式的Key
     */
    public static final String BUNDLE_KEY_FLAG_ALIGN_MODE = "flagAlignMode";

    /**
     * 存放标签字体索引的Key
     */
    public static final String BUNDLE_KEY_FONT_INDEX = "fontIndex";

    /**
     * 存放文本标签字体索引的SharedPreferences的Key
     */
    private static final String SP_KEY_LABEL_TEXT_FONT_INDEX = "labelTextFontIndex";

    private Context mContext;

    private SwipeBackLayout mSwipeBackLayout;

    /**
     * Set by initData when the screen is opened from SavedContentActivity; the one-shot pre-draw
     * callback reads it to restore the saved text after the first refreshText.
     */
    private boolean isSavedContent = false;

    private SharedPreferences sp;

    private RelativeLayout title;
    private LinearLayout back;
    private TabGroup tgAlign;
    private TextView tvConnectState;

    private LinearLayout llSpinnerFont;
    private TextView tvSpinnerFont;

    private FrameLayout flContent;
    private ScrollEditText etContent;
    private TextView tvSpecification;

    /**
     * Index into fontArr and into the three per-font int resource arrays used by refreshText, so
     * it must stay within all of them; values below 8 make the editor strip every non-ASCII
     * character.
     */
    private int fontIndex = 0;
    private String[] fontArr;
    /**
     * Holds the size as "W*H" with no unit; initData splits it into width and height strings,
     * which refreshText parses with Integer.parseInt and print passes unchanged to SetSize.
     */
    private String mLabelSize;      //打印标签的大小
    private String mLabelWidth;
    private String mLabelHeight;

    /**
     * 0 left, 1 center, 2 right; print and computeBlankCount branch on it, and save stores it as a
     * string.
     */
    private byte flagAlignMode = 0x00;     //对齐方式

    /**
     * maxLines, lineWidth, textSize, letterCount, letterWidth and distanceY are all written by
     * refreshText and the pre-draw callback, then read by the input filter and print, so they are
     * zero until the first layout pass.
     */
    private int maxLines;//EditText能容纳的最多行数
    private int lineWidth;//EditText中一行可用的宽度（像素）
    private float textSize;
    private int letterCount;
    private int letterWidth;
    /**
     * Vertical pitch between printed lines in printer units, the font's letter height times 1.2
     * rounded up; also the row height used for maxLines.
     */
    private int distanceY;

    private Bundle mBundle;

    private DbManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_label_text);
        mContext = this;

        // Paired with deleteObserver in onDestroy so the connection label keeps updating only
        // while this screen exists.
        ConnStateObservable.getInstance().addObserver(this);

        dbManager = DbManager.newInstance(mContext);
        sp = getSharedPreferences("setting", MODE_PRIVATE);

        fontArr = getResources().getStringArray(R.array.label_text_print_font);

        // initView must come first because the listener setup and initData use the views it looks
        // up; initData also runs before the pre-draw callback can fire, so the label width and
        // height are set before refreshText parses them.
        initView();
        setCustomSelectionActionModeCallback();
        setListener();

        initData();

        // Only a swipe starting within 70dp of the left edge closes the screen.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mSwipeBackLayout.setEdgeSize(DensityUtils.dp2px(mContext, 70));
    }

    /**
     * 初始化View
     */
    private void initView() {
        mSwipeBackLayout = getSwipeBackLayout();

        title = (RelativeLayout) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);

        tgAlign = (TabGroup) findViewById(R.id.tg_print_label_text_align_group);

        tvConnectState = (TextView) findViewById(R.id.connect_state);

        llSpinnerFont = (LinearLayout) findViewById(R.id.ll_print_label_text_spinner_font);
        tvSpinnerFont = (TextView) llSpinnerFont.findViewById(R.id.text);

        flContent = (FrameLayout) findViewById(R.id.fl_print_label_text_content);
        etContent = (ScrollEditText) findViewById(R.id.et_print_label_text_content);
        tvSpecification = (TextView) findViewById(R.id.tv_print_label_text_specification);

        // The editor paint uses this typeface, so every measureText call below measures with it.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SimYou.TTF");
        etContent.setTypeface(typeface);
    }

    /**
     * 设置EditText的自定义事件回调
     */
    private void setCustomSelectionActionModeCallback() {
        // Hides the title bar while a text-selection action mode is open and shows it again when
        // that mode ends; the two false returns leave menu preparation and item handling as they
        // are.
        ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                title.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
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

    /**
     * 设置监听事件
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the printed alignment flag and the editor's gravity in step, so the screen
        // previews what print will lay out.
        tgAlign.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TabGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cll_print_label_text_align_left:
                        flagAlignMode = 0x00;
                        etContent.setGravity(Gravity.START);
                        break;
                    case R.id.cll_print_label_text_align_center:
                        flagAlignMode = 0x01;
                        etContent.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case R.id.cll_print_label_text_align_right:
                        flagAlignMode = 0x02;
                        etContent.setGravity(Gravity.END);
                        break;
                }
            }
        });
        llSpinnerFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontChooseDialog();
            }
        });

        // The editor width is only known after layout, so this runs once, removing itself first,
        // then derives lineWidth and reflows the text.
        etContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                etContent.getViewTreeObserver().removeOnPreDrawListener(this);

                lineWidth = etContent.getWidth() - etContent.getPaddingLeft() - etContent.getPaddingRight();
                LogUtils.d(TAG, "lineWidth = " + lineWidth);
                LogUtils.d(TAG, "fontIndex = " + fontIndex);

                refreshText();

                if (isSavedContent) {
                    // Set after refreshText so the saved text is checked against the new limits by
                    // the input filter, which setText also applies.
                    etContent.setText(getIntent().getExtras().getString(BUNDLE_KEY_TEXT_CONTENT));
                }

                return true;
            }
        });

        // Builds the full text the edit would produce from the kept part of dest and the new
        // source, and rejects the whole edit if it breaks the limits. Lines are counted as
        // newlines plus one, and each line is measured against lineWidth. For example, with dest
        // "AB\nCD" and a newline typed at position 2, the result "AB\n\nCD" counts 3 lines and is
        // refused when maxLines is 2.
        etContent.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        LogUtils.d(TAG, "source = " + source);
                        LogUtils.d(TAG, "source length = " + source.length());
                        LogUtils.d(TAG, "start = " + start);
                        LogUtils.d(TAG, "end = " + end);
                        LogUtils.d(TAG, "dest = " + dest);
                        LogUtils.d(TAG, "dstart = " + dstart);
                        LogUtils.d(TAG, "dend = " + dend);
                        LogUtils.d(TAG, "etContent text = " + etContent.getText().toString());

                        // For fonts below index 8, non-ASCII characters are removed from the
                        // inserted text, and it is this stripped source that is checked and
                        // returned.
                        if (fontIndex < 8) {
                            String regex = "[^\\p{ASCII}]";
                            source = source.toString().replaceAll(regex, "");

                            LogUtils.d(TAG, "source = " + source.toString());
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(dest.subSequence(0, dstart)).append(source).append(dest.subSequence(dend, dest.length()));
                        LogUtils.d(TAG, "sb = " + sb.toString());

                        //判断输入的换行符在文本中出现的次数是否超出最大行数
                        Pattern pattern = Pattern.compile("\\n");
                        Matcher matcher = pattern.matcher(sb.toString());
                        int count = 1;
                        while (matcher.find())
                            count++;
                        LogUtils.d(TAG, "count = " + count);
                        if (count > maxLines) {
                            ToastUtil.show(mContext, R.string.tip_label_height_overstep);
                            // Returning an empty string drops the entire insertion instead of
                            // trimming it to fit.
                            return "";
                        }
                        //判断每行的范围是否溢出
                        String[] texts = sb.toString().split("\\n");
                        for (int i = 0; i < texts.length; i++) {
                            String text = texts[i];
                            LogUtils.d(TAG, "text = " + text);
                            LogUtils.d(TAG, "sb measureText = " + etContent.getPaint().measureText(text));
                            LogUtils.d(TAG, "lineWidth = " + lineWidth);
                            if (etContent.getPaint().measureText(text) > lineWidth) {
                                ToastUtil.show(mContext, R.string.tip_label_width_overstep);
                                return "";
                            }
                        }
                        // Returns the possibly stripped source, so accepted input may be shorter
                        // than what was typed or pasted.
                        return source;
                    }
                }
        });
    }

    /**
     * 显示选择字体的对话框
     */
    private void showFontChooseDialog() {
        // Lists fontArr in order, so the clicked position is directly the new fontIndex.
        final BasicListDialog fontChooseDialog = new BasicListDialog();
        final ArrayList<String> contentList = new ArrayList<>(Arrays.asList(fontArr));

        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.choose_font));
        bundle.putStringArrayList("list", contentList);
        fontChooseDialog.setArguments(bundle);

        fontChooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.v(TAG, "item = " + parent.getAdapter().getItem(position).toString());

                fontIndex = position;
                // Persisted choice is read back by initData only when the screen is not opened
                // from saved content.
                sp.edit().putInt(SP_KEY_LABEL_TEXT_FONT_INDEX, fontIndex).apply();
                // Reflows existing text for the new font's metrics before the font name is shown.
                refreshText();

                tvSpinnerFont.setText(parent.getAdapter().getItem(position).toString());

                fontChooseDialog.dismiss();
            }
        });
        fontChooseDialog.show(getFragmentManager(), null);
    }

    /**
     * 刷新EditText中的文字
     */
    private void refreshText() {
        // Integer division happens before Math.floor, so it has no effect. Example: width "40",
        // spacingX 2, letterWidth 12 gives (320-20+2)/14 = 21 characters. With lineWidth 640,
        // textSize is ceil(640/21) = 31, and letterCount is recomputed as (int)(640/31) = 20.
        int spacingX = getResources().getIntArray(R.array.label_text_printer_spacing_x)[fontIndex];
        int letterHeight = getResources().getIntArray(R.array.label_text_printer_letter_height)[fontIndex];
        distanceY = (int) Math.ceil(letterHeight * 1.2);
        letterWidth = getResources().getIntArray(R.array.label_text_printer_letter_width)[fontIndex];
        letterCount = (int) Math.floor((Integer.parseInt(mLabelWidth) * 8 - 20 + spacingX) / (letterWidth + spacingX));

        textSize = (float) Math.ceil((double) lineWidth / (double) letterCount);
        LogUtils.d(TAG, "textSize = " + textSize);
        letterCount = (int) (lineWidth / textSize);
        LogUtils.d(TAG, "letterCount = " + letterCount);
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Example: height "30", letterHeight 24 gives distanceY ceil(28.8) = 29 and maxLines
        // (240-30+29-24)/29 = 7.
        maxLines = (Integer.parseInt(mLabelHeight) * 8 - 30 + distanceY - letterHeight) / distanceY;
        LogUtils.d(TAG, "maxLines = " + maxLines);

        String oldText;
        if (fontIndex < 8) {
            String regex = "[^\\p{ASCII}]";
            oldText = etContent.getText().toString().replaceAll(regex, "");
            LogUtils.d(TAG, "source = " + oldText);
        } else {
            oldText = etContent.getText().toString();
        }

        // Trailing empty lines vanish in split. At most maxLines lines are kept, and each is cut
        // to its longest prefix whose measured width stays strictly below lineWidth.
        String[] split = oldText.split("\\n");
        int length;

        StringBuilder sb = new StringBuilder();
        if (split.length > maxLines) {
            length = maxLines;
        } else {
            length = split.length;
        }

        for (int s = 0; s < length; s++) {
            String text = split[s];
            for (int i = 0; i < text.length() && etContent.getPaint().measureText(text.substring(0, i + 1)) < lineWidth; i++) {
                sb.append(text.charAt(i));
            }
            sb.append("\n");
        }
        // Removes the newline appended after the last kept line.
        sb.deleteCharAt(sb.length() - 1);
        // This setText also passes through the input filter, which checks the reflowed text again.
        etContent.setText(sb.toString());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        LogUtils.v(TAG, "initData");

        Bundle extras = getIntent().getExtras();
        // Saved content is recognised only by the "fromClass" extra matching
        // SavedContentActivity's simple name; alignment, font and size then arrive as strings.
        if (extras != null && SavedContentActivity.class.getSimpleName().equals(extras.getString("fromClass"))) {
            isSavedContent = true;

            flagAlignMode = Byte.valueOf(extras.getString(BUNDLE_KEY_FLAG_ALIGN_MODE));
            switch (flagAlignMode) {
                case 0x00:
                    tgAlign.check(R.id.cll_print_label_text_align_left);
                    break;
                case 0x01:
                    tgAlign.check(R.id.cll_print_label_text_align_center);
                    break;
                case 0x02:
                    tgAlign.check(R.id.cll_print_label_text_align_right);
                // A right-aligned value reaches this break after its check call; any value other
                // than 0, 1 or 2 checks no tab.
                default:
                    break;
            }

            fontIndex = Integer.parseInt(extras.getString(BUNDLE_KEY_FONT_INDEX));

            mLabelSize = extras.getString(BUNDLE_KEY_LABEL_SIZE);
        } else {
            // Without saved content, the font comes from preferences (default 0) and the size from
            // the application-wide label size string.
            fontIndex = sp.getInt(SP_KEY_LABEL_TEXT_FONT_INDEX, 0);
            // Strips "mm" so that mLabelSize takes the form "W*H", as it is also stored in the
            // database.
            mLabelSize = RTApplication.labelSizeStr.replaceAll("m{2}", "");
        }
        // fontIndex must be a valid fontArr index here, whether it came from extras or
        // preferences.
        tvSpinnerFont.setText(fontArr[fontIndex]);

        // Expects exactly "W*H". Any other form leaves array[1]
        // missing.
        String[] array = mLabelSize.split("\\*");

        mLabelWidth = array[0];
        mLabelHeight = array[1];

        // Appends "mm" after each digit run, so "40*30" is shown as "40mm*30mm".
        tvSpecification.setText(getString(R.string.specification) + mLabelSize.replaceAll("(\\d+)", "$1mm"));
    }

    /**
     * Save needs non-blank trimmed text; print also needs a connection state other than
     * unconnected.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saves:

                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                } else {
                    save();
                }
                break;
            case R.id.print:

                // 16: 未连接
                if (RTApplication.getConnState() == Contants.UNCONNECTED) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else {
                    if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                        ToastUtil.show(mContext, R.string.tip_input_text);
                    } else {
                        print();
                    }
                }
                break;
        }
    }

    /**
     * 保存标签
     */
    private void save() {
        // Snapshots the content frame through its drawing cache, so the saved image is what the
        // screen shows, not a printer rendering.
        flContent.setDrawingCacheEnabled(true);
        Bitmap bm = flContent.getDrawingCache();

        File file = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            // Returning here after the finally block leaves no database row for a file that could
            // not be opened.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bm.recycle();
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
        }

        Uri uri = Uri.fromFile(file);
        LogUtils.v(TAG, "savedUri = " + uri);
        ContentValues contentValues = new ContentValues();
        // Alignment, font index, size "W*H" and raw text are stored as strings, the same forms
        // initData parses when a saved item is reopened.
        contentValues.put("mode", 2);
        contentValues.put("type", 0);
        contentValues.put("savedUri", uri.toString());
        contentValues.put("data9", String.valueOf(flagAlignMode));
        contentValues.put("data5", String.valueOf(fontIndex));
        contentValues.put("data4", mLabelSize);
        contentValues.put("data6", etContent.getText().toString());
        dbManager.insert("savedContent", contentValues);
        ToastUtil.show(mContext, R.string.success_saved);
    }

    /**
     * 打印标签
     */
    private void print() {
        // Each editor line becomes one PrintText command, with its vertical position taken from
        // its index.
        String[] content = etContent.getText().toString().split("\\n");

        // 17: 蓝牙, 18: USB, 19: WiFi
        switch (RTApplication.getConnState()) {
            case 17:
                // Each connection branch issues the same sequence through its own driver: Begin,
                // SetCLS, SetSize, one PrintText per line, SetPRINT with the copy count, and
                // endPro.
                LabelBluetoothPrintDriver labelBluetoothPrintDriver = LabelBluetoothPrintDriver.getInstance();
                labelBluetoothPrintDriver.Begin();
                labelBluetoothPrintDriver.SetCLS();
                labelBluetoothPrintDriver.SetSize(mLabelWidth, mLabelHeight);

                for (int i = 0; i < content.length; i++) {
                    String text = content[i];
                    LogUtils.d(TAG, "text = " + text);
                    StringBuilder sb = new StringBuilder();
                    // Alignment is done by prefixing backspace characters, their count derived
                    // from the on-screen width left over on the line.
                    int blankCount = computeBlankCount(text);

                    LogUtils.d(TAG, "blankCount = " + blankCount);
                    for (int j = 0; j < blankCount; j++) {
                        sb.append("\b");
                    }
                    sb.append(text);

                    LogUtils.d(TAG, "sb = " + sb.toString());
                    String X;
                    // For centered text, an odd number of leftover character cells cannot be split
                    // evenly, so X shifts by half a letter. Example: letterCount 21 and a 10-cell
                    // line leave 11, so with letterWidth 12, X becomes 6+10 = 16.
                    if (flagAlignMode == 1
                            && (letterCount - (int) (etContent.getPaint().measureText(text) / textSize)) % 2 == 1) {
                        X = String.valueOf(letterWidth / 2 + 10);
                    } else {
                        X = "10";
                    }
                    LogUtils.d(TAG, "X = " + X);
                    labelBluetoothPrintDriver.PrintText(X, String.valueOf(distanceY * i + 10), tvSpinnerFont.getText().toString(), "0", "1", "1", sb.toString());
                }

                labelBluetoothPrintDriver.SetPRINT("1", RTApplication.labelCopies);
                labelBluetoothPrintDriver.endPro();
                break;
            case 18:
                // Same command sequence as the Bluetooth branch, sent through the USB driver.
                LabelUsbPrintDriver labelUsbPrintDriver = LabelUsbPrintDriver.getInstance();
                labelUsbPrintDriver.Begin();
                labelUsbPrintDriver.SetCLS();
                labelUsbPrintDriver.SetSize(mLabelWidth, mLabelHeight);
                for (int i = 0; i < content.length; i++) {
                    String text = content[i];
                    LogUtils.d(TAG, "text = " + text);
                    StringBuilder sb = new StringBuilder();
                    int blankCount = computeBlankCount(text);

                    LogUtils.d(TAG, "blankCount = " + blankCount);
                    for (int j = 0; j < blankCount; j++) {
                        sb.append("\b");
                    }
                    sb.append(text);

                    LogUtils.d(TAG, "sb = " + sb.toString());
                    String X;
                    if (flagAlignMode == 1
                            && (letterCount - (int) (etContent.getPaint().measureText(text) / textSize)) % 2 == 1) {
                        X = String.valueOf(letterWidth / 2 + 10);
                    } else {
                        X = "10";
                    }
                    LogUtils.d(TAG, "X = " + X);
                    labelUsbPrintDriver.PrintText(X, String.valueOf(distanceY * i + 10), tvSpinnerFont.getText().toString(), "0", "1", "1", sb.toString());
                }
                labelUsbPrintDriver.SetPRINT("1", RTApplication.labelCopies);
                labelUsbPrintDriver.endPro();
                break;
            case 19:
                // Same command sequence as the Bluetooth branch, sent through the WiFi driver.
                LabelWifiPrintDriver labelWifiPrintDriver = LabelWifiPrintDriver.getInstance();
                labelWifiPrintDriver.Begin();
                labelWifiPrintDriver.SetCLS();
                labelWifiPrintDriver.SetSize(mLabelWidth, mLabelHeight);
                for (int i = 0; i < content.length; i++) {
                    String text = content[i];
                    LogUtils.d(TAG, "text = " + text);
                    StringBuilder sb = new StringBuilder();
                    int blankCount = computeBlankCount(text);

                    LogUtils.d(TAG, "blankCount = " + blankCount);
                    for (int j = 0; j < blankCount; j++) {
                        sb.append("\b");
                    }
                    sb.append(text);

                    LogUtils.d(TAG, "sb = " + sb.toString());
                    String X;
                    if (flagAlignMode == 1
                            && (letterCount - (int) (etContent.getPaint().measureText(text) / textSize)) % 2 == 1) {
                        X = String.valueOf(letterWidth / 2 + 10);
                    } else {
                        X = "10";
                    }
                    LogUtils.d(TAG, "X = " + X);
                    labelWifiPrintDriver.PrintText(X, String.valueOf(distanceY * i + 10), tvSpinnerFont.getText().toString(), "0", "1", "1", sb.toString());
                }
                labelWifiPrintDriver.SetPRINT("1", RTApplication.labelCopies);
                labelWifiPrintDriver.endPro();
                break;
        }
    }

    /**
     * Converts unused line width into whole character cells of textSize, truncated. Example:
     * lineWidth 630, text 300px, textSize 30 gives 5 for center (5.5 truncated) and 11 for right;
     * left and any other value give 0.
     */
    private int computeBlankCount(String text) {
        int blankCount = 0;
        switch (flagAlignMode) {
            case 0:

                break;
            case 1:
                blankCount = (int) ((lineWidth - etContent.getPaint().measureText(text)) / textSize / 2.0);
                break;
            case 2:
                blankCount = (int) ((lineWidth - etContent.getPaint().measureText(text)) / textSize);
                break;
        }
        return blankCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current connection state each time the screen returns to the foreground.
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores the arguments and rereads the state from the application, so every notification
        // yields the current text.
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title back button close the screen through the
        // swipe-back exit.
        scrollToFinishActivity();
    }
}
