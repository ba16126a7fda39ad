/*
 * Keeps a drag on a scrollable multi-line field inside the field, where the enclosing parent would
 * otherwise take it.
 */
package com.calnedor.hang.rtprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在 ScrollView 中的多行输入框：内容能滚动时，触摸交给输入框自身滚动，而不是外层的 ScrollView。
 */
public class ScrollEditText extends EditText {

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // The parent is blocked only while the text can scroll in either direction, and every
            // event except ACTION_UP renews the block; ACTION_UP releases the parent again.
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        }
        return super.onTouchEvent(event);
    }
}
