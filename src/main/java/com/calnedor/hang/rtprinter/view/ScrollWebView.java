/*
 * Claims each touch gesture for the web view, so that an enclosing scrolling parent does not take
 * it.
 */
package com.calnedor.hang.rtprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 放在可滚动页面中的网页预览：触摸时页面自身滚动，而不是外层的 ScrollView。
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike ScrollEditText there is no scrollability check, so the parent is blocked for any
        // touch on this view until the finger lifts.
        getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        return super.onTouchEvent(event);
    }
}
