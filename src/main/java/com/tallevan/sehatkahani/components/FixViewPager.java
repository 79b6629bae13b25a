/*
 * Pager whose onInterceptTouchEvent always returns false, so it never takes a gesture away from a
 * child view that is handling it.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixViewPager extends ViewPager {


    public FixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
