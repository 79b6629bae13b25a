/*
 * Shows three onboarding pages in a swipe component and advances them on a timer until the
 * activity goes away. Each page title has its leading characters colored green. A Timer thread
 * fires every three seconds and posts the page change to a Handler, so the swipe component is only
 * changed on the Handler's thread. The continue button hands control back to the host activity.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.tallevan.sehatkahani.activities.OnBoardingActivity;
import com.tallevan.sehatkahani.adapters.OnBoardingAdapter;
import com.tallevan.sehatkahani.components.OnBoardingSwipeComponent;
import com.tallevan.sehatkahani.entities.OnBoardingItem;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnBoardingScreen extends BaseScreen {

    private OnBoardingSwipeComponent swipeComponent;
    /**
     * Index of the next page to show. It wraps to 0 after the last page.
     */
    private int currentPage = 0;
    private Timer timer;
    private Button continueButton;
    private OnBoardingAdapter adapter;

    public OnBoardingScreen(BaseView host) {
        super(host);
    }

    private List<OnBoardingItem> buildOnBoardingItems() {

        List<OnBoardingItem> onBoardingItems = new ArrayList<>();

        SpannableString title1 = new SpannableString(getString2(R.string.onboarding_title_1));
        // The span covers characters 0 to 32, so the string must be at least that long or setSpan
        // throws IndexOutOfBoundsException. The same holds for the lengths 25 and 26 below.
        title1.setSpan(new ForegroundColorSpan(((OnBoardingActivity)host).getResources().getColor(R.color.colorGreen)), 0, 32, 0);

        SpannableString title2 = new SpannableString(getString2(R.string.onboarding_title_2));
        title2.setSpan(new ForegroundColorSpan(((OnBoardingActivity)host).getResources().getColor(R.color.colorGreen)), 0, 25, 0);

        SpannableString title3 = new SpannableString(getString2(R.string.onboarding_title_3));
        title3.setSpan(new ForegroundColorSpan(((OnBoardingActivity)host).getResources().getColor(R.color.colorGreen)), 0, 26, 0);

        OnBoardingItem item = new OnBoardingItem(title1, R.drawable.ic_tutorial_1, getString2(R.string.onboarding_desc_1));
        OnBoardingItem item2 = new OnBoardingItem(title2, R.drawable.ic_tutorial_2, getString2(R.string.onboarding_desc_2));
        OnBoardingItem item3 = new OnBoardingItem(title3, R.drawable.ic_tutorial_3, getString2(R.string.onboarding_desc_3));

        onBoardingItems.add(item);
        onBoardingItems.add(item2);
        onBoardingItems.add(item3);

        return onBoardingItems;
    }

    private void startAutoSlide() {

        // The Handler is bound to the Looper of the thread running onPrepare. The Timer's own
        // thread hands each page change to it.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // The timer is cancelled once the activity is finishing or destroyed, so the posts
                // stop.
                if (((OnBoardingActivity) host).isFinishing() || ((OnBoardingActivity) host).isDestroyed()) {
                    timer.cancel();
                    return;
                }
                // With 3 pages, after pages 0, 1 and 2 have been shown currentPage is 3, which
                // equals the count, so it resets to 0.
                if (currentPage == adapter.getCount()) {
                    currentPage = 0;
                }
                swipeComponent.setCurrentItem(currentPage++, true);
            }
        };
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 3000);
    }

    private void setUpSwipe() {

        swipeComponent = (OnBoardingSwipeComponent) findView(R.id.onBoardingSwipeComponent);
        adapter = new OnBoardingAdapter((OnBoardingActivity)host, buildOnBoardingItems());
        swipeComponent.setAdapter(adapter);
        startAutoSlide();
    }

    @Override
    protected void onPrepare() {

        continueButton = (Button) findView(R.id.btnContinue);
        setUpSwipe();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_onboarding_activity;
    }

    @Override
    public void onLoadContent() {

        continueButton.setOnClickListener(v -> ((OnBoardingActivity)host).onContinueClicked());
    }
}
