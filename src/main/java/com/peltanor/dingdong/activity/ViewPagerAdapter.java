/*
 * Serves a list of fragments and their matching titles to a FragmentPagerAdapter. Both lists start
 * empty, so the pager shows nothing until setList replaces them and notifies it.
 */
package com.peltanor.dingdong.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen. setList may come after ViewPager.setAdapter.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<Fragment> fragments, List<String> titles) {
        // The caller's lists are kept by reference. titles needs at least as many entries as
        // fragments, or getPageTitle throws for the extra positions.
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
