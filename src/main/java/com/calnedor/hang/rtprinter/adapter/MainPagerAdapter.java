package com.calnedor.hang.rtprinter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnedor.hang.rtprinter.main.HeatSensitiveFragment;
import com.calnedor.hang.rtprinter.main.LabelFragment;

/**
 * Pages of main.MainActivity, in the order of its tabs: heat-sensitive (receipt) first, then label.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the label page; getCount keeps positions to 0 and 1.
        // FragmentPagerAdapter asks only when it holds no fragment for that position.
        return position == 0 ? new HeatSensitiveFragment() : new LabelFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
