/*
 * Lists saved print jobs from the savedContent table in an expandable list, one group per content
 * type, filtered by the current print mode. Tapping a saved item opens the matching print or
 * template screen. onCreate sets mMode from RTApplication.hslablemode and then builds the adapter
 * over the grouped cursor from getCursor, so dbManager and mMode must both be set before that. A
 * child click reads the item's type and mode columns and copies its dataN columns into Bundle
 * extras for the target activity. The activity also observes connection-state changes until
 * onDestroy unregisters it.
 */
package com.calnedor.hang.rtprinter.savedContent;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.BarcodePrintActivity;
import com.calnedor.hang.rtprinter.activity.HsTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.ImagePrintActivity;
import com.calnedor.hang.rtprinter.activity.LabelTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.WebPagePrintActivity;
import com.calnedor.hang.rtprinter.adapter.SavedContentAdapter;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.templet.HsTempletActivity1;
import com.calnedor.hang.rtprinter.templet.HsTempletActivity2;
import com.calnedor.hang.rtprinter.templet.LabelTempletActivity1;
import com.calnedor.hang.rtprinter.templet.LabelTempletActivity2;
import com.calnedor.hang.rtprinter.util.CursorUtil;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.EnhancedStatusBarUtils;

import java.util.Observable;
import java.util.Observer;

