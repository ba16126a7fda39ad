/*
 * Restyles the bottom bar when the ViewPager settles on a page. The four arrays line up by index:
 * tab i has button BUTTONS[i], label LABELS[i], and icons ICONS_ON[i] and ICONS_OFF[i]. Only
 * onPageSelected acts, and the scroll callbacks are empty.
 */
package com.calnedor.hang.rtprinter.listener;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.util.ImageLoader;

/**
 * Marks the bottom bar's tab of the page shown: its icon on and its label in the main colour, the
 * others off and grey.
 */
public class OnPageChange implements ViewPager.OnPageChangeListener {

    private static final int[] BUTTONS = {R.id.main_btn_connect, R.id.main_btn_print, R.id.main_btn_setting};
    private static final int[] LABELS = {R.id.main_tv_conncet, R.id.main_tv_print, R.id.main_tv_setting};
    private static final int[] ICONS_ON = {R.drawable.connect_on, R.drawable.print_on, R.drawable.settings_on};
    private static final int[] ICONS_OFF = {R.drawable.connect_off, R.drawable.print_off, R.drawable.settings_off};

    private final Context context;
    private final Activity activity;

    public OnPageChange(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Every tab is repainted, not just the old and new one, so no earlier selection needs
        // remembering. A position outside 0..2 leaves all three tabs off.
        for (int i = 0; i < BUTTONS.length; i++) {
            boolean selected = i == position;
            ImageButton button = (ImageButton) activity.findViewById(BUTTONS[i]);
            button.setImageBitmap(ImageLoader.load(context, selected ? ICONS_ON[i] : ICONS_OFF[i]));
            TextView label = (TextView) activity.findViewById(LABELS[i]);
            label.setTextColor(context.getResources().getColor(selected ? R.color.main : R.color.gray));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
