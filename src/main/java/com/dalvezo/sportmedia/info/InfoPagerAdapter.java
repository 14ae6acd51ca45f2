/*
 * Feeds a two-page pager: position 0 gets the shared FirstFragment and position 1 gets the shared
 * SecondFragment. getCount returns pagerCount, which setPagerCount can change.
 */
package com.dalvezo.sportmedia.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class InfoPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "InfoPagerAdapter";

    private int pagerCount = 2;

    public InfoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "[getItem] position:" + position);
        switch (position) {
            case 0:
                return FirstFragment.getInstance();
            case 1:
                return SecondFragment.getInstance();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pagerCount;
    }

    /**
     * The pager only reads getCount again after notifyDataSetChanged is called on this adapter.
     */
    public void setPagerCount(int count) {
        this.pagerCount = count;
    }
}
