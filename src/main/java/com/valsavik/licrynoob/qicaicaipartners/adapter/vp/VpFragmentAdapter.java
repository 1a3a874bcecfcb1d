/*
 * Feeds a ViewPager from a list of fragments supplied by the caller. getItem returns the fragment
 * at the page index and getCount returns the list size, so page order is list order.
 */
package com.valsavik.licrynoob.qicaicaipartners.adapter.vp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VpFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public VpFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The list is stored by reference, so the caller's list decides both the page count and
        // the page order.
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
