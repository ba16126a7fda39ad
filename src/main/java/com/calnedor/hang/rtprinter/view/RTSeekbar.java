/*
 * A RelativeLayout that inflates view_rt_seekbar, keeps its SeekBar and three TextViews in fields,
 * and shows the bar's current progress as text while it moves. Callers set the max, which changes
 * both its label and the bar's upper bound, set the min label, and read progress back. The setters
 * only swap field references, so later calls act on whatever views the fields then hold.
 */
package com.calnedor.hang.rtprinter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;

public class RTSeekbar extends RelativeLayout {

    private LayoutInflater inflater;
    private View view;
    private SeekBar seekbar;
    private TextView tv_showProgress;
    private TextView tv_min;
    private TextView tv_max;


    public RTSeekbar(Context context) {
        super(context);
        initContext(context);
    }

    public RTSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);

    }

    public RTSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RTSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }


    /**
     * Every constructor routes here, so each instance inflates the same layout once and wires one
     * listener before adding it as a child.
     */
    private void initContext(Context context) {
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.view_rt_seekbar, null);
        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        tv_showProgress = (TextView) view.findViewById(R.id.tv_showProgress);
        tv_min = (TextView) view.findViewById(R.id.tv_min);
        tv_max = (TextView) view.findViewById(R.id.tv_max);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Appending "" turns the int into text, e.g. 37 shows "37"; passing the int alone
                // to setText would be read as a resource id.
                tv_showProgress.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        addView(view);
    }


    /**
     * Only the label changes; the SeekBar still starts at 0, so getProgress ranges from 0 to max.
     */
    public void setSeekbarMin(int min) {
        tv_min.setText(min + "");
    }

    /**
     * For example, max 255 sets the label to "255" and lets progress run from 0 to 255.
     */
    public void setSeekbarMax(int max) {
        tv_max.setText(max + "");
        seekbar.setMax(max);
    }

    public int getProgress() {
        return seekbar.getProgress();
    }

    public SeekBar getSeekbar() {
        return seekbar;
    }

    /**
     * The replacement is neither added to the layout nor given the progress listener, yet
     * getProgress and setSeekbarMax use it from then on.
     */
    public void setSeekbar(SeekBar seekbar) {
        this.seekbar = seekbar;
    }

    public TextView getTv_showProgress() {
        return tv_showProgress;
    }

    public void setTv_showProgress(TextView tv_showProgress) {
        this.tv_showProgress = tv_showProgress;
    }

    public TextView getTv_min() {
        return tv_min;
    }

    public void setTv_min(TextView tv_min) {
        this.tv_min = tv_min;
    }

    public TextView getTv_max() {
        return tv_max;
    }

    public void setTv_max(TextView tv_max) {
        this.tv_max = tv_max;
    }
}
