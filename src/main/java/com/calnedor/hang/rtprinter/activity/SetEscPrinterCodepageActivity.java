/*
 * Lets the user pick a printer codepage from a popup list and sends the matching codepage command
 * to the connected printer. onCreate registers the screen with two connection observables and
 * calls init, which wires the views; update keeps the connection label current until onDestroy
 * unregisters. Picking a list row stores its code number in curSelCodepageNum. The save button
 * then runs sendCmdToPrinter on a worker thread, which picks the command variant from the
 * connection mode and the printer-type radio group. The user sees results only as toasts posted
 * back to the UI thread.
 */
package com.calnedor.hang.rtprinter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.PrinterCodepageBean;
import com.melritor.driver.PrinterCopepageUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SetEscPrinterCodepageActivity extends BaseAct implements
		Observer {


	private LinearLayout back;// 返回
	private TextView connect_state;// 连接状态
	private SharedPreferences sp;
	private Context mContext;
	private RadioGroup rg_printer_type;

	/**
	 * Key under which the codepage setting is read from the "setting" preferences file; this
	 * screen only reads it and never writes it.
	 */
	private String ST_PrinterEncoding_SETTING = "PrinterEncoding";

	private LayoutInflater inflater;
	private LinearLayout line_save;
	private RelativeLayout set_encoding_Format;

	private TextView tv_encodingFormat;
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Code number of the last row picked in the codepage popup, sent as one byte. Its start value
	 * 255 casts to (byte) -1, so saving before any pick sends 0xFF through the non-Chinese branch;
	 * only a negative code from a picked row reaches the Chinese codepage branch.
	 */
	private int curSelCodepageNum=255;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer_character_encode);
		// Both registrations are undone in onDestroy, and update handles notifications from either
		// observable the same way.
		ConnStateObservable.getInstance().addObserver(this);
		ConnResultObservable.getInstance().addObserver(this);
		mContext = this;
		init();
		ExitApplication.getInstance().addActivity(this);
	}


	/**
	 * 初始化布局及监听事件
	 */
	private void init() {
		sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);

		inflater = LayoutInflater.from(this);
		// 返回按钮
		back = (LinearLayout) findViewById(R.id.set_enCoding_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Loads the stored codepage setting into the shared RTApplication field, with 0 when
		// nothing was saved; the label below is not derived from it and starts with the tip text.
		RTApplication.printerEncodingSetting = sp.getInt(ST_PrinterEncoding_SETTING, 0);
		line_save = (LinearLayout) findViewById(R.id.line_save);
		line_save.setOnClickListener(new LinearLayoutOnClick());
		set_encoding_Format = (RelativeLayout) findViewById(R.id.set_encoding_Format);
		set_encoding_Format.setOnClickListener(new RelativeLayoutOnClick());
		tv_encodingFormat = (TextView) findViewById(R.id.set_qd_tv_encodingFormat);
		tv_encodingFormat.setText(R.string.set_printer_codepage_tip_a);
		rg_printer_type = (RadioGroup) findViewById(R.id.rg_printer_type);
		connect_state = (TextView) findViewById(R.id.connect_state);
		// The label reflects conn_State only at creation: 0x22 (34) shows connected and any other
		// value shows unconnected; later changes arrive through update.
		if (RTApplication.conn_State == 0x22) {
			connect_state.setText(R.string.connected);
			connect_state.setTextColor(Color.BLUE);
		} else {
			connect_state.setText(R.string.unconnected);
			connect_state.setTextColor(Color.RED);
		}
	}

	// 显示弹出列表
	private void popup(final String title, final String[] data,
					   final TextView onclikedTextView) {
		// 加载弹出框的布局
		View view = inflater.inflate(R.layout.popup_layout, null);
		// Builds a full-screen focusable popup listing data. Picking a row copies that string into
		// onclikedTextView and closes the popup, while the cancel view only closes it. The adapter
		// is filled item by item, so an empty array gives an empty list.
		TextView tv_title = (TextView) view
				.findViewById(R.id.popup_layout_title);
		tv_title.setText(title);
		ListView lv = (ListView) view.findViewById(R.id.popup_layout_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
		for (String item : data) {
			adapter.add(item);
		}
		lv.setAdapter(adapter);

		// 创建弹出窗口
		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// The screen's decor view supplies the window token for showAtLocation, and the popup
		// fills the screen because of its MATCH_PARENT size.
		View father = getWindow().getDecorView();// 获取父View,让弹出框显示在它里面,弹出框充满整个父View
		// 设置动画
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		pop.showAtLocation(father, Gravity.CENTER, 0, 0);

		// 取消按钮
		TextView quxiao = (TextView) view
				.findViewById(R.id.popup_layout_quxiao);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes data directly because the adapter holds the same items in the
				// same order.
				onclikedTextView.setText(data[position]);
				pop.dismiss();
			}
		});

	}
	// 显示弹出列表
	private void popup(final String title, final ArrayList<PrinterCodepageBean> data,
					   final TextView onclikedTextView) {
		// 加载弹出框的布局
		View view = inflater.inflate(R.layout.popup_layout, null);
		// Same popup for codepage beans. ArrayAdapter renders each row from the bean's toString(),
		// and a pick also records the bean's code number for sendCmdToPrinter. Cancelling keeps
		// the previous curSelCodepageNum.
		TextView tv_title = (TextView) view
				.findViewById(R.id.popup_layout_title);
		tv_title.setText(title);
		ListView lv = (ListView) view.findViewById(R.id.popup_layout_listview);
		ArrayAdapter<PrinterCodepageBean> myArrayAdapter = new ArrayAdapter<PrinterCodepageBean>(this,R.layout.popuplist_item_simple,
				R.id.pupoplist_item_tv,data);
		lv.setAdapter(myArrayAdapter);

		// 创建弹出窗口
		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		View father = getWindow().getDecorView();// 获取父View,让弹出框显示在它里面,弹出框充满整个父View
		// 设置动画
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		pop.showAtLocation(father, Gravity.CENTER, 0, 0);

		// 取消按钮
		TextView quxiao = (TextView) view
				.findViewById(R.id.popup_layout_quxiao);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//将选中的Item显示到控件上
				onclikedTextView.setText(data.get(position).toString());
				// Only this line changes curSelCodepageNum, so save sends the last pick made while
				// this activity lives, or 255 if none.
				curSelCodepageNum=data.get(position).getCodeNum();
				pop.dismiss();
			}
		});

	}

	public class RelativeLayoutOnClick implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each opening fetches the list again through getAllEncodes.
			if (v.getId() == R.id.set_encoding_Format) {
				//将此次的弹窗列表显示为可供打印机使用的码页列表

				popup(getResources().getString(
						R.string.ChoiceEncodingFormat), getAllEncodes(), tv_encodingFormat);
			}

		}

	}


	public class LinearLayoutOnClick implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.line_save) {
				// The send runs off the UI thread. Any exception from sendCmdToPrinter becomes the
				// failure toast, which is posted back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							sendCmdToPrinter();
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(mContext,
											R.string.fail_saved);
								}
							});
						}
					}
				}).start();

			}

		}

	}
	/**
	 * Runs on the worker thread started by the save button and reads curSelCodepageNum and the
	 * radio group from there. getConnState() is called up to three times: for the check, to pick
	 * the driver, and for the serial test.
	 */
	private void sendCmdToPrinter(){
		// getConnState() gives 16 (unconnected) for every state but 34, so only the connect prompt
		// is shown then; a connected link gives its mode and the commands are sent.
		if (RTApplication.getConnState()!=Contants.UNCONNECTED) {

			// 获取支持的驱动
			BasePrintCmd basePrintCmd= PubFun.GetHsBasePrintCmd(RTApplication.getConnState());
			// 串口连接时使用串口专用的码页设置
			if (RTApplication.getConnState() == 20) {
				// In mode 20 the radio group and the sign of the code are ignored; the default
				// 255, for example, goes out as (byte) -1.
				basePrintCmd.setHsCodepageForCom((byte) curSelCodepageNum);
			}
			else {
				// A negative code from the picked row selects the Chinese codepage and mode
				// instead of sending a number.
				if(curSelCodepageNum<0){
					basePrintCmd.SelChineseCodepage();
					basePrintCmd.SetChineseMode();
				}else{
					// With a non-negative code the radio group picks the variant: rb_portable or
					// rb_4xx_04. Any other checked id, including -1 when none is checked, falls to
					// the desktop POS command.
					if(rg_printer_type.getCheckedRadioButtonId()== R.id.rb_portable) {
						basePrintCmd.setHsCodepage((byte) curSelCodepageNum);
					}else if(rg_printer_type.getCheckedRadioButtonId()== R.id.rb_4xx_04){
						basePrintCmd.setHsCodepageFor4xx_04((byte) curSelCodepageNum);
					}
					else{
						basePrintCmd.setHsCodepageForDeskTopPos((byte) curSelCodepageNum);
					}
				}
			}

			// Success is reported whenever the driver calls return without throwing; no reply from
			// the printer is read here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(mContext,R.string.success_saved);
				}
			});
		}
		// 如果连接状态为未连接
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(mContext,R.string.pleconnectprinter);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnStateObservable.getInstance().deleteObserver(this);
		ConnResultObservable.getInstance().deleteObserver(this);

	}

	/**
	 * Posts to the UI thread so the label is touched there whichever thread notifies. A value
	 * other than the three flags leaves the label as it is.
	 */
	@Override
	public void update(Observable o, final Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
					connect_state.setText(R.string.connected);
					connect_state.setTextColor(Color.BLUE);
				} else if (data.equals(Contants.UNCONNECTED)
						|| data.equals(Contants.FLAG_FAIL_CONNECT)) {
					connect_state.setText(R.string.unconnected);
					connect_state.setTextColor(Color.RED);
				}
			}
		});
	}

	/**
	 * Returns the list held by the PrinterCopepageUtils singleton; the popup adapter is built on
	 * it.
	 */
	private ArrayList<PrinterCodepageBean> getAllEncodes(){
		return PrinterCopepageUtils.getInstance().getPrinterCodepageArray();
	}

}
