package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Swipeable pages: a ViewPager filling this view. Callers hand it the adapter, move between pages
 * and reach the pager itself for page-change listeners.
 */
public class OnBoardingSwipeComponent extends FrameLayout {

    private final ViewPager viewPager;

    public OnBoardingSwipeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // A FragmentPagerAdapter needs its pager to have an id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }
}
