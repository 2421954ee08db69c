// Stand-in for com.antonyt.infiniteviewpager's InfiniteViewPager (not served here), written from
// its caller: a ViewPager over an InfinitePagerAdapter that starts in the middle of the repeated
// pages. Positions given to setCurrentItem(item, smoothScroll) and reported to page listeners
// count from that middle, so -1 is the page before the first one and paging goes on past either
// end.
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(middle() + item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position - middle(), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position - middle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /** The first page of the middle round, a whole number of rounds in. */
    private int middle() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? adapter.getCount() / 2 : 0;
    }
}
