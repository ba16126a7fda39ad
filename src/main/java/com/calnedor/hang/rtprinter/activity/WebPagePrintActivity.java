/*
 * Lets the user type a web address, shows the page in a web view inside a preview frame, and then
 * saves or prints what it renders. loadUrl adds a scheme if needed and loads the page. save draws
 * the preview frame into a JPEG and records its path and address in the savedContent table. print
 * captures the web view's picture and sends it either as a label (TSC, CPCL or ZPL, chosen by the
 * global labelType) or as an image job with feeds and a cut. Nearly every choice reads static
 * state on RTApplication: connection state, hslablemode, mode, labelCopies and label size. The
 * activity observes ConnStateObservable from onCreate until onDestroy so that the status label
 * follows connection changes.
 */
package com.calnedor.hang.rtprinter.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.calnedor.hang.rtprinter.view.ScrollWebView;
import com.rt.printerlibrary.utils.BitmapUtil;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.BitmapConvertUtil;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity--网页
 * 
 */
public class WebPagePrintActivity extends BaseAct implements Observer {

	@SuppressWarnings("unused")
	private final String TAG = "WebPagerongtaPrint";

	/**
	 * Extras key for the address to show; initData reads it only when the extra fromClass equals
	 * SavedContentActivity.
	 */
	public static final String BUNDLE_KEY_WEB_URL = "webUrl";

	private RelativeLayout title;// 标题栏
	private LinearLayout back;// 返回按钮
	private TextView connstate;// 连接状态
	private EditText etWebUrl;// 网址
	private FrameLayout flContent;// 页面效果预览框
	private TextView tvEmpty;// 文本框显示空白
	private ProgressBar progressBar;// 加载的滚动条
	private Bundle mBundle;
	private ScrollWebView webView;// webview显示
	/**
	 * Address last loaded or started: loadUrl sets it from the text box, and onPageStarted
	 * overwrites it with the URL the web view actually starts, such as a page opened from a link;
	 * save stores this value in data10.
	 */
	private String mCurrentUrl;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Prefix that loadUrl adds when the typed text has no scheme separator.
	 */
	private static final String HTTPS = "https://";
	private DbManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DensityUtils.setOritation(this);
		setContentView(R.layout.activity_print_web_page);
		// init runs before mContext is assigned, so nothing reached from init may use mContext.
		init();
		mContext = this;
		ConnStateObservable.getInstance().addObserver(this);
		dbManager = DbManager.newInstance(mContext);

