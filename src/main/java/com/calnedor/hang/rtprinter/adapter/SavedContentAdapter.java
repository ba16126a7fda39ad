/*
 * Shows saved photos as an expandable two-level list: each row of the group cursor carries a type,
 * and getChildrenCursor queries the savedContent table for rows matching the current mode and that
 * type. Group rows are coloured and labelled by using the type as an index into arrays loaded in
 * the constructor, and tapping their content area toggles expansion. Child rows load the image
 * file at savedUri, or show a not-found label instead. Their delete icon opens a confirm dialog,
 * then removes the row by _id through the same DbManager used for queries and notifies the
 * adapter.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.util.CursorUtil;
import com.calnedor.hang.rtprinter.util.CustomDialog;
import com.calnedor.hang.rtprinter.util.LogUtils;

import java.io.File;

/**
 * 已保存照片, 即收藏的列表适配器
 * 
 */
public class SavedContentAdapter extends CursorTreeAdapter {

	/**
	 * 日志TAG
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 布局填充器, 用于加载自定义布局文件
	 */
	private LayoutInflater mInflater;
	/**
	 * 数据库操作对象
	 */
	private DbManager dbManager;
	/**
	 * 标识不同类型图片背景色数组
	 */
	private int[] mColors;
	/**
	 * 照片类型名称数组
	 */
	private String[] mTypeNames;
	/**
	 * 当前模式
	 */
	private int mMode;

	/**
	 * 构造函数
	 * @param c 游标, 用于序列化生成列表项数据
	 * @param context 上下文
	 * @param mode 模式
	 * @param autoRequery 游标发生改变时, 是否自动更新
	 *
	 */
	public SavedContentAdapter(Cursor c, Context context, int mode, boolean autoRequery) {
		super(c, context, autoRequery);
		mContext = context;
		// One DbManager serves both the child queries and the deletes.
		dbManager = DbManager.newInstance(context);
		mInflater = LayoutInflater.from(context);
		// Both arrays are indexed by the group's type value in bindGroupView, so each needs an
		// entry for every stored type.
		mColors = mContext.getResources().getIntArray(R.array.indicator_color);
		mTypeNames = mContext.getResources().getStringArray(R.array.type_names);
		mMode = mode;
	}

