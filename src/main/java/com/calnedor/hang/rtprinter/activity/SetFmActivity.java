/*
 * Edits the printer beeper settings (mode, beep count and beep duration) and can make the
 * connected printer beep as a test. init loads the three values from the "setting" preferences
 * into RTApplication fields and shows them. The popups change only the labels, until save converts
 * the labels back and stores them. The test button reads the RTApplication fields, so it plays the
 * last loaded or saved values, not unsaved label picks, and sends Beep through the driver for the
 * current connection mode. update, registered in onCreate and removed in onDestroy, keeps the
 * connection label current.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;

import java.util.Observable;
import java.util.Observer;

public class SetFmActivity extends BaseAct implements Observer {

	private LinearLayout back;// 返回
	private TextView connect_state;// 连接状态
	private SharedPreferences sp;
	private Context mContext;

	/**
	 * Rows that open the mode, count and duration popups.
	 */
	private RelativeLayout set_fm_bibi_count, set_fm_bibi_time, set_fm_fmms;
	/**
	 * Labels the popups write into; until save runs they are the only place unsaved picks live.
	 */
	private TextView set_fm_tv_fmms, set_fm_tv_bibi_count,set_fm_tv_bibi_time;

	private LinearLayout line_fmsave;
	private LinearLayout set_fm_fmcs;

	/**
	 * Preference keys in the "setting" file. beeper holds "-1", "0" or "1", and the other two hold
	 * the label text as shown.
	 */
	private String ST_BEEPER_SETTING = "beeper";
	private String ST_BETWICES_SETTING = "betwices";
	private String ST_BETIME_SETTING = "betime";

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_fm);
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
		back = (LinearLayout) findViewById(R.id.set_fm_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Defaults when nothing is stored: beeper "0" (shown as noneBeep), count "1", duration
		// "3".
		RTApplication.beeper = sp.getString(ST_BEEPER_SETTING, "0");
		RTApplication.betwices = sp.getString(ST_BETWICES_SETTING, "1");
		RTApplication.betime = sp.getString(ST_BETIME_SETTING, "3");

		set_fm_fmms = (RelativeLayout) findViewById(R.id.set_fm_fmms);
		set_fm_bibi_count = (RelativeLayout) findViewById(R.id.set_fm_bibi_count);
		set_fm_bibi_time = (RelativeLayout) findViewById(R.id.set_fm_bibi_time);
		set_fm_tv_fmms = (TextView) findViewById(R.id.set_fm_tv_fmms);


		// Maps the stored code to a label string. Any other stored value leaves the label as the
		// layout set it, and save then keeps that old code because no string matches.
		if (RTApplication.beeper.equals("-1")){
			set_fm_tv_fmms.setText(R.string.frontBeep);
		}else if(RTApplication.beeper.equals("0")){
			set_fm_tv_fmms.setText(R.string.noneBeep);
		}else if(RTApplication.beeper.equals("1")){
			set_fm_tv_fmms.setText(R.string.afterBeep);
		}


		set_fm_tv_bibi_count = (TextView) findViewById(R.id.set_fm_tv_bibi_count);
		set_fm_tv_bibi_time = (TextView) findViewById(R.id.set_fm_tv_bibi_time);
		// Count and duration are shown exactly as stored, and beeperTest later parses this same
		// text with Integer.parseInt.
		set_fm_tv_bibi_count.setText(RTApplication.betwices);
		set_fm_tv_bibi_time.setText(RTApplication.betime);

		set_fm_fmms.setOnClickListener(new RelativeLayoutOnClick());
		set_fm_bibi_count.setOnClickListener(new RelativeLayoutOnClick());
		set_fm_bibi_time.setOnClickListener(new RelativeLayoutOnClick());

		line_fmsave = (LinearLayout) findViewById(R.id.line_fmsave);
		line_fmsave.setOnClickListener(new LinearLayoutOnClick());

		set_fm_fmcs = (LinearLayout) findViewById(R.id.activity_set_fm_fmcs);
		set_fm_fmcs.setOnClickListener(new LinearLayoutOnClick());

		// 连接状态
		connect_state = (TextView) findViewById(R.id.connect_state);
		if (RTApplication.conn_State == 0x22) {
			connect_state.setText(R.string.connected);
			connect_state.setTextColor(Color.BLUE);
		} else {
			connect_state.setText(R.string.unconnected);
			connect_state.setTextColor(Color.RED);
		}

	}

	public class LinearLayoutOnClick implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The test is blocked only when conn_State equals UNCONNECTED. Other values go to
			// beeperTest, which does nothing for modes outside 17 to 20.
			if (v.getId() == R.id.activity_set_fm_fmcs) {
				if (RTApplication.conn_State == Contants.UNCONNECTED) {
					ToastUtil.show(mContext, R.string.tip_connect);
				} else {
					beeperTest();
				}
			} else if (v.getId() == R.id.line_fmsave) {
				try {
					// save() runs on the UI thread. A caught failure shows only the failure toast.
					save();
				} catch (Exception e) {
					ToastUtil.show(mContext, R.string.fail_saved);
					return;
				}
				ToastUtil.show(mContext, R.string.success_saved);
			}
		}
	}
	/**
	 * Sends Begin, SetDefaultSetting and Beep, in that order, to the driver singleton chosen by
	 * RTApplication.mode. Count and duration are parsed from text and cast to byte: "3" becomes 3,
	 * while 200 would wrap to -56. Only mode 19 runs on a new thread; the other cases run on the
	 * calling UI thread.
	 */
	private void beeperTest(){
		// Copied into finals so the mode 19 thread can capture them. They come from RTApplication,
		// set by init or the last save.
		final String twices=RTApplication.betwices;
		final String time=RTApplication.betime;
		switch (RTApplication.mode) {
			case 17:
				HsBluetoothPrintDriver hsBluetoothPrintDriver =HsBluetoothPrintDriver.getInstance();
				hsBluetoothPrintDriver.Begin();
				hsBluetoothPrintDriver.SetDefaultSetting();
				hsBluetoothPrintDriver
						.Beep((byte) Integer.parseInt(twices), (byte) Integer.parseInt(time));
				break;
			case 18:
				HsUsbPrintDriver hsUsbPrintDriver =HsUsbPrintDriver.getInstance();
				hsUsbPrintDriver.Begin();
				hsUsbPrintDriver.SetDefaultSetting();
				hsUsbPrintDriver
						.Beep((byte) Integer.parseInt(twices), (byte) Integer.parseInt(time));
				break;
			case 19:
				new Thread(new Runnable() {
					@Override
					public void run() {
						HsWifiPrintDriver hsWifiPrintDriver =HsWifiPrintDriver.getInstance();
						hsWifiPrintDriver.Begin();
						hsWifiPrintDriver.SetDefaultSetting();
						System.out.println("twices:"+(byte) Integer.parseInt(twices)+"time:"+(byte) Integer.parseInt(time));

						hsWifiPrintDriver
								.Beep((byte) Integer.parseInt(twices), (byte) Integer.parseInt(time));
					}
				}).start();
				break;
			case 20:
				HsComPrintDriver hsComPrintDriver =HsComPrintDriver.getInstance();
				hsComPrintDriver.Begin();
				hsComPrintDriver.SetDefaultSetting();
				System.out.println("twices:"+(byte) Integer.parseInt(twices)+"time:"+(byte) Integer.parseInt(time));

				hsComPrintDriver
						.Beep((byte) Integer.parseInt(twices), (byte) Integer.parseInt(time));
				break;
		}
	}

	// 显示弹出列表
	private void popup(final String title, final String[] data,
					   final TextView onclikedTextView) {
		// 加载弹出框的布局
		View view = inflater.inflate(R.layout.popup_layout, null);
		// Same full-screen focusable list popup. A pick copies the chosen string into
		// onclikedTextView and closes the popup; cancel only closes it. Nothing is stored until
		// save.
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

		// The screen's decor view anchors showAtLocation.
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
				onclikedTextView.setText(data[position]);
				pop.dismiss();
			}
		});

	}

	public class RelativeLayoutOnClick implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each row reloads its own string array from resources and targets its own label, so
			// the three popups share no state.
			if (v.getId() == R.id.set_fm_fmms) {
				final String[] fm_fmms = getResources().getStringArray(
						R.array.fm_setting_fmms);
				popup(getResources().getString(R.string.selectBuzzingMode),
						fm_fmms, set_fm_tv_fmms);

			} else if (v.getId() == R.id.set_fm_bibi_count) {
				final String[] fm_bibi_count = getResources().getStringArray(
						R.array.fm_setting_bibi_count);
				popup(getResources().getString(R.string.BeepGenera),
						fm_bibi_count, set_fm_tv_bibi_count);

			}else if(v.getId() == R.id.set_fm_bibi_time){
				final String[] fm_bibi_time = getResources().getStringArray(
						R.array.fm_setting_bibi_time);
				popup(getResources().getString(R.string.BeepDuration),
						fm_bibi_time, set_fm_tv_bibi_time);
			}

		}

	}
	/**
	 * Reads the three labels back. The mode text is compared with the three beep strings from the
	 * current resources, while count and duration are taken verbatim. All three keys go into one
	 * editor and are written with a single apply(), which updates memory at once and writes to
	 * disk in the background.
	 */
	public void save() {
		if (set_fm_tv_fmms.getText().toString()
				.equals(getResources().getString(R.string.frontBeep))) {
			RTApplication.beeper = "-1";
		} else if (set_fm_tv_fmms.getText().toString()
				.equals(getResources().getString(R.string.noneBeep))) {
			RTApplication.beeper = "0";
		} else if (set_fm_tv_fmms.getText().toString()
				.equals(getResources().getString(R.string.afterBeep))) {
			RTApplication.beeper = "1";
		}
		// These strings are what beeperTest parses later, so the popup arrays must offer integer
		// text.
		RTApplication.betwices = set_fm_tv_bibi_count.getText().toString();
		RTApplication.betime = set_fm_tv_bibi_time.getText().toString();

		sp.edit()
				.putString(ST_BEEPER_SETTING, RTApplication.beeper)
				.putString(ST_BETWICES_SETTING, RTApplication.betwices)
				.putString(ST_BETIME_SETTING, RTApplication.betime)
				.apply();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnStateObservable.getInstance().deleteObserver(this);
		ConnResultObservable.getInstance().deleteObserver(this);
	}

	/**
	 * Runs on the notifying thread and reacts only to ConnStateObservable. Notifications from
	 * ConnResultObservable reach this method but change nothing.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o == ConnStateObservable.getInstance()) {
			if (arg.equals(Contants.FLAG_SUCCESS_CONNECT)) {
				connect_state.setText(R.string.connected);
				connect_state.setTextColor(Color.BLUE);
			} else if (arg.equals(Contants.UNCONNECTED)
					|| arg.equals(Contants.FLAG_FAIL_CONNECT)) {
				connect_state.setText(R.string.unconnected);
				connect_state.setTextColor(Color.RED);
			}
		}

	}

}
