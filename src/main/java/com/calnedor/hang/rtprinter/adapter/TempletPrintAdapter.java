/*
 * Fills a list with template photos from a caller-supplied list of TempletBean, using that list
 * directly for the count and items, and positions as ids. getView inflates a row only when no
 * recycled view is given and caches its three child views in a private holder stored as the view's
 * tag. It then loads the bean's resource image through ImageLoader and sets the type and
 * suggested-size texts.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.bean.TempletBean;
import com.calnedor.hang.rtprinter.util.ImageLoader;

import java.util.List;

/**
 * 模板照片, 即默认照片的列表适配器
 * 
 */
public class TempletPrintAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 填充器, 用于加载自定义布局文件
	 */
	private LayoutInflater mInflater;
	/**
	 * 照片列表
	 */
	private List<TempletBean> mList;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param list 照片列表
	 *
	 */
	public TempletPrintAdapter(Context context, List<TempletBean> list) {
		mContext = context;
		// The list is stored by reference, so later changes by the caller appear after the adapter
		// is notified.
		mList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means nothing to recycle; otherwise its tag holds the holder built
		// when it was first inflated.
		if (null==convertView) {
			convertView = mInflater.inflate(R.layout.templet_print_item, null);
			holder = new ViewHolder();
			holder.ivContent = (ImageView) convertView.findViewById(R.id.iv_templet_print_item_content);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_templet_print_item_type);
			holder.tvSuggestSize = (TextView) convertView.findViewById(R.id.tv_templet_print_item_suggest_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TempletBean bean = mList.get(position);
		// The image is loaded again on every call, including for recycled rows; the holder only
		// saves the view lookups.
		Bitmap bitmap = ImageLoader.load(mContext, bean.getResId());
		holder.ivContent.setImageBitmap(bitmap);
		holder.tvType.setText(bean.getType());
		// The size label string is joined straight to the suggested size, with no separator added.
		holder.tvSuggestSize.setText(mContext.getString(R.string.size) + bean.getSuggestSize());
		return convertView;
	}
	
	/**
	 * 
	 * 列表项视图持有者，用于优化
	 */
	private class ViewHolder {
		/**
		 * 照片内容
		 */
		ImageView ivContent;
		/**
		 * 照片类型
		 */
		TextView tvType;
		/**
		 * 建议照片大小
		 */
		TextView tvSuggestSize;
	}

}
