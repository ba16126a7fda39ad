/*
 * Lets the user edit two multi-line text blocks and a Code 128 barcode value on a 60mm by 40mm
 * label preview, save that preview as a JPEG plus a database row, and send the label to a
 * connected printer. The first layout pass of the first text field measures its usable width,
 * which sets the on-screen text size and a characters-per-line count; the print routines reuse
 * those numbers to centre each line. Edits to either text field are rejected when any line would
 * grow wider than that width. Printing goes through a copies popup, then picks a Bluetooth, USB or
 * Wi-Fi driver and TSC or CPCL commands from RTApplication state.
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

/**
 * Registers itself with ConnStateObservable in onCreate and removes itself in onDestroy, so
 * update() only reaches this activity while it exists.
 */
public class LabelTempletActivity3 extends BaseAct implements Observer {

	private final String TAG = getClass().getSimpleName();
	public static final String BUNDLE_KEY_CONTENT1 = "content1";
	public static final String BUNDLE_KEY_CONTENT2 = "content2";
	public static final String BUNDLE_KEY_BARCODE_CODE_FOR_CREATED = "barcodeCodeForCreated";
	private Context mContext;
	private LinearLayout back;
	private TextView tvConnectState;
	private EditText etContent1, etContent2;
	private FrameLayout flContent;
	private ImageView ivBarcode;
	private LayoutInflater inflater;
	private RelativeLayout title;
	/**
	 * Barcode content shown, printed and saved; initData sets it to the saved value or a default,
	 * and afterwards only a Create click that passes checkInput replaces it.
	 */
	private String mCurrentCodeForCreated = "";
	private ScrollEditText etInput;
	/**
	 * Pixel width inside etContent1's padding, measured once at the first pre-draw; it is zero
	 * before then, so both text filters reject any non-empty line until layout has happened.
	 */
	private int lineWidth;
	private DbManager dbManager;
	private String[] fontArr;
	/**
	 * textSize, letterCount, letterWidth, distanceY and fontIndex are all written by
	 * initTextSetting and read by both print routines, so printing relies on the pre-draw setup
	 * having run first.
	 */
	private float textSize;
	private Bitmap barcodeBm;
	private int distanceY;
	private int letterCount;
	private int fontIndex = 0;
	private int letterWidth;