		initData();

		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Looks up the views, paints the status label once from RTApplication.conn_State, and
	 * configures the web view; later connection changes reach the label only through update.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		inflater = LayoutInflater.from(this);
		back = (LinearLayout) findViewById(R.id.backweb);
		back.setOnClickListener(new LinearOnClick());
		connstate = (TextView) findViewById(R.id.connstate);
		etWebUrl = (EditText) findViewById(R.id.et_print_web_page_web_url);
		flContent = (FrameLayout) findViewById(R.id.fl_print_web_page_content);
		tvEmpty = (TextView) findViewById(R.id.tv_print_web_page_empty);
		webView = (ScrollWebView) findViewById(R.id.wv_print_web_page_web_page);
		progressBar = (ProgressBar) findViewById(R.id.pb_print_web_page_progress_bar);
		// 连接成功,更改状态栏字体颜色
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			connstate.setText(R.string.connected);
			connstate.setTextColor(Color.BLUE);
		} else {
			connstate.setText(R.string.unconnected);
			connstate.setTextColor(Color.RED);
		}
		WebSettings settings = webView.getSettings();
		// Cached copies are used whenever present, even if stale, and the network is used only
		// otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 使用缓存
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Setting a client keeps link navigation inside this web view instead of handing it to
		// another app, and ties the progress bar and mCurrentUrl to each page start and finish.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mCurrentUrl = url;
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {


			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

		});
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Only an intent from SavedContentActivity, marked by the fromClass extra, fills the address
	 * box and loads the page at once; any other caller, or an intent with no extras, loads
	 * nothing.
	 */
	private void initData() {
		LogUtils.v("WebPagerongtaPrint", "initData");
		if ((mBundle = getIntent().getExtras()) != null) {
			String fromClass = mBundle.getString("fromClass");
			if ("SavedContentActivity".equals(fromClass)) {
				etWebUrl.setText(mBundle.getString(BUNDLE_KEY_WEB_URL));
				loadUrl();



			}
		}
	}

	/**
	 * Save and print act only while the preview frame is not GONE, and loadUrl is what makes it
	 * visible; print also needs a successful connection and otherwise shows a tip.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_print_web_page_preview:
			loadUrl();
			break;
		case R.id.save:
			if (flContent.getVisibility() != View.GONE) {
				save();
			}
			break;
		case R.id.print:
			if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
				ToastUtil.show(mContext, R.string.tip_connect);
			} else {
				if (flContent.getVisibility() != View.GONE) {
					popup();
				}
			}
			break;
		case R.id.cancelPrint:// 取消打印指令
			cancelPrint();
			break;
		}
	}
	
	private void cancelPrint(){
		// CANCEL goes through the driver of the current connection, for TSC labels only; every
		// other case is ignored without any message.
		if (RTApplication.getConnState() != Contants.UNCONNECTED) {
			BasePrintCmd labelPrint = PubFun.GetBaseLabelPrintCmd(RTApplication.getConnState());
			if (RTApplication.labelType.equals("TSC")) {
				labelPrint.WriteCmd("CANCEL\r\n");
				ToastUtil.show(this, "CANCEL Command had been sent...");
			}
		}
	}

	
	/**
	 * 弹出Popup,要打印的份数
	 */
	private void popup() {
		// The popup fills the window and is focusable (the last constructor argument), so the
		// copy-count field can take keyboard input.
		View view = inflater.inflate(R.layout.print_copies, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		final View parentView = getWindow().getDecorView();
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		final EditText copies = (EditText) view.findViewById(R.id.printcopies);
		// With preset text the cursor is placed before its last character; for example, text "10"
		// of length 2 gives selection 1, between the digits.
		if (copies.getText().length() > 0) {
			int index = copies.length();
			copies.setSelection(index - 1);
		} else {
			copies.setSelection(0);
		}
		TextView quxiao = (TextView) view.findViewById(R.id.print_copies_quxiao);
		TextView queding = (TextView) view.findViewById(R.id.print_copies_confirm);
		// 取消点击事件
		quxiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 确定点击事件
		queding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is stored as typed: hs_Print checks that it is a number, while the
				// label paths pass it straight into the printer command.
				RTApplication.labelCopies = copies.getText().toString();
				popupWindow.dismiss();
				// Exceptions thrown on the UI thread while capturing or dispatching are only
				// logged; the print paths do their sending on worker threads, whose errors this
				// catch does not see.
				try {
					print();
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});
	}

	private void loadUrl() {
		mCurrentUrl = etWebUrl.getText().toString().trim();
		if (!mCurrentUrl.contains("://")) {
			mCurrentUrl = HTTPS + mCurrentUrl;
			LogUtils.v("WebPagerongtaPrint", "currentUrl = " + mCurrentUrl);
			etWebUrl.setText(mCurrentUrl);
		}
		// The placeholder is hidden and the frame shown before loading; the save and print checks
		// in onClick depend on this visibility.
		tvEmpty.setVisibility(View.GONE);
		flContent.setVisibility(View.VISIBLE);
		webView.loadUrl(mCurrentUrl);
	}

	
	private void save() {
		// The drawing cache renders the preview frame at its on-screen size, so save keeps only
		// the visible part of the page, while print captures the web view's full picture.
		flContent.setDrawingCacheEnabled(true);
		Bitmap bitmap = flContent.getDrawingCache();

		File savedFile = SaveMediaFileUtil
				.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
		// Without a target file the method releases the cache bitmap and returns early, so the
		// finally block below never runs for this case.
		if (savedFile == null) {
			ToastUtil.show(mContext, "保存失败：无法创建文件目录");
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			flContent.setDrawingCacheEnabled(false);
			flContent.destroyDrawingCache();
			return;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savedFile);
			// format：The format of the compressed image，Compress -to-PNG is a lossless compressed format that ignores the quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			String savedUri = savedFile.getAbsolutePath();
			LogUtils.v("WebPagerongtaPrint", "savedUri = " + savedUri);

			ContentValues values = new ContentValues();
			// The mode column records the print mode at save time: hslablemode 0, the label path
			// in print, stores 2, and 16, the image path, stores 1; any other value leaves mode
			// unset.
			switch (RTApplication.hslablemode) {
			case 0:
				values.put("mode", 2);
				break;
			case 16:
				values.put("mode", 1);
				break;
			}
			values.put("type", 4);
			values.put("savedUri", savedUri);
			values.put("data10", mCurrentUrl);
			dbManager.insert("savedContent", values);

			ToastUtil.show(mContext, R.string.success_saved);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtil.show(mContext, R.string.fail_saved);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Recycling the bitmap and destroying the cache means each save draws a fresh cache of
			// the current page.
			bitmap.recycle();
			flContent.setDrawingCacheEnabled(false);
			flContent.destroyDrawingCache();
		}
	}

	/**
	 * 打印
	 */

	private void print() {
		// hslablemode 0 sends the page as a label through labelPrint; 16 sends it as an image
		// through hs_Print, with the driver picked by RTApplication.mode (17 Bluetooth, 18 USB, 19
		// Wifi, 20 Com); any other value prints nothing.
		switch (RTApplication.hslablemode) {
		case 0:
			Bitmap bm = captureWebView(webView);
			labelPrint(bm);
			break;
		case 16:
			Picture picture = webView.capturePicture();
			Bitmap bitmap = BitmapConvertUtil.createBitmapFromPicture(picture);
			switch (RTApplication.mode) {
			case 17:
				hs_Print(bitmap, HsBluetoothPrintDriver.getInstance());
				break;
			case 18:
				hs_Print(bitmap, HsUsbPrintDriver.getInstance());
				break;
			case 19:
				hs_Print(bitmap, HsWifiPrintDriver.getInstance());
				break;
			case 20:
				hs_Print(bitmap, HsComPrintDriver.getInstance());
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Draws the web view's whole content picture, not only the visible area, into a new ARGB_8888
	 * bitmap of the same size; memory grows as width × height × 4 bytes, so 1080 × 5000 takes
	 * about 21.6 MB.
	 */
	@SuppressLint("NewApi")
	private Bitmap captureWebView(WebView webView) {
		Picture snapShot = webView.capturePicture();
		Bitmap bitmap = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		snapShot.draw(canvas);
		return bitmap;
	}

	private void hs_Print(final Bitmap bitmap, final BasePrintCmd labelPrint) {
		try {
			// The copy count is checked here on the UI thread, so the error toast can be shown
			// before any worker thread starts.
			Integer.parseInt(RTApplication.labelCopies);
		} catch (NumberFormatException e) {
			ToastUtil.show(mContext, R.string.tip_input_correct_format_text);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The copy count is parsed again on every pass; a non-numeric or empty labelCopies
				// was refused above, before this thread started; zero or a negative value prints
				// nothing.
				for (int i = 0; i < Integer.parseInt(RTApplication.labelCopies); i++) {
					// Each copy is sent as a complete job: reset to defaults, alignment byte 1,
					// the image sent synchronously with the printer type, three line-feed and
					// carriage-return pairs, then an optional cut.
					labelPrint.Begin();
					// *******设置为默认设置
					labelPrint.SetDefaultSetting();
					// set position of bitmap:left,center,right
					labelPrint.SetAlignMode((byte) 1);
					// ******print bitmap
					labelPrint.printImageSync(bitmap, RTApplication.printertype);
					// ************进纸并切刀
					labelPrint.LF();
					labelPrint.CR();
					labelPrint.LF();
					labelPrint.CR();
					labelPrint.LF();
					labelPrint.CR();
					// 切刀纸
					switch (RTApplication.qiedaosetting) {
					case 1:
						labelPrint.FeedAndCutPaper((byte) 1);
						break;
					case 2:
						labelPrint.FeedAndCutPaper((byte) 0);
						break;
					}
				}
			}
		}).start();
	}

	// 发送TSC标签图片数据
	private void TSC_Print_ByTony(BasePrintCmd labelPrint, Bitmap mbitmap) {
		Bitmap bitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmapByTony(mbitmap, Integer
				.parseInt(RTApplication.labelWidth) * 8,
				Integer.parseInt(RTApplication.labelHeight) * 8);
		int width = (bitmap.getWidth() + 7) / 8;
		int height = bitmap.getHeight();
		int X = (Integer.parseInt(RTApplication.labelWidth) * 8 - width * 8) / 2;
		LogUtils.d("WebPagerongtaPrint", "width = " + width);
		LogUtils.d("WebPagerongtaPrint", "height = " + height);
		LogUtils.d("WebPagerongtaPrint", "X = " + X);
		byte[] bitdata = BitmapConvertUtil.convert2(bitmap);
		PubFun.Tsc_InitLabelPrint(labelPrint);
		labelPrint.Tsc_drawBitMap("0", "20", String.valueOf(width), String.valueOf(height), "0",
				bitdata);
		labelPrint.Tsc_SetPRINT("1", RTApplication.labelCopies);
		labelPrint.Tsc_endPro();
	}

	/**
	 * On its own thread, scales the image to fit within labelWidth × 8 by labelHeight × 8 − 40; a
	 * 60 by 40 label gives bounds of 480 by 280.
	 */
	private void TSC_Print(final BasePrintCmd labelPrint, final Bitmap bmp) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Bitmap bitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bmp, Integer
						.parseInt(RTApplication.labelWidth) * 8,
						Integer.parseInt(RTApplication.labelHeight) * 8 - 40);
				// width is counted in bytes of 8 pixels, rounded up: a 383-pixel bitmap gives (383
				// + 7) / 8 = 48. X centres that byte-aligned width on the label: (480 − 384) / 2 =
				// 48.
				int width = (bitmap.getWidth() + 7) / 8;
				int height = bitmap.getHeight();
				int X = (Integer.parseInt(RTApplication.labelWidth) * 8 - width * 8) / 2;
				LogUtils.d("WebPagerongtaPrint", "width = " + width);
				LogUtils.d("WebPagerongtaPrint", "height = " + height);
				LogUtils.d("WebPagerongtaPrint", "X = " + X);
				byte[] bitdata = BitmapConvertUtil.convert2(bitmap);
				PubFun.Tsc_InitLabelPrint(labelPrint);
				// The bitmap is drawn at X across and 20 down; a non-numeric labelWidth or
				// labelHeight throws inside this thread before anything is sent.
				labelPrint.Tsc_drawBitMap("" + X, "20", String.valueOf(width), String.valueOf(height),
						"0", bitdata);
				labelPrint.Tsc_SetPRINT("1", RTApplication.labelCopies);
				labelPrint.Tsc_endPro();
			}
		}).start();
	}

	// 发送Cpcl标签图片数据
	private void CPCL_Print(final BasePrintCmd labelPrint, final Bitmap bmp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The labelBmCompress preference picks the image command: "1" uses
				// CPCL_PrintCGImage, and any other value, including the default "0", uses
				// CPCL_PrintEGImage.
				String cpcl_image_formar = RTApplication.sp.getString("labelBmCompress", "0");
				Bitmap bitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bmp, Integer
						.parseInt(RTApplication.labelWidth) * 8,
						Integer.parseInt(RTApplication.labelHeight) * 8 - 40);
				int width = (bitmap.getWidth() + 7) / 8;
				int height = bitmap.getHeight();
				int X = (Integer.parseInt(RTApplication.labelWidth) * 8 - width * 8) / 2;
				LogUtils.d("WebPagerongtaPrint", "Width = " + RTApplication.labelWidth);
				LogUtils.d("WebPagerongtaPrint", "height = " + height);
				LogUtils.d("WebPagerongtaPrint", "X = " + X);
				byte[] bitdata = new BitmapUtil().GetCpclBitmapPrintCmd(bitmap);
				// The page height and width sent to the printer are the full label size × 8, while
				// the image was scaled to 40 less in height and is placed at 0,0.
				String maxHeightStr = String.valueOf(Integer.valueOf(RTApplication.labelHeight)
						.intValue() * 8);
				String pageWidthStr = String.valueOf(Integer.valueOf(RTApplication.labelWidth)
						.intValue() * 8);
				labelPrint.Cpcl_Begin(maxHeightStr, RTApplication.labelCopies);
				labelPrint.Cpcl_SetPageWeight(pageWidthStr);
				if (cpcl_image_formar.equals("1")) {
					labelPrint.CPCL_PrintCGImage(String.valueOf(width), String.valueOf(height),
							"0", "0", bitdata);
				} else {
					labelPrint.CPCL_PrintEGImage(String.valueOf(width), String.valueOf(height),
							"0", "0", bitdata);
				}
				labelPrint.Cpcl_endPro();
			}
		}).start();
	}

	// 发送ZPL标签图片数据
	private void ZPL_Print(final BasePrintCmd basePrintCmd, final Bitmap bitmap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null capture ends the thread before anything is sent.
				if (bitmap == null)
					return;
				Bitmap bmp = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bitmap, Integer
						.parseInt(RTApplication.labelWidth) * 8,
						Integer.parseInt(RTApplication.labelHeight) * 8 - 40);
				// The whole job is built as one string (^MN, the init text from PubFun, the image
				// from zpl_printImage_GF at 10,10, the copies, then the end) and is written in a
				// single call.
				StringBuffer DataOut = new StringBuffer();
				DataOut.append("^MN\n\r")
						.append(PubFun.Zpl_InitLabelPrint(basePrintCmd))
						.append(basePrintCmd.zpl_printImage_GF("10", "10", bmp))
						.append(basePrintCmd.zpl_printCopies(RTApplication.labelCopies))
						.append(basePrintCmd.zpl_end());
				basePrintCmd.WriteCmd(DataOut.toString());
			}
		}).start();
	}

	/**
	 * Picks the driver from the connection state: 17 Bluetooth, 18 USB, 19 Wifi; any other state,
	 * or a labelType other than TSC, CPCL or ZPL, prints nothing.
	 */
	private void labelPrint(final Bitmap bm) {
		switch (RTApplication.getConnState()) {
		case 17:
			if (RTApplication.labelType.equals("TSC")) {
				TSC_Print(HsBluetoothPrintDriver.getInstance(), bm);
			} else if (RTApplication.labelType.equals("CPCL")) {
				CPCL_Print(HsBluetoothPrintDriver.getInstance(), bm);
			} else if (RTApplication.labelType.equals("ZPL")) {
				ZPL_Print(HsBluetoothPrintDriver.getInstance(), bm);
			}
			break;
		case 18:
			if (RTApplication.labelType.equals("TSC")) {
				TSC_Print(HsUsbPrintDriver.getInstance(), bm);
			} else if (RTApplication.labelType.equals("CPCL")) {
				CPCL_Print(HsUsbPrintDriver.getInstance(), bm);
			} else if (RTApplication.labelType.equals("ZPL")) {
				ZPL_Print(HsUsbPrintDriver.getInstance(), bm);
			}
			break;
		case 19:
			// For Wifi the choice itself runs on an extra thread, and the chosen print method then
			// starts its own thread as well.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (RTApplication.labelType.equals("TSC")) {
						TSC_Print(HsWifiPrintDriver.getInstance(), bm);
					} else if (RTApplication.labelType.equals("CPCL")) {
						CPCL_Print(HsWifiPrintDriver.getInstance(), bm);
					} else if (RTApplication.labelType.equals("ZPL")) {
						ZPL_Print(HsWifiPrintDriver.getInstance(), bm);
					}
				}
			}).start();
			break;
		}
	}

	protected void onResume() {
		super.onResume();


	};

	// 返回按钮退出界面
	private class LinearOnClick implements View.OnClickListener {
		/**
		 * Back starts MainActivity without finishing this activity.
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.backweb) {
				Intent intent = new Intent(WebPagePrintActivity.this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the shared observable from calling update on an activity that
		// has been destroyed.
		ConnStateObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, final Object data) {
		// Observers may be notified from any thread, so the text view is updated on the UI thread;
		// data is the state number, so the label is read from RTApplication.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the text changes; the colour set in init stays as it was.
				connstate.setText(RTApplication.getConnStateString());
			}
		});

	}
}
