/*
 * Circular avatar holder that shows a placeholder drawable and loads a remote image into it
 * through Picasso. init inflates the layout and reads the styleable, and loadImage picks between a
 * network load and the local placeholder.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tallevan.sehatkahani.Styleables;
import com.tallevan.sehatkahani.tasks.Logger;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.StringUtils;

public class PlaceHolderView extends FrameLayout {
    private CircleImageView imageView;

    public PlaceHolderView(Context context, AttributeSet set) {
        super(context, set);
        init(context, set, 0);
    }

    // The dimensions are read but not applied
    private void readDimensions(Context context, TypedArray typedArray) {
        typedArray.getDimensionPixelSize(0, 40);
        typedArray.getDimensionPixelSize(2, 40);
        typedArray.getDimensionPixelSize(1, 23);
    }

    public void init(Context context, AttributeSet attributeSet, int defStyle) {
        // Inflated with no parent and then added, so the layout root's own layout params are not
        // applied.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_place_holder, null);
        this.imageView = view.findViewById(R.id.imgDoctor);
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleables.PlaceHolderView, defStyle, 0);
            readDimensions(context, typedArray);
            typedArray.recycle();
        }
        addView(view);
    }

    public void loadImage(String url, String devicePair) {
        // The image is made visible before loading, so it shows the placeholder even when hidden
        // earlier.
        this.imageView.setVisibility(VISIBLE);
        // A blank URL skips the network and falls through to setting the placeholder directly.
        if (!StringUtils.isBlank(url)) {
            RequestCreator request = Picasso.get().load(url);
            request.placeholder(R.drawable.ic_placeholder);
            // The same placeholder is shown while loading and again when loading fails.
            request.error(R.drawable.ic_placeholder);
            request.into(this.imageView, new Callback() {
                @Override
                public void onError(Exception exc) {
                    // A failure only logs the exception message; the error placeholder stays
                    // displayed.
                    Logger.getInstance().logInfo("error", exc.getMessage());
                }

                @Override
                public void onSuccess() {
                    PlaceHolderView.this.imageView.setVisibility(VISIBLE);
                }
            });
            // Returns right after queuing the request, so the placeholder assignment below runs
            // only for blank URLs.
            return;
        }
        this.imageView.setImageResource(R.drawable.ic_placeholder);
    }

    /**
     * Exposes the inner image view so callers can change it directly.
     */
    public CircleImageView getImgDp() {
        return this.imageView;
    }
}
