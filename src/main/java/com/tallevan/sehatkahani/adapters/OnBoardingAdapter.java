/*
 * Pages through a list of onboarding items in a ViewPager, inflating one page per position and
 * filling in its image, title and description. Pages are created on demand in instantiateItem,
 * added to the container, and returned as their own key object. isViewFromObject matches that key
 * by identity, and destroyItem removes the same view again.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tallevan.sehatkahani.entities.OnBoardingItem;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.ImageView;

import java.util.List;

import com.tallevan.sehatkahani.utils.AppUtils;

public class OnBoardingAdapter extends PagerAdapter {
    private List<OnBoardingItem> onBoardingItems;

    public OnBoardingAdapter(Context context, List<OnBoardingItem> onBoardingItems) {
        this.onBoardingItems = onBoardingItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return onBoardingItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching because the view is added to the container explicitly below,
        // which PagerAdapter expects instantiateItem to do itself.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_onboarding, container, false /* attachToRoot */);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtDesc = view.findViewById(R.id.txtDesc);
        ImageView imageView = view.findViewById(R.id.imageView);

        imageView.setImageDrawable(AppUtils.drawable(onBoardingItems.get(position).getImage()));
        txtTitle.setText(onBoardingItems.get(position).getTitle());
        txtDesc.setText(onBoardingItems.get(position).getDescription());

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
