/*
 * Lets the user type label text, choose alignment, font, rotation and a print origin, then either
 * save a picture of it or send it as TSC, CPCL or ZPL commands to a printer over Bluetooth, USB or
 * WiFi. onCreate picks the font list from RTApplication.labelType, then runs initView, setListener
 * and initData in that order. The first pre-draw measures the editor, and refreshText derives the
 * text size, characters per line and line limit that both the input filter and the print path
 * depend on. Confirming a print takes a copy of the text, and print() then picks a driver and a
 * command builder, each of which sends from its own background thread. Connection changes arrive
 * through update() and are shown in the title bar.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.dialog.BasicListDialog;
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
import com.calnedor.hang.rtprinter.view.RTSeekbar;
import com.calnedor.hang.rtprinter.view.TabGroup;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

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
 * Observes the two connection observables so that the status label follows connection changes
 * while the activity is alive.
 */
public class LabelTextPrintActivity extends BaseAct implements Observer {

    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;
    private DbManager dbManager;
    private SharedPreferences sp;

    /**
     * Extras keys that initData reads when the activity is opened from the saved-content screen;
     * every value arrives as a string and is parsed there.
     */
    public static final String BUNDLE_KEY_TEXT_CONTENT = "textContent";
    public static final String BUNDLE_KEY_FLAG_ALIGN_MODE = "flagAlignMode";
    public static final String BUNDLE_KEY_FONT_INDEX = "fontIndex";
    public static final String BUNDLE_KEY_LABEL_SIZE = "labelSize";

    /**
     * Keys in the "setting" preferences. The font index is read only when no saved content is
     * being opened; the rotation index is read in both cases.
     */
    private static final String SP_KEY_LABEL_TEXT_FONT_INDEX = "labelTextFontIndex";
    private static final String SP_KEY_LABEL_TEXT_ROTATION_INDEX = "labelTextRotationIndex";

    private RelativeLayout title;
    private LinearLayout back;
    private TabGroup tgAlign;
    /* 打印机连接状态 */
    private TextView tvConnectState;
    /* 字体 */
    private LinearLayout llSpinnerFont;
    private LinearLayout llSpinnerRotation;
    private TextView tvSpinnerFont;
    private TextView tvSpinnerRotation;

    private FrameLayout flContent;
    private EditText etContent;

    private TextView tvSpecification;

    /**
     * Print origin in printer units. Each maximum is the label dimension times 8, and every print
     * builder reads the positions as X and Y.
     */
    private RTSeekbar seekbar_x;
    private RTSeekbar seekbar_y;

    /* 是否从已保存内容页面过来 */
    private boolean isSavedContent = false;
    /**
     * Index into fontArr and into the spacing, height and width resource arrays; below 8, the
     * editor keeps only ASCII characters.
     */
    private int fontIndex = 0;
    /**
     * Index into rotationArr. CPCL_Print switches on it, while TSC and ZPL send the selected
     * rotation text instead.
     */
    private int rotation = 0;
    /**
     * Copy of the editor text, taken on the UI thread when printing is confirmed; TSC_Print and
     * ZPL_Print read it from their worker threads.
     */
    private String mEtContent = "";

    private String[] fontArr;
    private String[] rotationArr;
    /**
     * 0x01 means centre and 0x02 means right. computeBlankCount and alignX branch on it, and
     * save() stores it as a decimal string.
     */
    private byte flagAlignMode = 0x00;// 对齐模式（默认为左对齐）

    /**
     * Label size written as "width*height" without units, for example "40*30". initData splits it
     * into mLabelWidth and mLabelHeight, which drive refreshText.
     */
    private String mLabelSize;
    private String mLabelWidth;
    private String mLabelHeight;

    /**
     * Width of the editor's content in pixels, measured once in onPreDraw; it is 0 until then.
     */
    private int lineWidth;
    /**
     * Recomputed by refreshText; alignX uses it to decide on a half-character shift.
     */
    private int letterCount;// 每行字符数
    private int letterWidth;// 字符宽度（点）
    /**
     * Editor text size in pixels, chosen so that letterCount characters span lineWidth;
     * computeBlankCount and alignX use it to turn measured widths into character counts.
     */
    private float textSize;
    /**
     * Printer line pitch, in the same units as the Y seek bar; line i prints at Y + distanceY * i.
     */
    private int distanceY;
    /**
     * Label width and height times 8, used as the seek bar maxima and by the rotation presets.
     */
    private int iLabelW;
    private int iLabelH;




    /**
     * Stays 0 until refreshText first runs. Until then, the input filter refuses every edit,
     * because even empty text counts as one line.
     */
    private int maxLines;// 文本最大行数

    private Bundle mBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.setOritation(this);    //设置屏幕旋转
        setContentView(R.layout.activity_print_label_text);
        mContext = this;

