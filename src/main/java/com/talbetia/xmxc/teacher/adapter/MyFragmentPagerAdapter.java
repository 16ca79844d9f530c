/*
 * Builds the fragments of a four-page tabbed pager by position. FragmentPagerAdapter calls getItem
 * only when it has no fragment for a page yet, and getCount fixes how many pages exist.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbetia.xmxc.teacher.fragment.CourseFragment;
import com.talbetia.xmxc.teacher.fragment.HomePageFragment;
import com.talbetia.xmxc.teacher.fragment.InfoFragment;
import com.talbetia.xmxc.teacher.fragment.OrderListFragment;

/**
 * IndexActivity's pages: home, orders, courses, settings.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to their own fragments; 3 and any other position fall back to
        // InfoFragment.
        switch (position) {
        case 0:
            return new HomePageFragment();
        case 1:
            return new OrderListFragment();
        case 2:
            return new CourseFragment();
        default:
            return new InfoFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; raising it without adding a case repeats InfoFragment.
        return 4;
    }
}
