// Stand-in for com.antonyt.infiniteviewpager's MinFragmentPagerAdapter (not served here), written
// from its caller: a FragmentPagerAdapter that serves the pages of the adapter it is given.
package com.antonyt.infiniteviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MinFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentPagerAdapter adapter;

    public MinFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Fragment getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }
}
