/*
 * Grid tile view that inflates an image-and-title layout and sets it up from XML attributes: an
 * image resource, a title string and an optional title size in pixels. The constructor always
 * passes a default style attribute of 0.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tallevan.sehatkahani.Styleables;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.ImageView;
import com.tenpearls.android.components.TextView;

public class SquareGridBox extends RelativeLayout {

    ImageView imageView;
    TextView titleText;
    ImageView placeholderView;

    public SquareGridBox(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(attrs,0);

    }
    private void initView(AttributeSet attrs, int defStyleAttr) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout parameters, and addView then gives
        // the child the RelativeLayout defaults of wrap-content.
        View mView =mLayoutInflater.inflate(R.layout.component_square_grid_box,null);
        titleText=mView.findViewById(R.id.txtTitle);
        imageView=mView.findViewById(R.id.imgSrc);
        addView(mView);

        // Indices 0, 3 and 4 of the styleable array hold the image, the text size and the title.
        // The array is recycled after setImageAndText, so nothing may read it later.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.SquareGridBox, defStyleAttr, 0);
       setImageAndText(typedArray);

        typedArray.recycle();


    }

    private void setImageAndText(TypedArray typedArray) {
        // -1 marks an absent image attribute, and the image is set only for a real resource id.
        int text_view_image_id = typedArray.getResourceId(0,-1);
        typedArray.getColor(1,-1);
        // The value of -1 marks an absent text size; a present size is applied as the pixel value
        // getDimension returns.
        float text_size = typedArray.getDimension(3,-1);
        // A missing title attribute gives null, which shows as empty text.
        String textString=typedArray.getString(4);

        titleText.setText(textString);
        if (text_view_image_id != -1) {
            imageView.setImageResource(text_view_image_id);
        } else
        {
            if (placeholderView != null) {
                placeholderView.setVisibility(GONE);
            }
        }

        if (text_size != -1) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
        }
    }
}