public class SavedContentActivity extends ExpandableListActivity implements
		Observer {
	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;

	private LinearLayout back;
	private TextView tvConnectState;

	private SavedContentAdapter mAdapter;
	private ExpandableListView elvContent;
	/**
	 * The mode filter for the query: 1 when hslablemode is 16 and 2 when it is 0. Any other value
	 * leaves the default 0, so only rows saved with mode 0 are listed.
	 */
	private int mMode;

	private DbManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DensityUtils.setOritation(SavedContentActivity.this);
		if (Build.VERSION.SDK_INT >= 23) {
			EnhancedStatusBarUtils.setImmersiveStatusBar(
					SavedContentActivity.this, false);
		}
		setContentView(R.layout.activity_saved_content);
		mContext = SavedContentActivity.this;
		// Registered before any view work. It is matched by deleteObserver in onDestroy so the
		// singleton does not keep this destroyed activity.
		ConnStateObservable.getInstance().addObserver(this);

		initView();
		setListener();
		// Must be created before getCursor runs at adapter construction below, since that query
		// goes through dbManager.
		dbManager = DbManager.newInstance(mContext);

		switch (RTApplication.hslablemode) {
		case 16:
			mMode = 1;
			break;
		case 0:
			mMode = 2;
			break;
		default:
			break;
		}
		mAdapter = new SavedContentAdapter(getCursor(), mContext, mMode, false);
		setListAdapter(mAdapter);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	private void initView() {

		back = (LinearLayout) findViewById(R.id.back);
		tvConnectState = (TextView) findViewById(R.id.connect_state);
		elvContent = getExpandableListView();
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Returning true marks the group click as handled, so tapping a header never triggers the
		// list's own expand or collapse handling.
		elvContent.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		elvContent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter's child is a Cursor already positioned on the tapped row, so the
				// CursorUtil reads below fetch that row's columns.
				Cursor cursor = (Cursor) parent.getExpandableListAdapter()
						.getChild(groupPosition, childPosition);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// fromClass tells the target screen it was opened from the saved list.
				bundle.putString("fromClass", SavedContentActivity.this.getClass().getSimpleName());
				// type picks the target screen: 0 text, 1 barcode, 2 template, 3 local image, 4
				// web page. The dataN columns mean different things per type, counting down from
				// data10.
				switch (CursorUtil.getCursorInt(cursor, "type")) {
				case 0:
					setTextIntent(cursor, intent, bundle);
					break;
				case 1:
					// 条码
					bundle.putString("barcodeType",
							CursorUtil.getCursorString(cursor, "data10"));
					bundle.putString("barcodeCodeForCreated",
							CursorUtil.getCursorString(cursor, "data9"));
					intent.setClass(mContext, BarcodePrintActivity.class);
					break;
				case 2:
					// 模板打印
					setTempletIntent(cursor, intent, bundle);
					break;
				case 3:
					// 本地图片
					String imageUriStr = CursorUtil.getCursorString(cursor,
							"data10");
					System.out.println("读取本地图片路径：" + imageUriStr);
					intent.setClass(mContext, ImagePrintActivity.class);
					// The image path is put straight on the intent as an extra. The bundle added
					// after the switch still carries fromClass alongside it.
					intent.putExtra("imageUri", imageUriStr);
					break;
				case 4:
					// 网页
					String urlStr = CursorUtil.getCursorString(cursor, "data10");
					bundle.putString("webUrl", urlStr);
					intent.setClass(mContext, WebPagePrintActivity.class);
					break;

				default:
					break;
				}
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				// Returning false leaves the click unconsumed after the new screen has already
				// been started.
				return false;
			}
		});
	}

	/**
	 * mode 1 sends character, align, underline and Chinese-character flags from data10 down to
	 * data7 to HsTextPrintActivity. mode 2 sends align, font index and label size to
	 * LabelTextPrintActivity. Both send the text from data6.
	 */
	private void setTextIntent(Cursor cursor, Intent intent, Bundle bundle) {
		switch (CursorUtil.getCursorInt(cursor, "mode")) {
		case 1:
			bundle.putString("flagCharacterMode",
					CursorUtil.getCursorString(cursor, "data10"));
			bundle.putString("flagAlignMode",
					CursorUtil.getCursorString(cursor, "data9"));
			bundle.putString("flagUnderLineMode",
					CursorUtil.getCursorString(cursor, "data8"));
			bundle.putString("flagChineseCharacterMode",
					CursorUtil.getCursorString(cursor, "data7"));
			bundle.putString("textContent",
					CursorUtil.getCursorString(cursor, "data6"));
			intent.setClass(mContext, HsTextPrintActivity.class);
			break;
		case 2:
			bundle.putString("flagAlignMode",
					CursorUtil.getCursorString(cursor, "data9"));
			bundle.putString("fontIndex",
					CursorUtil.getCursorString(cursor, "data5"));
			bundle.putString("labelSize",
					CursorUtil.getCursorString(cursor, "data4"));
			bundle.putString("textContent",
					CursorUtil.getCursorString(cursor, "data6"));
			intent.setClass(mContext, LabelTextPrintActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * mode chooses between the Hs and Label template screens, then data10 holds the template
	 * number. Template 1 carries a title from data9, and template 2 carries barcode content from
	 * data6. Both take content1 and content2 from data8 and data7.
	 */
	private void setTempletIntent(Cursor cursor, Intent intent, Bundle bundle) {
		switch (CursorUtil.getCursorInt(cursor, "mode")) {
		case 1:
			switch (CursorUtil.getCursorInt(cursor, "data10")) {
			case 1:
				bundle.putString("title",
						CursorUtil.getCursorString(cursor, "data9"));
				bundle.putString("content1",
						CursorUtil.getCursorString(cursor, "data8"));
				bundle.putString("content2",
						CursorUtil.getCursorString(cursor, "data7"));
				intent.setClass(mContext, HsTempletActivity1.class);
				break;
			case 2:
				bundle.putString("content1",
						CursorUtil.getCursorString(cursor, "data8"));
				bundle.putString("content2",
						CursorUtil.getCursorString(cursor, "data7"));
				bundle.putString("barcodeCodeForCreated",
						CursorUtil.getCursorString(cursor, "data6"));
				intent.setClass(mContext, HsTempletActivity2.class);
				break;

			default:
				break;
			}
			break;
		case 2:
			switch (CursorUtil.getCursorInt(cursor, "data10")) {
			case 1:
				bundle.putString("title",
						CursorUtil.getCursorString(cursor, "data9"));
				bundle.putString("content1",
						CursorUtil.getCursorString(cursor, "data8"));
				bundle.putString("content2",
						CursorUtil.getCursorString(cursor, "data7"));
				intent.setClass(mContext, LabelTempletActivity1.class);
				break;
			case 2:
				bundle.putString("content1",
						CursorUtil.getCursorString(cursor, "data8"));
				bundle.putString("content2",
						CursorUtil.getCursorString(cursor, "data7"));
				bundle.putString("barcodeCodeForCreated",
						CursorUtil.getCursorString(cursor, "data6"));
				intent.setClass(mContext, LabelTempletActivity2.class);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Grouping and ordering by type gives one row per content type in ascending order, which forms
	 * the group headers. The filter is bound as a ? argument from mMode, so mMode must be set
	 * before this runs.
	 */
	private Cursor getCursor() {
		String[] columns = { "_id", "mode", "type" };
		String selection = "mode = ?";
		String[] selectionArgs = {
				String.valueOf(mMode),
		};
		String groupBy = "type";
		String orderBy = "type";
		return dbManager.query("savedContent", columns, selection,
				selectionArgs, groupBy, null, orderBy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list whenever the activity returns to the foreground, e.g. after coming
		// back from a print screen.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnStateObservable.getInstance().deleteObserver(this);
		// Closes the group cursor from getCursor() and the children's cursors.
		mAdapter.changeCursor(null);
	}

	/**
	 * Notifications may arrive off the main thread, so the text view is updated through
	 * runOnUiThread; data is the state number, so the label is read from RTApplication.
	 */
	@Override
	public void update(Observable observable, final Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvConnectState.setText(RTApplication.getConnStateString());
			}
		});
	}

}
