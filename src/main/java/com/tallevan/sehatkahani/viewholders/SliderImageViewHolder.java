/*
 * Holds one page of an auto image slider and loads its picture with Picasso from either a String
 * location or an Integer resource id.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.sehatkahani.corp.app.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

public class SliderImageViewHolder<T> extends SliderViewAdapter.ViewHolder {
    private ImageView imageView;

    public SliderImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.img);
    }

    /**
     * Other types load nothing, but the value is still stored as the view's tag, so the click
     * listener can read from the view which item was tapped.
     */
    public void bindImage(T url, View.OnClickListener listener) {
        if (url instanceof String) {
            Picasso.get().load((String) url).into(imageView);
        } else if (Integer.class.isInstance(url)) {
            Picasso.get().load((Integer) url).into(imageView);
        }

        imageView.setTag(url);
        imageView.setOnClickListener(listener);
    }
}