	/**
	 * Width in millimetres, read only by initTextSetting, where it is multiplied by 8 to get the
	 * printable width for the characters-per-line count.
	 */
	private String mLabelWidth = "60";
	private String mLabelHeight = "40";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is fixed before the layout is inflated; text sizing is deferred to the
		// pre-draw listener because view widths are still zero here.
		DensityUtils.setOritation(this);
		setContentView(R.layout.activity_label_templet3);
		mContext = this;
		ConnStateObservable.getInstance().addObserver(this);
		dbManager = DbManager.newInstance(mContext);
		initView();
		setCustomSelectionActionModeCallback();
		setListener();
	}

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
		// 连接状态
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			tvConnectState.setText(getResources().getString(R.string.connected));
			tvConnectState.setTextColor(Color.BLUE);
		} else {
			tvConnectState.setText(getResources().getString(R.string.unconnected));
			tvConnectState.setTextColor(Color.RED);
		}

		TextView tvSpecification = (TextView) findViewById(R.id.tv_label_templet2_specification);
		tvSpecification.setText(getString(R.string.specification) + "60mm * 40mm");
		// Both content fields use this asset font, so the measureText calls in the filters and
		// print routines measure with it.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/SimYou.TTF");
		etContent1.setTypeface(typeFace);
		etContent2.setTypeface(typeFace);
	}

	private void setCustomSelectionActionModeCallback() {
		// One callback is shared by both content fields: the title bar is hidden while a
		// text-selection action bar is open and restored when it closes, so the two bars do not
		// stack.
		ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
			/** 创建ActionMode时回调 **/
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				title.setVisibility(View.GONE);
				return true;
			}

			/** 准备actionmode显示 **/
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed, so the default
				// selection items are left as they are.
				return false;
			}

			/** ActionMode被用户选中了某个item后回调 **/
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			/** ActionMode被销毁时回调 **/
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				title.setVisibility(View.VISIBLE);
			}
		};
		etContent1.setCustomSelectionActionModeCallback(mActionModeCallback);
		etContent2.setCustomSelectionActionModeCallback(mActionModeCallback);
	}

	/** 设置监听 */
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The listener removes itself on its first call, so the setup runs once. The order
		// matters: lineWidth must be set before initTextSetting derives textSize from it, and both
		// must be set before initData calls setText, because that text passes through the width
		// filters below.
		etContent1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				etContent1.getViewTreeObserver().removeOnPreDrawListener(this);
				lineWidth = etContent1.getWidth() - etContent1.getPaddingLeft() - etContent1.getPaddingRight();
				LogUtils.d(TAG, "lineWidth = " + lineWidth);
				initTextSetting();
				initData();
				return true;
			}
		});
		etContent1.setFilters(new InputFilter[] {new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Builds the text the field would hold after this edit by splicing source into
				// dest between dstart and dend, so pastes and replacements are checked on their
				// result and not only on the inserted part.
				StringBuilder sb = new StringBuilder();
				sb.append(dest.subSequence(0, dstart));
				sb.append(source);
				sb.append(dest.subSequence(dend, dest.length()));
				LogUtils.d(TAG, "sb = " + sb.toString());
				String[] strings = sb.toString().split("\\n");
				for (String string : strings) {
					// Every line is measured with the field's own paint at the current textSize;
					// one line wider than lineWidth rejects the whole edit.
					float lineTextWidth = etContent1.getPaint().measureText(string);
					if (lineTextWidth > lineWidth) {
						ToastUtil.show(mContext, R.string.tip_label_width_overstep);
						// Returning an empty string discards the insertion and keeps the old text;
						// returning source accepts it unchanged.
						return "";
					}
				}
				return source;
			}
		}});
		etContent2.setFilters(new InputFilter[] {new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				sb.append(dest.subSequence(0, dstart));
				sb.append(source);
				sb.append(dest.subSequence(dend, dest.length()));
				LogUtils.d(TAG, "sb = " + sb.toString());
				String[] strings = sb.toString().split("\\n");
				for (String string : strings) {
					float lineTextWidth = etContent2.getPaint().measureText(string);
					if (lineTextWidth > lineWidth) {
						ToastUtil.show(mContext, R.string.tip_label_width_overstep);
						return "";
					}
				}
				return source;
			}
		}});
		// Filters run in array order: non-ASCII characters are removed, the rest is upper-cased,
		// then the result is capped at 42 characters, matching the 1 to 42 ASCII rule in
		// checkInput.
		etInput.setFilters(new InputFilter[] {new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String regex = "[^\\p{ASCII}]";
				return source.toString().replaceAll(regex, "");
			}
		}, new InputFilter.AllCaps(), new InputFilter.LengthFilter(42)});
	}

	/** 初始化文字设置 */
	private void initTextSetting() {
		// fontIndex selects one slot in each of the font, spacing, letter-height and letter-width
		// resource arrays, chosen by the locale's country code, so those arrays must all have at
		// least eleven entries.
		fontArr = getResources().getStringArray(R.array.label_text_print_font);
		String country = getResources().getConfiguration().locale.getCountry();
		LogUtils.d(TAG, "country = " + country);
		if (country.equals("KR")) {
			fontIndex = 10;
		} else if (country.equals("HK") || country.equals("TW")) {
			fontIndex = 8;
		} else {
			fontIndex = 9;
		}
		int spacingX = getResources().getIntArray(R.array.label_text_printer_spacing_x)[fontIndex];
		// Line pitch is the letter height plus 20 percent, rounded up; a height of 24 gives
		// ceil(28.8) = 29.
		distanceY = (int) Math.ceil(getResources().getIntArray(R.array.label_text_printer_letter_height)[fontIndex]
				* 1.2);
		letterWidth = getResources().getIntArray(R.array.label_text_printer_letter_width)[fontIndex];
		// The division is between ints, so it already truncates before Math.floor. Example with
		// letterWidth 24 and spacingX 0: (480 - 20 + 0) / 24 = 19 letters.
		letterCount = (int) Math
				.floor((Integer.parseInt(mLabelWidth) * 8 - 20 + spacingX) / (letterWidth + spacingX));
		// Text size is chosen so that letterCount on-screen characters fill lineWidth: with
		// lineWidth 600 and 19 letters, ceil(31.58) = 32px. Because of the rounding up,
		// letterCount is then recomputed from that size, giving (int)(600 / 32) = 18.
		textSize = (float) Math.ceil(lineWidth / (double) letterCount);
		LogUtils.d(TAG, "textSize = " + textSize);
		letterCount = (int) (lineWidth / textSize);
		LogUtils.d(TAG, "letterCount = " + letterCount);
		etContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		etContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	private void initData() {
		LogUtils.v(TAG, "initData");
		Bundle bundle = getIntent().getExtras();
		String content1, content2;
		// Restores the fields only when started from the saved-content screen, with keys matching
		// the values that save() stores; otherwise the fields stay empty and only the barcode gets
		// a default value.
		if (bundle != null && "SavedContentActivity".equals(bundle.getString("fromClass"))) {
			content1 = bundle.getString(BUNDLE_KEY_CONTENT1);
			etContent1.setText(content1);
			content2 = bundle.getString(BUNDLE_KEY_CONTENT2);
			etContent2.setText(content2);
			mCurrentCodeForCreated = bundle.getString(BUNDLE_KEY_BARCODE_CODE_FOR_CREATED);
			etInput.setText(mCurrentCodeForCreated);
		} else {
			mCurrentCodeForCreated = "123456789";
		}
		LogUtils.d(TAG, "mCurrentCodeForCreated = " + mCurrentCodeForCreated);
		// Runs in both branches, so the preview always shows a barcode; if the saved code string
		// is null, that null is passed on to the barcode generator.
		showBarcode(mCurrentCodeForCreated);
	}

	/**
	 * Dispatches on the clicked view's id. The two text values are read up front, although the
	 * Create case only uses the barcode input.
	 */
	public void onClick(View v) {
		String content1 = etContent1.getText().toString();
		String content2 = etContent2.getText().toString();
		switch (v.getId()) {
		case R.id.tv_label_templet2_create:
			String str = etInput.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				ToastUtil.show(mContext, R.string.tip_input_text);
			} else if (!checkInput(str)) {
				ToastUtil.show(mContext, R.string.tip_input_correct_format_text);
			} else {
				mCurrentCodeForCreated = str;
				showBarcode(str);
			}
			break;
		case R.id.idves:
			if (TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
				ToastUtil.show(mContext, R.string.tip_input_text);
			} else {
				save(content1, content2);
			}
			break;
		case R.id.print:
			// The connection is checked before the contents, so an unconnected printer is reported
			// even when the fields are empty.
			if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
				ToastUtil.show(mContext, R.string.tip_connect);
				return;
			}
			if (TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
				ToastUtil.show(mContext, R.string.tip_input_text);
			} else {
				popup(content1, content2);
			}
			break;
		default:
			break;
		}

	}

	private void popup(final String content1, final String content2) {
		final View copiesView = inflater.inflate(R.layout.print_copies, null);
		// A full-screen, focusable popup asks for the copy count; print runs only from its confirm
		// button.
		final PopupWindow popupWindow = new PopupWindow(copiesView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		View rootView = getWindow().getDecorView();
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		// 打印页数
		final EditText copies = (EditText) copiesView.findViewById(R.id.printcopies);
		// Puts the cursor one character before the end of any preset text, or at position 0 when
		// the field is empty.
		copies.setSelection(copies.getText().length() > 0 ? copies.length() - 1 : 0);
		TextView quxiao = (TextView) copiesView.findViewById(R.id.print_copies_quxiao);
		TextView confirm = (TextView) copiesView.findViewById(R.id.print_copies_confirm);
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copy count is stored globally before printing, because both print routines
				// read RTApplication.labelCopies and not this field; any exception thrown while
				// printing is caught and logged here.
				RTApplication.labelCopies = copies.getText().toString();
				popupWindow.dismiss();
				try {
					print(content1, content2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 检查输入数据的合法性:ASCII码 */
	private boolean checkInput(String str) {
		// matches() must cover the whole string, so 43 characters or any non-ASCII character fail.
		String regex = "[\\p{ASCII}]{1,42}";
		if (str.matches(regex)) {
			return true;
		}
		return false;
	}

	/** 生成条形码 */
	private void showBarcode(final String content) {
		// Renders a Code 128 bitmap of 200 by 70 dp; the previous bitmap is replaced but not
		// recycled here, and onDestroy recycles only the latest one.
		barcodeBm = ZXingUtil.creatBarcodeBitmap(mContext, content, BarcodeFormat.CODE_128,
				DensityUtils.dp2px(mContext, 200), DensityUtils.dp2px(mContext, 70), true);
		ivBarcode.setImageBitmap(barcodeBm);
	}

	private void save(String content1, String content2) {
		// The drawing cache captures the whole preview frame, text and barcode together, as one
		// bitmap.
		flContent.setDrawingCacheEnabled(true);
		Bitmap bitmap = flContent.getDrawingCache();
		File outputMediaFile = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(outputMediaFile);
			// This is JPEG at quality 100. If the file could not be opened, nothing is written,
			// and the path is not stored below.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtil.show(mContext, R.string.fail_saved);
			return;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The finally block also runs on the early return above, so the cached bitmap is
			// recycled and the cache torn down on both success and failure.
			bitmap.recycle();
			flContent.setDrawingCacheEnabled(false);
			flContent.destroyDrawingCache();
		}
		String savedUri = outputMediaFile.getAbsolutePath();
		LogUtils.v(TAG, "savedUri = " + savedUri);
		// 保存模板数据
		ContentValues values = new ContentValues();
		// Column mapping used when restoring: data8 holds the first text, data7 the second and
		// data6 the barcode, alongside the saved image path.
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

	private void print(String content1, String content2) {
		// Nothing is sent unless hslablemode is 0; the user gets no message in that case.
		if (RTApplication.hslablemode != 0) {
			return;
		}
		labelPrint(content1, content2);
	}

	/**
	 * TSC打印指令
	 * 
	 * @param driver
	 */
	private void TSC_Print(BasePrintCmd driver, String content1, String content2) {
		// Barcode x offset shrinks as the code gets longer. For the nine-character default: (15 -
		// 9) * 23.61 / 2 + 30 = 100.83, truncated to 100; codes of 15 or more characters start at
		// 30.
		String xBarcode;
		if (mCurrentCodeForCreated.length() >= 15) {
			xBarcode = "30";
		} else {
			double k = 425.0 / 18;
			LogUtils.d(TAG, "k = " + k);
			xBarcode = String.valueOf((int) ((15 - mCurrentCodeForCreated.length()) * k / 2.0 + 30));
		}
		LogUtils.d(TAG, "XBarcode = " + xBarcode);
		String[] stringArray1 = content1.split("\\n");
		String[] stringArray2 = content2.split("\\n");
		// Label setup is sent first; lines from both text blocks follow, then the barcode and the
		// print command with the copy count.
		PubFun.Tsc_InitLabelPrint(driver);
		int y = 50;
		for (int i = 0; i < stringArray1.length; i++) {
			String lineText1 = stringArray1[i];
			LogUtils.d(TAG, "contentText1 = " + lineText1);
			StringBuilder sb = new StringBuilder();
			float lineTextWidth = etContent1.getPaint().measureText(lineText1);
			// Leading padding is half the unused width measured in character slots. Example:
			// lineWidth 600, text 200px wide, textSize 32 gives (400 / 32) / 2 = 6.25, so 6 "\b"
			// characters are prepended.
			int blankCount = (int) ((lineWidth - lineTextWidth) / textSize / 2.0);
			LogUtils.d(TAG, "blankCount = " + blankCount);
			for (int j = 0; j < blankCount; j++) {
				sb.append("\b");
			}
			sb.append(lineText1);
			LogUtils.d(TAG, "sb = " + sb.toString());
			String X;
			// When the leftover slot count is odd, the line shifts right by half a printer letter,
			// because whole padding characters cannot split the gap evenly.
			if ((letterCount - (int) (lineTextWidth / textSize)) % 2 == 1) {
				X = String.valueOf(10 + letterWidth / 2);
			} else {
				X = "10";
			}
			LogUtils.d(TAG, "X = " + X);
			LogUtils.d(TAG, "Y = " + y);
			driver.Tsc_PrintText(X, String.valueOf(y), fontArr[fontIndex], "0", "1", "1", sb.toString());
			// Each line steps by distanceY: with distanceY 30, lines start at y 50, 80, 110, 140.
			// The second loop continues from the same y, and the barcode is placed at the final y.
			y += distanceY;
		}
		for (int i = 0; i < stringArray2.length; i++) {
			String lineText2 = stringArray2[i];
			LogUtils.d(TAG, "contentText2 = " + lineText2);
			StringBuilder sb = new StringBuilder();
			float lineTextWidth = etContent2.getPaint().measureText(lineText2);
			int blankCount = (int) ((lineWidth - lineTextWidth) / textSize / 2.0);
			LogUtils.d(TAG, "blankCount = " + blankCount);
			for (int j = 0; j < blankCount; j++) {
				sb.append("\b");
			}
			sb.append(lineText2);
			LogUtils.d(TAG, "sb = " + sb.toString());
			String X;
			if ((letterCount - (int) (lineTextWidth / textSize)) % 2 == 1) {
				X = String.valueOf(10 + letterWidth / 2);
			} else {
				X = "10";
			}
			LogUtils.d(TAG, "X = " + X);
			LogUtils.d(TAG, "Y = " + y);
			// The second block continues the same y sequence as the first, so its lines print
			// directly under the first block's last line.
			driver.PrintText(X, String.valueOf(y), fontArr[fontIndex], "0", "1", "1", sb.toString());
			y += distanceY;
		}
		// The barcode goes at the y reached after the last text line, so adding lines pushes it
		// down the label.
		driver.Tsc_CodePrint(xBarcode, String.valueOf(y), "128M", "72", "1", "0", "2", "2", mCurrentCodeForCreated);
		driver.Tsc_SetPRINT("1", RTApplication.labelCopies);
	}

	/**
	 * Same layout and centering as TSC_Print, sent as CPCL commands. Here the page size comes from
	 * RTApplication's label dimensions and not from mLabelWidth, and the copy count is passed when
	 * the page is opened.
	 */
	private void CPCL_Print(BasePrintCmd driver, String content1, String content2) {
		String xBarcode;
		if (mCurrentCodeForCreated.length() >= 15) {
			xBarcode = "30";
		} else {
			double k = 425.0 / 18;
			LogUtils.d(TAG, "k = " + k);
			xBarcode = String.valueOf((int) ((15 - mCurrentCodeForCreated.length()) * k / 2.0 + 30));
		}
		LogUtils.d(TAG, "XBarcode = " + xBarcode);
		String[] stringArray1 = content1.split("\\n");
		String[] stringArray2 = content2.split("\\n");
		// Millimetres are multiplied by 8 for the page size: a height of "40" gives "320" and a
		// width of "60" gives "480"; a non-numeric value throws NumberFormatException, which
		// popup's confirm handler catches.
		String height = String.valueOf(Integer.valueOf(RTApplication.labelHeight) * 8);
		String width = String.valueOf(Integer.valueOf(RTApplication.labelWidth) * 8);
		driver.Cpcl_Begin(height, RTApplication.labelCopies);
		driver.Cpcl_SetPageWeight(width);
		int y = 50;

		for (int i = 0; i < stringArray1.length; i++) {
			String lineText1 = stringArray1[i];
			LogUtils.d(TAG, "contentText1 = " + lineText1);
			StringBuilder sb = new StringBuilder();
			float lineTextWidth = etContent1.getPaint().measureText(lineText1);
			int blankCount = (int) ((lineWidth - lineTextWidth) / textSize / 2.0);
			LogUtils.d(TAG, "blankCount = " + blankCount);
			for (int j = 0; j < blankCount; j++) {
				sb.append("\b");
			}
			sb.append(lineText1);
			LogUtils.d(TAG, "sb = " + sb.toString());
			String X;
			// Example with letterCount 18 and textSize 32: a 230px line uses (int)(230 / 32) = 7
			// slots, leaving 11, which is odd, so X becomes 10 + letterWidth / 2.
			if ((letterCount - (int) (lineTextWidth / textSize)) % 2 == 1) {
				X = String.valueOf(10 + letterWidth / 2);
			} else {
				X = "10";
			}
			LogUtils.d(TAG, "X = " + X);
			LogUtils.d(TAG, "Y = " + y);
			driver.Cpcl_PrintText("3", "0", X, String.valueOf(y), sb.toString());
			y += distanceY;
		}
		for (int i = 0; i < stringArray2.length; i++) {
			String lineText2 = stringArray2[i];
			LogUtils.d(TAG, "contentText2 = " + lineText2);
			StringBuilder sb = new StringBuilder();
			float lineTextWidth = etContent2.getPaint().measureText(lineText2);
			int blankCount = (int) ((lineWidth - lineTextWidth) / textSize / 2.0);
			LogUtils.d(TAG, "blankCount = " + blankCount);
			for (int j = 0; j < blankCount; j++) {
				sb.append("\b");
			}
			sb.append(lineText2);
			LogUtils.d(TAG, "sb = " + sb.toString());
			String X;
			if ((letterCount - (int) (lineTextWidth / textSize)) % 2 == 1) {
				X = String.valueOf(10 + letterWidth / 2);
			} else {
				X = "10";
			}
			LogUtils.d(TAG, "X = " + X);
			LogUtils.d(TAG, "Y = " + y);
			driver.Cpcl_PrintText("3", "0", X, String.valueOf(y), sb.toString());
			y += distanceY;
		}
		LogUtils.d(TAG, "XBarcode = " + xBarcode);
		LogUtils.d(TAG, "Y = " + y);
		LogUtils.d(TAG, "mCurrentCodeForCreated = " + mCurrentCodeForCreated);
		// Barcode text settings are sent before the barcode command so that they apply to it;
		// Cpcl_endPro closes the page that Cpcl_Begin opened.
		driver.Cpcl_BARCODETEXT("7", "0", "6");
		driver.Cpcl_BARCODE("128", "1", "3", "72", xBarcode, String.valueOf(y), mCurrentCodeForCreated);
		driver.Cpcl_endPro();
	}

	/** 标签模式-打印方法 */
	private void labelPrint(String content1, String content2) {
		// 判断模式-区分不同的打印方法-发送数据--打印
		switch (RTApplication.mode) {
		case 17:
			if (RTApplication.labelType.equals("CPCL")) {
				CPCL_Print(HsBluetoothPrintDriver.getInstance(), content1, content2);
			} else {
				TSC_Print(HsBluetoothPrintDriver.getInstance(), content1, content2);
			}
			break;
		case 18:
			if (RTApplication.labelType.equals("CPCL")) {
				CPCL_Print(HsUsbPrintDriver.getInstance(), content1, content2);
			} else {
				TSC_Print(HsUsbPrintDriver.getInstance(), content1, content2);
			}
			break;
		case 19:
			if (RTApplication.labelType.equals("CPCL")) {
				CPCL_Print(HsWifiPrintDriver.getInstance(), content1, content2);
			} else {
				TSC_Print(HsWifiPrintDriver.getInstance(), content1, content2);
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
		// Recycles the latest barcode bitmap and stops observing connection changes so the
		// observable no longer holds this activity.
		barcodeBm.recycle();
		ConnStateObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable o, final Object arg) {
		// The observable may notify from any thread, so the TextView is only touched inside
		// runOnUiThread; arg is not read.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Observers of ConnStateObservable get the state number; the label is read from
				// RTApplication and shown on the UI thread.
				tvConnectState.setText(RTApplication.getConnStateString());
			}
		});
	}
}
