/*
 * Turns its Checkable children into one single-choice set. Click listeners attached in
 * onFinishInflate send each click to check, which compares each child's id with the clicked id and
 * then notifies the single listener.
 */
package com.calnedor.hang.rtprinter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 单选的一组标签（如对齐方式）：点击其中一个可选中的子 View 即选中它并取消其余，
 * 与 RadioGroup 相同，但子 View 可以是任意 Checkable（如 CheckedLinearLayout）。
 */
public class TabGroup extends LinearLayout {

    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * 选中项改变时的回调
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabGroup group, int checkedId);
    }

    public TabGroup(Context context) {
        super(context);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation ends are wired up; children added later get no
        // listener, and any OnClickListener a child already had is replaced.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof Checkable) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        check(v.getId());
                    }
                });
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 选中 id 对应的子 View，其余取消选中，并通知监听者
     */
    public void check(int id) {
        // Selection goes by id, so children that share an id end up checked together, and an id
        // that matches no child unchecks all of them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(child.getId() == id);
            }
        }
        // The listener fires on every call, even when that id was already checked.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
