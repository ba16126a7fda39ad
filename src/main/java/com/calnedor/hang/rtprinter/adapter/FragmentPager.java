/*
 * Serves a caller-built list of fragments to a ViewPager in list order. The page count is the list
 * size, and FragmentPagerAdapter keeps pages it has created in the FragmentManager.
 */
package com.calnedor.hang.rtprinter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's pages: connect, print and settings.
 */
public class FragmentPager extends FragmentPagerAdapter {

    private final List<Fragment> listFragment;

    public FragmentPager(FragmentManager fm, List<Fragment> listFragment) {
        super(fm);
        this.listFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }
}
