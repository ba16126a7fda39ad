/*
 * Caches each row's child-view lookups in a SparseArray stored as the row's tag, so repeated get
 * calls for the same id skip findViewById.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 布局View容器, 用于优化列表项的获取
 * 
 */
public class ViewHolder {
	
    @SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
        // The tag must be unset or this SparseArray; any other tag object makes the cast throw
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if(viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // An id with no matching view caches null and is looked up again on the next call.
        if(childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
    
}
