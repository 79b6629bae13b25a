// Stand-in for com.smarteist.autoimageslider.SliderView (smarteist Android-Image-Slider), which is
// not served. Only the members the app uses: it shows the adapter's pages one at a time and
// cycles through them automatically.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SliderView extends FrameLayout {

    private static final long CYCLE_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();
    private SliderViewAdapter adapter;
    private int current;

    private final Runnable cycler = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                showPage((current + 1) % pages.size());
            }
            handler.postDelayed(this, CYCLE_DELAY_MS);
        }
    };

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(this::rebuildPages);
        rebuildPages();
    }

    @SuppressWarnings("unchecked")
    private void rebuildPages() {
        removeAllViews();
        pages.clear();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
                adapter.onBindViewHolder(holder, i);
                pages.add(holder.itemView);
                addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        showPage(0);
    }

    /**
     * Unlike the library's slider, which pages through a ViewPager that the user can swipe, this
     * stub keeps every page in the frame and only switches which one is visible, so there is no
     * swiping and no slide animation.
     */
    private void showPage(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(cycler);
        handler.postDelayed(cycler, CYCLE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycler);
        super.onDetachedFromWindow();
    }
}
