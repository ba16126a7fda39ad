/*
 * Implements Checkable with one flag that is folded into the drawable state, so a selector
 * background redraws whenever setChecked changes it. Both toggle and TabGroup go through
 * setChecked.
 */
package com.calnedor.hang.rtprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 可选中的 LinearLayout：选中状态进入 drawable 状态（state_checked），由背景选择器显示；
 * 布局中可用 android:checked 设定初始状态。
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckedLinearLayout(Context context) {
        this(context, null);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads the plain android:checked attribute by its namespace; since mChecked starts
            // false, only a true value causes a refresh.
            setChecked(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                    "checked", false));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked; without it, mergeDrawableStates would have
        // no room to add the state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