        // Registered here and removed in onDestroy.
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);

        dbManager = DbManager.newInstance(mContext);
        sp = getSharedPreferences("setting", MODE_PRIVATE);

        // The font list depends on the command dialect; any type other than TSC or ZPL gets the
        // CPCL list. The chosen entry's text is later sent as the font argument of each print
        // command.
        if ("TSC".equals(RTApplication.labelType)) {
            fontArr = getResources().getStringArray(
                    R.array.label_text_print_font);
        } else if ("CPCL".equals(RTApplication.labelType)) {
            fontArr = getResources().getStringArray(
                    R.array.label_text_print_font_cpcl);
        } else if ("ZPL".equals(RTApplication.labelType)) {
            fontArr = getResources().getStringArray(
                    R.array.label_text_print_font_zpl);
        } else {
            fontArr = getResources().getStringArray(
                    R.array.label_text_print_font_cpcl);
        }

        rotationArr = getResources().getStringArray(
                R.array.label_text_print_rotation);

        // The order matters. initView creates the seek bars and sets their ranges, setListener
        // installs the pre-draw hook and the input filter, and initData then restores font,
        // rotation and label size. All of this happens before the first draw calls refreshText,
        // which needs mLabelWidth and mLabelHeight.
        initView();
        setListener();
        initData();
        ExitApplication.getInstance().addActivity(this);
    }

    /*------------------------------ 初始化（Start） ------------------------------*/

    private void initView() {
        // Looks up the views, sets the seek bar ranges and the connection label, and gives the
        // editor the bundled typeface.
        inflater = LayoutInflater.from(this);

        title = (RelativeLayout) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        tgAlign = (TabGroup) findViewById(R.id.tg_print_label_text_align_group);
        tvConnectState = (TextView) findViewById(R.id.connect_state);

        llSpinnerFont = (LinearLayout) findViewById(R.id.ll_print_label_text_spinner_font);
        llSpinnerRotation = (LinearLayout) findViewById(R.id.ll_print_label_text_spinner_rotation);

        tvSpinnerFont = (TextView) llSpinnerFont.findViewById(R.id.text);
        tvSpinnerRotation = (TextView) llSpinnerRotation
                .findViewById(R.id.text);

        flContent = (FrameLayout) findViewById(R.id.fl_print_label_text_content);
        etContent = (EditText) findViewById(R.id.et_print_label_text_content);

        tvSpecification = (TextView) findViewById(R.id.tv_print_label_text_specification);

        seekbar_x = (RTSeekbar) findViewById(R.id.seekbar_x);
        seekbar_y = (RTSeekbar) findViewById(R.id.seekbar_y);


        //  设置 Seekbar 最大值
        iLabelW = Integer.parseInt(RTApplication.labelWidth) * 8;
        iLabelH = Integer.parseInt(RTApplication.labelHeight) * 8;
        // For example, a label width of "40" gives the X seek bar a maximum of 320.
        seekbar_x.setSeekbarMax(iLabelW);
        seekbar_y.setSeekbarMax(iLabelH);

        // This sets only the initial state; later changes come through update().
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            tvConnectState.setText(R.string.connected);
            tvConnectState.setTextColor(Color.BLUE);
        } else {
            tvConnectState.setText(R.string.unconnected);
            tvConnectState.setTextColor(Color.RED);
        }
        // The measureText calls in the filter, in refreshText and in the alignment code all use
        // this editor paint, so their metrics follow this typeface.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/SimYou.TTF");
        etContent.setTypeface(typeFace);
    }

    private void setListener() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Alignment is kept as flagAlignMode for printing and as editor gravity for the preview;
        // ids other than the three tabs leave both unchanged.
        tgAlign.setOnCheckedChangeListener(new TabGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(TabGroup group, int checkedId) {
                if (checkedId == R.id.cll_print_label_text_align_left) {
                    flagAlignMode = 0x00;
                    etContent.setGravity(Gravity.START);
                } else if (checkedId == R.id.cll_print_label_text_align_center) {
                    flagAlignMode = 0x01;
                    etContent.setGravity(Gravity.CENTER_HORIZONTAL);
                } else if (checkedId == R.id.cll_print_label_text_align_right) {
                    flagAlignMode = 0x02;
                    etContent.setGravity(Gravity.END);
                }
            }
        });

        llSpinnerFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontChooseDialog();
            }
        });



        llSpinnerRotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRotationChooseDialog();
            }
        });

        // Layout sizes are known only at the first pre-draw, so lineWidth is measured here. The
        // listener removes itself so that it runs once, and returning true lets the frame draw.
        etContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                etContent.getViewTreeObserver().removeOnPreDrawListener(this);

                // Padding is excluded; for example, a 690-pixel editor with 30 pixels of padding
                // on each side gives 630.
                lineWidth = etContent.getWidth() - etContent.getPaddingLeft() - etContent.getPaddingRight();

                LogUtils.d(TAG, "mLabelWidth = " + mLabelWidth);
                LogUtils.d(TAG, "etContent.getWidth() = " + etContent.getWidth());
                LogUtils.d(TAG, "etContent.getPaddingLeft() = " + etContent.getPaddingLeft());
                LogUtils.d(TAG, "etContent.getPaddingRight() = " + etContent.getPaddingRight());
                LogUtils.d(TAG, "lineWidth = " + lineWidth);
                LogUtils.d(TAG, "fontIndex = " + fontIndex);

                // Recomputes the size and limits from the new lineWidth before any saved text is
                // placed.
                refreshText();

                // The saved text is set after refreshText and without trimming. setText passes it
                // through the input filter below, so saved text that breaks the line or width
                // limits leaves the editor empty.
                if (isSavedContent) {
                    etContent.setText(getIntent().getExtras().getString(BUNDLE_KEY_TEXT_CONTENT));
                }

                return true;
            }
        });

        // Each edit is checked against the text it would produce: dest up to dstart, then the new
        // source, then dest from dend on. Returning an empty string refuses the whole edit.
        etContent.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                LogUtils.d(TAG, "source = " + source);
                LogUtils.d(TAG, "source length = " + source.length());
                LogUtils.d(TAG, "start = " + start);
                LogUtils.d(TAG, "end = " + end);
                LogUtils.d(TAG, "dest = " + dest);
                LogUtils.d(TAG, "dstart = " + dstart);
                LogUtils.d(TAG, "dend = " + dend);
                LogUtils.d(TAG, "etContent text = " + mEtContent);

                // Below font index 8, non-ASCII characters are dropped from the inserted text
                // before any check, and the stripped text is what gets inserted.
                if (fontIndex < 8) {
                    source = source.toString().replaceAll("[^\\p{ASCII}]", "");
                    LogUtils.d(TAG, "source = " + source.toString());
                }

                StringBuilder builder = new StringBuilder();
                builder.append(dest.subSequence(0, dstart));
                builder.append(source);
                builder.append(dest.subSequence(dend, dest.length()));
                Pattern pattern = Pattern.compile("\\n");
                Matcher matcher = pattern.matcher(builder.toString());
                // The line count is the number of newlines plus one; for example, "a\nb" plus one
                // more Enter makes 3 lines, which is refused when maxLines is 2.
                int lineCount = 1;
                while (matcher.find()) {
                    lineCount++;
                }
                if (lineCount > maxLines) {
                    ToastUtil.show(mContext, R.string.tip_label_height_overstep);
                    return "";
                }
                String input = builder.toString();
                // Each line is measured in pixels with the editor paint, so an overlong line is
                // refused even when the line count is within the limit.
                String[] str = input.split("\\n");
                for (int i = 0; i < str.length; i++) {
                    String temp = str[i];
                    if (Integer.valueOf(mLabelWidth) != 104 && etContent.getPaint().measureText(temp) > lineWidth) {// 宽度104不做宽度检查
                        ToastUtil.show(mContext, R.string.tip_label_width_overstep);
                        return "";
                    }
                }
                // Returning source rather than null makes the possibly stripped text replace the
                // original insertion.
                return source;
            }
        }});
    }

    private void showFontChooseDialog() {
        // Shows fontArr in a list dialog. The pick becomes fontIndex and is stored for later
        // sessions, and refreshText re-derives the sizes and trims the current text to the new
        // limits.
        final BasicListDialog fontChooseDialog = new BasicListDialog();
        ArrayList<String> fontList = new ArrayList<>(Arrays.asList(fontArr));
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.choose_font));
        bundle.putStringArrayList("list", fontList);
        fontChooseDialog.setArguments(bundle);
        fontChooseDialog
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int pos, long id) {
                        LogUtils.v(TAG, "item = "
                                + adapterView.getAdapter().getItem(pos)
                                .toString());

                        // The list is built from fontArr in order, so the list position is also
                        // the index into fontArr.
                        fontIndex = pos;
                        sp.edit().putInt(SP_KEY_LABEL_TEXT_FONT_INDEX,
                                fontIndex).apply();

                        refreshText();

                        // The text shown here is what the print builders send as the font name.
                        tvSpinnerFont.setText(adapterView.getAdapter()
                                .getItem(pos).toString());
                        fontChooseDialog.dismiss();
                    }
                });
        fontChooseDialog.show(getFragmentManager(), null);
    }

    private void showRotationChooseDialog() {
        // Shows rotationArr in a list dialog. The pick becomes rotation, is stored, and moves the
        // seek bars to a preset origin for that angle.
        final BasicListDialog rotationChooseDialog = new BasicListDialog();
        ArrayList<String> rotationList = new ArrayList<String>(
                Arrays.asList(rotationArr));
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.lb_txt_rotation));
        bundle.putStringArrayList("list", rotationList);
        rotationChooseDialog.setArguments(bundle);
        rotationChooseDialog
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int pos, long id) {
                        LogUtils.v(TAG, "item = "
                                + adapterView.getAdapter().getItem(pos)
                                .toString());

                        rotation = pos;
                        sp.edit()
                                .putInt(SP_KEY_LABEL_TEXT_ROTATION_INDEX,
                                        rotation).apply();

                        tvSpinnerRotation.setText(adapterView.getAdapter()
                                .getItem(pos).toString());


                        // These presets match the ones in initData. For example, iLabelW 320 and
                        // iLabelH 240 give 20,20 for position 0, then 160,20, then 160,120 and
                        // 160,160; positions above 3 leave the bars where they are.
                        switch (pos) {
                            case 0:             //  0°
                                seekbar_x.getSeekbar().setProgress(20);
                                seekbar_y.getSeekbar().setProgress(20);
                                break;
                            case 1:             //  90°
                                seekbar_x.getSeekbar().setProgress(iLabelW / 2);
                                seekbar_y.getSeekbar().setProgress(20);
                                break;
                            case 2:             //  180°
                                seekbar_x.getSeekbar().setProgress(iLabelW - 160);
                                seekbar_y.getSeekbar().setProgress(iLabelH / 2);
                                break;
                            case 3:             //  270°
                                seekbar_x.getSeekbar().setProgress(iLabelW / 2);
                                seekbar_y.getSeekbar().setProgress(iLabelH - 80);
                                break;
                        }


                        rotationChooseDialog.dismiss();
                    }
                });
        rotationChooseDialog.show(getFragmentManager(), null);
    }

    private void refreshText() {
        // Each metric array is indexed by fontIndex and falls back to its last entry when
        // fontIndex is past its end.
        int[] spacingXArr = getResources().getIntArray(
                R.array.label_text_printer_spacing_x);// 字符X轴间距（点）
        int spacingX = spacingXArr[spacingXArr.length > fontIndex ? fontIndex
                : spacingXArr.length - 1];
        int[] letterHeightArr = getResources().getIntArray(
                R.array.label_text_printer_letter_height);// 字符Y轴高度（点）
        int letterHeight = letterHeightArr[letterHeightArr.length > fontIndex ? fontIndex
                : letterHeightArr.length - 1];
        // The line pitch is 1.2 letter heights rounded up; for example, a height of 24 gives 29.
        distanceY = (int) Math.ceil(letterHeight * 1.2);
        int[] letterWidthArr = getResources().getIntArray(
                R.array.label_text_printer_letter_width);// 字符宽度（点）
        letterWidth = letterWidthArr[letterWidthArr.length > fontIndex ? fontIndex
                : letterWidthArr.length - 1];
        // Label width in printer units; CPCL output is capped at 576.
        int labelTxtWidth = Integer.parseInt(mLabelWidth) * 8;
        if (RTApplication.labelType.equals("CPCL")) {
            if (labelTxtWidth > 576) {        //  CPCL 最大宽度 576 点
                labelTxtWidth = 576;
            }
        }
        // Removes a margin of 20 and adds one spacing back, since the last character needs none;
        // integer division already floors. For example, width 320, spacing 2 and letter width 12
        // give (320 - 20 + 2) / 14 = 21.
        letterCount = (int) Math.floor((labelTxtWidth - 20 + spacingX)
                / (letterWidth + spacingX));// 每行字符数

        LogUtils.d(TAG, "===================================");
        LogUtils.d(TAG, "fontIndex = " + fontIndex);
        LogUtils.d(TAG, "spacingX = " + spacingX);
        LogUtils.d(TAG, "mLabelWidth = " + mLabelWidth);
        LogUtils.d(TAG, "letterWidth = " + letterWidth);
        LogUtils.d(TAG, "letterCount = " + letterCount);
        LogUtils.d(TAG, "lineWidth = " + lineWidth);
        LogUtils.d(TAG, "textSize = " + textSize);
        // The on-screen text size lets letterCount characters fill lineWidth; letterCount is then
        // recounted from that size, as the alignment in print() measures lines in it.
        textSize = (float) Math.ceil((double) lineWidth / (double) letterCount);
        // For example, lineWidth 630 and letterCount 21 give textSize 30 and letterCount 21 again.
        // lineWidth 640 gives ceil(30.48) = 31, and 640 / 31 truncates to 20.
        letterCount = (int) (lineWidth / textSize);
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LogUtils.d(TAG, "letterCount = " + letterCount);

        int labelTxtHeight = Integer.parseInt(mLabelHeight) * 8;
        // The first line needs letterHeight, each further line needs distanceY, and 30 units are
        // held back. For example, height 240, letterHeight 24 and distanceY 29 give (210 + 5) / 29
        // = 7.
        maxLines = ((labelTxtHeight - 30) + distanceY - letterHeight)
                / distanceY;// 文本最大行数

        LogUtils.d(TAG, "maxLines = " + maxLines);

        String inputText;
        // This is the same ASCII rule as in the input filter, so switching to a font index below 8
        // also strips characters already typed.
        if (fontIndex < 8) {
            inputText = etContent.getText().toString()
                    .replaceAll("[^\\p{ASCII}]", "");
            LogUtils.d(TAG, "source = " + inputText);
        } else {
            inputText = etContent.getText().toString();
        }

        String[] oldStr = inputText.split("\\n");
        StringBuilder newStrBuilder = new StringBuilder();

        // 截掉超出最大行数和行宽的部分
        int forCount = oldStr.length > maxLines ? maxLines : oldStr.length;
        // Lines past maxLines are dropped. Each kept line keeps characters only while its measured
        // prefix stays under lineWidth, so the first character that reaches the width and
        // everything after it are cut.
        for (int i = 0; i < forCount; i++) {
            for (int j = 0; j < oldStr[i].length()
                    && etContent.getPaint().measureText(
                    oldStr[i].substring(0, j + 1)) < lineWidth; j++) {
                newStrBuilder.append(oldStr[i].charAt(j));
            }
            newStrBuilder.append("\n");
        }

        // The trailing newline is removed before setting the text. split drops trailing empty
        // lines, so trailing newlines are lost, and when nothing was built (maxLines 0) the editor
        // is left untouched.
        if (newStrBuilder.length() > 0) {
            newStrBuilder.deleteCharAt(newStrBuilder.length() - 1);
            etContent.setText(newStrBuilder.toString());
        }

        LogUtils.d(TAG, "==============refreshText=====================");
    }

    private void initData() {
        LogUtils.v(TAG, "initData");

        // Extras from the saved-content screen restore alignment, font and label size; otherwise
        // the font comes from preferences and the size from the app's current label size.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && "SavedContentActivity".equals(bundle.getString("fromClass"))) {
            isSavedContent = true;
            // Byte.valueOf parses the stored decimal string; any value other than 0, 1 or 2 checks
            // no tab.
            flagAlignMode = Byte.valueOf(bundle
                    .getString(BUNDLE_KEY_FLAG_ALIGN_MODE));
            switch (flagAlignMode) {
                case 0x00:
                    tgAlign.check(R.id.cll_print_label_text_align_left);
                    break;
                case 0x01:
                    tgAlign.check(R.id.cll_print_label_text_align_center);
                    break;
                case 0x02:
                    tgAlign.check(R.id.cll_print_label_text_align_right);
                    break;
            }
            fontIndex = Integer.parseInt(bundle
                    .getString(BUNDLE_KEY_FONT_INDEX));
            mLabelSize = bundle.getString(BUNDLE_KEY_LABEL_SIZE);
        } else {
            fontIndex = sp.getInt(SP_KEY_LABEL_TEXT_FONT_INDEX, 0);
            // Every "mm" is removed, so "40mm*30mm" becomes "40*30".
            mLabelSize = RTApplication.labelSizeStr.replaceAll("m{2}", "");
            System.out.println("尺寸："+mLabelSize);
        }
        rotation = sp.getInt(SP_KEY_LABEL_TEXT_ROTATION_INDEX, 0);
        // A stored font index past the end of the list falls back to 0, since the font list
        // differs by label type.
        fontIndex = fontIndex < fontArr.length ? fontIndex : 0;
        tvSpinnerFont.setText(fontArr[fontIndex]);
        tvSpinnerRotation.setText(rotationArr[rotation]);

        // Applies the same presets as the rotation dialog for the stored rotation.
        switch (rotation) {
            case 0:             //  0°
                seekbar_x.getSeekbar().setProgress(20);
                seekbar_y.getSeekbar().setProgress(20);
                break;
            case 1:             //  90°
                seekbar_x.getSeekbar().setProgress(iLabelW / 2);
                seekbar_y.getSeekbar().setProgress(20);
                break;
            case 2:             //  180°
                seekbar_x.getSeekbar().setProgress(iLabelW - 160);
                seekbar_y.getSeekbar().setProgress(iLabelH / 2);
                break;
            case 3:             //  270°
                seekbar_x.getSeekbar().setProgress(iLabelW / 2);
                seekbar_y.getSeekbar().setProgress(iLabelH - 80);
                break;
        }

        // Index 0 of the split is the width and index 1 the height; refreshText parses both as
        // integers.
        String[] labelSizeTemp = mLabelSize.split("\\*");
        mLabelWidth = labelSizeTemp[0];
        mLabelHeight = labelSizeTemp[1];
        // Each number gets "mm" back for display, so "40*30" shows as "40mm*30mm".
        tvSpecification.setText(getString(R.string.specification)
                + mLabelSize.replaceAll("(\\d+)", "$1mm"));

        // These are the same values initView used for the seek bar ranges; a label size taken from
        // the extras does not change them.
        iLabelW = Integer.parseInt(RTApplication.labelWidth) * 8;
        iLabelH = Integer.parseInt(RTApplication.labelHeight) * 8;
    }

    /**
     * 保存、打印按钮点击事件
     */
    public void onClick(View v) {
        // Dispatches the save and print views by id. Both need non-blank text and print also needs
        // a connection; otherwise a toast says what is missing.
        switch (v.getId()) {
            case R.id.saves:// 保存
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                } else {
                    save();
                }
                break;
            case R.id.print:// 打印
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else if (TextUtils.isEmpty(etContent.getText().toString()
                        .trim())) {
                    ToastUtil.show(mContext, R.string.tip_input_text);
                } else {
                    // Printing continues only after the copies popup is confirmed.
                    popup();
                }
                break;
        }
    }

    private void popup() {
        // A full-screen, focusable popup that asks for the number of copies.
        final View copiesView = inflater.inflate(R.layout.print_copies, null);
        final PopupWindow popupWindow = new PopupWindow(copiesView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        final View rootView = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        final EditText copies = (EditText) copiesView
                .findViewById(R.id.printcopies);
        // Places the cursor before the last character of any preset count, or at 0 when the field
        // is empty.
        int offset = copies.getText().length() > 0 ? copies.length() - 1 : 0;
        copies.setSelection(offset);

        final TextView quXiao = (TextView) copiesView
                .findViewById(R.id.print_copies_quxiao);
        final TextView confirm = (TextView) copiesView
                .findViewById(R.id.print_copies_confirm);
        /*------------------------------ 打印 ------------------------------*/
        quXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copies string is stored globally, and each print builder uses it exactly as
                // entered.
                RTApplication.labelCopies = copies.getText().toString();
                popupWindow.dismiss();
                // The text is copied on the UI thread before the worker starts, because TSC_Print
                // and ZPL_Print read mEtContent off the UI thread.
                mEtContent = etContent.getText().toString();
                // print() runs off the UI thread and each builder then starts a further thread; an
                // exception thrown by print() itself is only printed.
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

    /**
     * 保存
     */
    private void save() {
        // Renders the editor frame through its drawing cache into a JPEG, then records the file
        // path and the text settings in the savedContent table.
        flContent.setDrawingCacheEnabled(true);

        Bitmap bitmap = flContent.getDrawingCache();
        final File photo = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        // Without an output file, the cache is released and nothing is stored.
        if (photo == null) {
            ToastUtil.show(mContext, "保存失败：无法创建文件目录");
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photo);
            // Written as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(mContext, R.string.fail_saved);
            // This return runs after the finally block, so the cache is released and no database
            // row is written.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The cached bitmap is recycled and the cache destroyed whenever the try block is
            // left.
            bitmap.recycle();
            flContent.setDrawingCacheEnabled(false);
            flContent.destroyDrawingCache();
        }

        String savedUri = photo.getAbsolutePath();
        LogUtils.v(TAG, "savedUri = " + savedUri);

        ContentValues values = new ContentValues();
        // mode and type are fixed at 2 and 0; the data columns hold the alignment, font index,
        // label size and text as strings.
        values.put("mode", 2);
        values.put("type", 0);
        values.put("savedUri", savedUri);
        values.put("data9", String.valueOf(flagAlignMode));
        values.put("data5", String.valueOf(fontIndex));// 字体
        values.put("data4", mLabelSize);// 尺寸
        values.put("data6", etContent.getText().toString());// 内容

        dbManager.insert("savedContent", values);// 往表中插入记录
        ToastUtil.show(mContext, R.string.success_saved);
    }

    /**
     * TSC标签打印
     */
    private void TSC_Print(final BasePrintCmd labelPrint) {


        // The origin is read from the seek bars on the calling thread, and the commands are then
        // built on a new thread.
        final String X = seekbar_x.getProgress() + "";

        final String Y = seekbar_y.getProgress() + "";

        // Setting 0 selects GBK; any other value selects UTF-8.
        if (RTApplication.textEncodingSetting == 0) {
            labelPrint.setCharsetName("GBK");
        } else {
            labelPrint.setCharsetName("UTF-8");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PubFun.Tsc_InitLabelPrint(labelPrint);
                // One TEXT per line, distanceY apart, aligned as chosen.
                String[] lines = mEtContent.split("\\n");
                for (int i = 0; i < lines.length; i++) {
                    // For example, Y 20 and distanceY 29 give y values of 20, 49 and 78. The font
                    // and rotation are the texts shown in the spinners, and the scale is 1 by 1.
                    labelPrint.PrintText(alignX(X, lines[i]), String.valueOf(Integer.parseInt(Y) + distanceY * i),
                            tvSpinnerFont.getText().toString(), tvSpinnerRotation
                                    .getText().toString(), "1", "1", alignText(lines[i]));
                }

                // Prints the page set once, with the copy count entered in the popup.
                labelPrint.SetPRINT("1",
                        RTApplication.labelCopies);

            }
        }).start();

    }

    /**
     * CPCL标签打印
     */
    private void CPCL_Print(final BasePrintCmd labelPrint) {
        if (RTApplication.textEncodingSetting == 0) {
            labelPrint.setCharsetName("GBK");
        } else {
            labelPrint.setCharsetName("UTF-8");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the TSC and ZPL builders, this reads the editor text and the seek bars
                // from the worker thread.
                String str = etContent.getText().toString();
                // Page height and width are the app's label size times 8, and Begin also carries
                // the copy count.
                String h = String.valueOf(Integer.valueOf(RTApplication.labelHeight) * 8);
                String w = String.valueOf(Integer.valueOf(RTApplication.labelWidth) * 8);
                labelPrint.Cpcl_Begin(h, RTApplication.labelCopies);
                labelPrint.Cpcl_SetPageWeight(w);
                labelPrint.Cpcl_TONE("0");

                String X = seekbar_x.getProgress() + "";
                String Y = seekbar_y.getProgress() + "";

                /*------------------------------ CPCL Print ------------------------------*/
                String[] lines = str.split("\\n");
                for (int i = 0; i < lines.length; i++) {
                    String x = alignX(X, lines[i]);
                    String y = String.valueOf(Integer.parseInt(Y) + distanceY * i);
                    String text = alignText(lines[i]);
                    // The rotation index picks the command variant; an index outside 0 to 3 prints
                    // nothing for that line.
                    switch (rotation) {
                        case 0:             //  0°
                            labelPrint.Cpcl_PrintText(tvSpinnerFont.getText().toString(), "0",
                                    x, y, text);
                            break;
                        case 1:             //  90°
                            labelPrint.Cpcl_PrintText90(tvSpinnerFont.getText().toString(), "0",
                                    x, y, text);
                            break;
                        case 2:             //  180°
                            labelPrint.Cpcl_PrintText180(tvSpinnerFont.getText().toString(), "0",
                                    x, y, text);
                            break;
                        case 3:             //  270°
                            labelPrint.Cpcl_PrintText270(tvSpinnerFont.getText().toString(), "0",
                                    x, y, text);
                            break;
                    }
                }

                // Closes the page started by Cpcl_Begin.
                labelPrint.Cpcl_endPro();
            }
        }).start();
    }

    /**
     *  ZPL 标签打印
     */
    private void ZPL_Print(final BasePrintCmd labelPrint) {

        final String X = seekbar_x.getProgress() + "";
        final String Y = seekbar_y.getProgress() + "";

        if (RTApplication.textEncodingSetting == 0) {
            labelPrint.setCharsetName("GBK");
        } else {
            labelPrint.setCharsetName("UTF-8");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps the rotation text to ZPL orientation letters, and any other text passes
                // through unchanged; this local variable shadows the rotation field.
                String rotation = tvSpinnerRotation.getText().toString();
                if ("0".equals(rotation)) {
                    rotation = "N";
                } else if ("90".equals(rotation)) {
                    rotation = "R";
                } else if ("180".equals(rotation)) {
                    rotation = "I";
                } else if ("270".equals(rotation)) {
                    rotation = "B";
                }



                StringBuffer stringBuffer = new StringBuffer();
                // The whole job is built as one string (the init block, one field per line, then
                // copies and end) and sent with a single write.
                stringBuffer.append(PubFun.Zpl_InitLabelPrint(labelPrint));
                String[] lines = mEtContent.split("\\n");
                for (int i = 0; i < lines.length; i++) {
                    stringBuffer.append(labelPrint.zpl_printText(alignX(X, lines[i]),
                            String.valueOf(Integer.parseInt(Y) + distanceY * i),
                            tvSpinnerFont.getText().toString(), rotation,
                            "1", "1", alignText(lines[i])));
                }
                stringBuffer
                        .append(labelPrint.zpl_printCopies(RTApplication.labelCopies))
                        .append(labelPrint.zpl_end());
                // WriteCmd(String) encodes with the charset chosen above.
                labelPrint.WriteCmd(stringBuffer.toString());
            }
        }).start();
    }

    /**
     * 连接打印机打印
     */
    private void print() {
        // RTApplication.mode picks the transport driver singleton and labelType picks the command
        // dialect; any other mode or type sends nothing.
        switch (RTApplication.mode) {
            case 17:    // 蓝牙
                if (RTApplication.labelType.equals("TSC")) {
                    BasePrintCmd blpCmd = HsBluetoothPrintDriver.getInstance();
                    TSC_Print(blpCmd);
                } else if (RTApplication.labelType.equals("CPCL")) {
                    BasePrintCmd blePrinter_CPCL = HsBluetoothPrintDriver
                            .getInstance();
                    CPCL_Print(blePrinter_CPCL);
                } else if (RTApplication.labelType.equals("ZPL")) {
                    BasePrintCmd labelPrint = HsBluetoothPrintDriver
                            .getInstance();
                    ZPL_Print(labelPrint);
                }
                break;
            case 18:    // USB
                if (RTApplication.labelType.equals("TSC")) {
                    BasePrintCmd usbPrinter = HsUsbPrintDriver.getInstance();
                    TSC_Print(usbPrinter);
                } else if (RTApplication.labelType.equals("CPCL")) {
                    BasePrintCmd usbPrinter = HsUsbPrintDriver.getInstance();
                    CPCL_Print(usbPrinter);
                } else if (RTApplication.labelType.equals("ZPL")) {
                    BasePrintCmd labelPrint = HsUsbPrintDriver.getInstance();
                    ZPL_Print(labelPrint);
                }
                break;
            case 19:    // WiFi
                if (RTApplication.labelType.equals("TSC")) {
                    BasePrintCmd wifiPrinter = HsWifiPrintDriver.getInstance();
                    TSC_Print(wifiPrinter);
                } else if (RTApplication.labelType.equals("CPCL")) {
                    BasePrintCmd wifiPrinter = HsWifiPrintDriver.getInstance();
                    CPCL_Print(wifiPrinter);
                } else if (RTApplication.labelType.equals("ZPL")) {
                    BasePrintCmd wifiPrinter = HsWifiPrintDriver.getInstance();
                    ZPL_Print(wifiPrinter);
                }
                break;
        }
    }

    /*------------------------------ 标签打印（End） ------------------------------*/


    /**
     * 按对齐方式在行首补上 "\b"（PrintText 会去掉空格），每个占 textSize 宽
     */
    private String alignText(String text) {
        // For example, 5 blanks from computeBlankCount put five "\b" before the text; left
        // alignment adds none.
        StringBuilder sb = new StringBuilder();
        for (int j = computeBlankCount(text); j > 0; j--) {
            sb.append("\b");
        }
        return sb.append(text).toString();
    }

    /**
     * 居中且剩余字符数为奇数时，X 右移半个字符，补上整除丢掉的半格
     */
    private String alignX(String x, String text) {
        // The leftover character count is letterCount minus the text's measured width in textSize
        // units. For example, letterCount 21 and a 300-pixel text at textSize 30 leave 11, which
        // is odd, so x moves right by letterWidth / 2 (6 for a width of 12).
        if (flagAlignMode == 1
                && (letterCount - (int) (etContent.getPaint().measureText(text) / textSize)) % 2 == 1) {
            return String.valueOf(Integer.parseInt(x) + letterWidth / 2);
        }
        return x;
    }

    /**
     * 计算空格所占的字符数
     *
     * @param text 需要计算的字符串
     * @return 空格所占字符数
     */
    private int computeBlankCount(String text) {
        // Converts the free pixels on the line into character cells of textSize, truncated toward
        // zero: half of them for centre, all of them for right, and none for left or any other
        // mode. For example, lineWidth 630, a 300-pixel text and textSize 30 give 5 for centre and
        // 11 for right.
        int blankCount = 0;
        switch (flagAlignMode) {
            case 0x01:
                LogUtils.d(TAG, "居中computeBlankCount-text=" + text);
                LogUtils.d(TAG, "lineWidth=" + lineWidth);
                LogUtils.d(TAG, "textSize=" + textSize);
                LogUtils.d(TAG, "etContent.getPaint().measureText(text))="
                        + etContent.getPaint().measureText(text));
                blankCount = (int) ((lineWidth - etContent.getPaint()
                        .measureText(text)) / textSize / 2.0);
                LogUtils.d(TAG, "blankCount=" + blankCount);
                break;
            case 0x02:
                LogUtils.d(TAG, "右对齐computeBlankCount-text=" + text);
                LogUtils.d(TAG, "lineWidth=" + lineWidth);
                LogUtils.d(TAG, "textSize=" + textSize);
                LogUtils.d(TAG, "etContent.getPaint().measureText(text))="
                        + etContent.getPaint().measureText(text));
                blankCount = (int) ((lineWidth - etContent.getPaint()
                        .measureText(text)) / textSize);
                LogUtils.d(TAG, "blankCount=" + blankCount);
                break;
        }
        return blankCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observers added in onCreate, so the observables stop holding and calling
        // this activity.
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Notifications may come from any thread, so view changes are posted to the UI thread.
        // Only ConnStateObservable changes the label; other values and notifications from
        // ConnResultObservable leave it as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (observable == ConnStateObservable.getInstance()) {
                    if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {// 已连接
                        tvConnectState.setText(R.string.connected);
                        tvConnectState.setTextColor(Color.BLUE);
                    } else if (data.equals(Contants.UNCONNECTED)
                            || data.equals(Contants.FLAG_FAIL_CONNECT)) {// 未连接、连接失败
                        tvConnectState.setText(R.string.unconnected);
                        tvConnectState.setTextColor(Color.RED);
                    }
                }
            }
        });
    }

}
