/*
 * Feeds a slider with items of any type T. Each page is an item_slider view wrapped in a
 * SliderImageViewHolder, which receives its item and the shared click listener on bind.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.viewholders.SliderImageViewHolder;
import com.sehatkahani.corp.app.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter<T> extends SliderViewAdapter<SliderImageViewHolder<T>> {

    /**
     * Starts empty, so getCount is 0 until setItems is called.
     */
    private List<T>items = new ArrayList<>();
    private View.OnClickListener clickListener;

    public ImageSliderAdapter(Context context, View.OnClickListener c){

        clickListener = c;
    }

    /**
     * Keeps the given list itself and redraws; later changes to that list appear only after
     * another notify.
     */
    public void setItems(List<T> data){
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SliderImageViewHolder<T> viewHolder, int position) {
        viewHolder.bindImage(items.get(position),clickListener);
    }

    /**
     * Each page view is inflated without a parent, so its root's layout_ attributes are not
     * applied.
     */
    @Override
    public SliderImageViewHolder<T> onCreateViewHolder(ViewGroup parent) {
        // Inflate the view from the layout XML resource
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slider, null);

        // Create a new viewHolder instance around the view
        SliderImageViewHolder<T> viewHolder = new SliderImageViewHolder<T>(view);

        // Return the newly created view
        return viewHolder;
    }

}