	/**
	 * 获取二级列表的Cursor
	 */
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		LogUtils.v(TAG, "getChildrenCursor");
		String type = CursorUtil.getCursorString(groupCursor, "type");
		LogUtils.d(TAG, "type = " + type);
		// Arguments bind in order: mode fills the first placeholder and type the second, so mode 1
		// and group type "2" select rows with mode 1 and type 2.
		String[] selectionArgs = new String[]{
				String.valueOf(mMode),
				type
				};
		// The returned cursor becomes this group's child cursor, which CursorTreeAdapter then
		// manages.
		return dbManager.query(
				"savedContent", 
				null, 
				"mode = ? and type = ? ", 
				selectionArgs);
	}

	@Override
	public Cursor getChild(int groupPosition, int childPosition) {
		LogUtils.v(TAG, "getChild");
		return super.getChild(groupPosition, childPosition);
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		LogUtils.v(TAG, "newGroupView");
		// Inflated without a parent, so the root's layout_* attributes are not applied;
		// bindGroupView fills the view in afterwards.
		View view = mInflater.inflate(R.layout.saved_content_group_item, null);
		return view;
	}
	
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {
		LogUtils.v(TAG, "getGroupView");
		// The superclass reuses convertView or calls newGroupView, then bindGroupView, so the
		// listener below is attached to an already bound view.
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.ll_saved_content_group_item_content);
		// A new listener is set on every call and captures this call's groupPosition and
		// isExpanded, so a recycled view never toggles a stale group.
		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.d(TAG, "onClick");
				LogUtils.d(TAG, "isExpanded = " + isExpanded);
				LogUtils.d(TAG, "groupPosition = " + groupPosition);
				// parent is cast to ExpandableListView, so the adapter must be attached to one; an
				// expanded group collapses on click, a collapsed one expands.
				if (isExpanded) {
					((ExpandableListView) parent).collapseGroup(groupPosition);
				} else {
					((ExpandableListView) parent).expandGroup(groupPosition);
				}
			}
		});
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		LogUtils.v(TAG, "bindGroupView");
		// 组标识
		TextView indicator = (TextView) view.findViewById(R.id.tv_saved_content_group_item_indicator);
		// 组名称
		TextView typeName = (TextView) view.findViewById(R.id.tv_saved_content_group_item_type_name);
		// 收起/展开描述
		TextView expandTip = (TextView) view.findViewById(R.id.tv_saved_content_group_item_expand_tip);
		// 收起图标
		ImageView unexpanded = (ImageView) view.findViewById(R.id.iv_saved_content_group_item_unexpanded);
		// 展开图标
		ImageView expanded = (ImageView) view.findViewById(R.id.iv_saved_content_group_item_expanded);
		// 下分割线
		View line = view.findViewById(R.id.v_saved_content_group_item_line);
		// Expanded shows the expanded icon and collapse text and hides the bottom divider;
		// collapsed reverses each of these.
		if (isExpanded) {
			unexpanded.setVisibility(View.GONE);
			expanded.setVisibility(View.VISIBLE);
			expandTip.setText(R.string.callapse);
			line.setVisibility(View.GONE);
		} else {
			unexpanded.setVisibility(View.VISIBLE);
			expanded.setVisibility(View.GONE);
			expandTip.setText(R.string.look_over);
			line.setVisibility(View.VISIBLE);
		}
		// 标识类型
		int type = CursorUtil.getCursorInt(cursor, "type");
		// type is used directly as an index: type 2 takes the third colour and third name, and a
		// type past the array length throws ArrayIndexOutOfBoundsException.
		indicator.setBackgroundColor(mColors[type]);
		typeName.setText(mTypeNames[type]);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		LogUtils.v(TAG, "newChildView");
		View view = mInflater.inflate(R.layout.saved_content_child_item, null);
		return view;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		LogUtils.v(TAG, "bindChildView");
		// 图片
		final ImageView content = (ImageView) view.findViewById(R.id.iv_saved_content_child_item_content);
		// 提示图片未找到
		TextView notFound = (TextView) view.findViewById(R.id.tv_saved_content_child_item_image_not_found);
		// 删除
		ImageView delete = (ImageView) view.findViewById(R.id.iv_saved_content_child_item_delete);
		// 图片路径
		String image = CursorUtil.getCursorString(cursor, "savedUri");
		// Visibility is reset first because views are recycled; a row that last showed the
		// not-found label must show the image again.
		content.setVisibility(View.VISIBLE);
		notFound.setVisibility(View.GONE);
		// A null or empty path and a missing file both end in the not-found label.
		if (null==image||image.isEmpty()) {
			content.setVisibility(View.GONE);
			notFound.setVisibility(View.VISIBLE);
		} else {
			File file = new File(image);
			if (!file.exists()) {
				content.setVisibility(View.GONE);
				notFound.setVisibility(View.VISIBLE);
			} else {
				// The file is decoded at full size on every bind; if decoding fails, decodeFile
				// returns null and the image view shows nothing.
				Bitmap bitmap = BitmapFactory.decodeFile(image);
				content.setImageBitmap(bitmap);
			}
		}
		// The id is read now into a final local because the cursor moves on to other rows after
		// binding.
		final int id = CursorUtil.getCursorInt(cursor, "_id");
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteSavedContentDialog(id);
			}
		});
	}
	
	/**
	 * 显示是否删除收藏图片对话框
	 * 
	 * @param id 收藏图片记录ID
	 * 
	 */
	private void showDeleteSavedContentDialog(final int id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.confirmDelete);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm dismisses the dialog and then deletes; cancel only dismisses.
				dialog.dismiss();
				delete(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 删除收藏图片记录
	 * 
	 * @param id 记录ID
	 * 
	 */
	private void delete(int id) {
		String[] whereArgs = new String[]{String.valueOf(id)};
		dbManager.delete("savedContent", "_id = ?", whereArgs);
		// On a CursorTreeAdapter this releases the cached child cursors, so children are fetched
		// again through getChildrenCursor without the deleted row.
		notifyDataSetChanged();
	}

}
