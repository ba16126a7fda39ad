/*
 * Lets the user choose between GBK and UTF-8 text encoding. The choice is stored as an int under
 * "TextEncoding" in the "setting" preferences, 0 for GBK and 1 for UTF-8. init reads the stored
 * code into RTApplication.textEncodingSetting and shows its name. The popup changes only the
 * displayed text; save maps that text back to a code and persists it. A connection label follows
 * two observable singletons and is updated on the UI thread.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;

import java.util.Observable;
import java.util.Observer;

public class SetEncodingActivity extends BaseAct implements Observer{
	private LinearLayout back;
	private RelativeLayout set_encoding_Format;


	private SharedPreferences sp;
	private LayoutInflater inflater;
	private TextView tv_encodingFormat;


	private LinearLayout line_save;
	private android.content.Context mContext;
	private TextView connect_state;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DensityUtils.setOritation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_encoding);
		// These registrations keep a reference to this activity in both singletons until onDestroy
		// removes it, so they must stay paired with the removals there.
		ConnStateObservable.getInstance().addObserver(this);
		ConnResultObservable.getInstance().addObserver(this);
		mContext = SetEncodingActivity.this;
		init();
		ExitApplication.getInstance().addActivity(this);
	}
	/**
	 * The same key is used for the read in init and the write in save, so both must keep it.
	 */
	private String ST_TextEncoding_SETTING ="TextEncoding";
	private void init(){
		sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		inflater = LayoutInflater.from(this);
		back = (LinearLayout) findViewById(R.id.set_enCoding_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The stored code goes into RTApplication when the screen opens, before any save, and is 0
		// when nothing was stored.
		RTApplication.textEncodingSetting =sp.getInt(ST_TextEncoding_SETTING,0);
		line_save = (LinearLayout) findViewById(R.id.line_save);
		line_save.setOnClickListener(new LinearLayoutOnClick());
		set_encoding_Format = (RelativeLayout) findViewById(R.id.set_encoding_Format);
		set_encoding_Format.setOnClickListener(new RelativeLayoutOnClick());

		tv_encodingFormat = (TextView) findViewById(R.id.set_qd_tv_encodingFormat);

		// Only codes 0 and 1 set the text; any other stored code leaves the text the layout gives
		// the view.
		if(RTApplication.textEncodingSetting==0){
			tv_encodingFormat.setText(getString(R.string.GBK));
		}else if(RTApplication.textEncodingSetting==1){
			tv_encodingFormat.setText(getString(R.string.UTF8));
		}
		connect_state = (TextView) findViewById(R.id.connect_state);
		if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
			connect_state.setText(R.string.connected);
			connect_state.setTextColor(Color.BLUE);
		}else{
			connect_state.setText(R.string.unconnected);
			connect_state.setTextColor(Color.RED);
		}
	}


	/**
	 * 弹窗对话框
	 * @param title 标题
	 * @param data 数据集
	 * @param tv 选择的TextView
	 */
	private void popup(String title, final String[] data,
					   final TextView tv) {
		final	View contentLayout02 = inflater.inflate(R.layout.popup_layout,null);
		((TextView)contentLayout02.findViewById(R.id.popup_layout_title)).setText(title);
		ListView mListView = (ListView) contentLayout02.findViewById(R.id.popup_layout_listview);
		// 定义数据的适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
		// Rows follow array order, so the clicked position indexes data directly.
		for(String s : data){
			adapter.add(s);
		}
		mListView.setAdapter(adapter);
		final PopupWindow popupWindow02 = new PopupWindow(contentLayout02, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		View contentLayout01 = getWindow().getDecorView();
		popupWindow02.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow02.showAtLocation(contentLayout01, Gravity.CENTER, 0, 0);

		// 获得取消按钮。取消!
		TextView tvQuxiao = (TextView) contentLayout02.findViewById(R.id.popup_layout_quxiao);
		// 点击取消，关闭
		tvQuxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow02.dismiss();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The choice is only displayed here; textEncodingSetting keeps its old code until
				// save converts the text.
				tv.setText(data[position]);
				popupWindow02.dismiss();
			}
		});
	}

	/**
	 * 监听
	 */
	public class RelativeLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.set_encoding_Format) {
				String[] items = getResources().getStringArray(R.array.encoding_setting_Format);
				popup(getResources().getString(R.string.ChoiceEncodingFormat), items, tv_encodingFormat);
			}
		}
	}

	/**
	 * 保存信息
	 */
	private void save(){
		// The code is decided by text equality with the UTF-8 string resource, so the encoding
		// array entry must match that string exactly. Any other text, GBK included, gives 0.
		if(tv_encodingFormat.getText().toString().equals(getString(R.string.UTF8))){
			RTApplication.textEncodingSetting = 1;
		}else {
			RTApplication.textEncodingSetting = 0;
		}
		// apply() updates the preferences in memory and writes them to disk in the background, so
		// a write failure does not reach the catch in the caller.
		sp.edit().putInt(ST_TextEncoding_SETTING, RTApplication.textEncodingSetting).apply();
	}

	public class LinearLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.line_save) {
				// A failed save shows only the failure toast.
				try {
					save();
				} catch (Exception e) {
					ToastUtil.show(mContext, R.string.fail_saved);
					return;
				}
				ToastUtil.show(mContext, R.string.success_saved);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing both registrations releases the singletons' references to this activity.
		ConnStateObservable.getInstance().deleteObserver(this);
		ConnResultObservable.getInstance().deleteObserver(this);
	}
	private final String TAG = getClass().getSimpleName();
	@Override
	public void update(Observable observable, final Object data) {
		// The work is posted to the UI thread, so a notification from any thread can safely touch
		// the label. data must be non-null, or equals throws inside the posted task.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {//已连接
					connect_state.setText(R.string.connected);
					connect_state.setTextColor(Color.BLUE);
				}  else if (data.equals(Contants.UNCONNECTED)
						|| data.equals(Contants.FLAG_FAIL_CONNECT)) {
					connect_state.setText(R.string.unconnected);
					connect_state.setTextColor(Color.RED);
				}
			}
		});
	}
}
