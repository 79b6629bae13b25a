/*
 * Row of seven day toggles that the user taps to pick days, each day's state kept in its view tag
 * as a Boolean. Index 0 is Sunday, and indices 1 to 6 take the layout's first six children, so the
 * last child moves to the front. A color mode picks the unselected look, and a clickable attribute
 * turns tapping on or off. Callers read the picked indices or load them from a map keyed by day
 * name.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.Styleables;
import com.google.android.flexbox.FlexboxLayout;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeekDayRowView extends FrameLayout {

    private TextView[] dayViews;
    /**
     * selectedDay is an index that taps cannot toggle, with -1 meaning none; colorMode -1 is the
     * default palette and any other value the alternate one.
     */
    private int selectedDay, colorMode, unselectedBackground;

    public WeekDayRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedDay = -1;
        this.colorMode = -1;
        this.initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray mTypedArray = this.getContext().obtainStyledAttributes(attrs, Styleables.weeklyView);
        // Attribute 1 is the color mode and attribute 0 the clickable flag, which defaults to
        // true.
        int colorMode = mTypedArray.getInteger(1, -1);
        boolean clickable = mTypedArray.getBoolean(0, true);
        mTypedArray.recycle();
        View mView = LayoutInflater
                .from(this.getContext())
                .inflate(R.layout.component_week_day_row_view, this, true);
        FlexboxLayout mFlexboxLayout = mView.findViewById(R.id.flexBox);
        this.unselectedBackground = colorMode == -1 ? R.drawable.s_round_corner_location_text_color_transparent : R.drawable.red_s_round_corner_location_text_color_transparent;
        this.colorMode = colorMode;
        // The array takes its size from the child count but is filled for seven children only, so
        // the layout must hold exactly seven TextViews.
        this.dayViews = new TextView[mFlexboxLayout.getChildCount()];
        this.dayViews[0] = (TextView) mFlexboxLayout.getChildAt(6);
        this.dayViews[1] = (TextView) mFlexboxLayout.getChildAt(0);
        this.dayViews[2] = (TextView) mFlexboxLayout.getChildAt(1);
        this.dayViews[3] = (TextView) mFlexboxLayout.getChildAt(2);
        this.dayViews[4] = (TextView) mFlexboxLayout.getChildAt(3);
        this.dayViews[5] = (TextView) mFlexboxLayout.getChildAt(4);
        this.dayViews[6] = (TextView) mFlexboxLayout.getChildAt(5);
        for (int i = 0; i < this.dayViews.length; i++) {
            TextView dayView = this.dayViews[i];
            // Each day starts unchecked so every tag holds a Boolean before a click or
            // getSelectedDays casts it.
            this.setDayState(i, false);
            if (clickable) {
                int finalI = i;
                dayView.setOnClickListener(v -> {
                    // The day set by setSelectedDay ignores taps and keeps its current state.
                    if (this.selectedDay != finalI) {
                        setDayState(finalI, !((boolean) dayView.getTag()));
                    }
                });
            }
        }
    }

    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }
    public void clearSelection(){
        for(int i = 0; i< this.dayViews.length; i++){
            this.setDayState(i, false);
        }
    }

    public void setDayState(int pos, boolean checked) {
        this.dayViews[pos].setBackgroundResource(checked ? R.drawable.s_round_green : this.unselectedBackground);
        // Checked days get white text; unchecked days get the primary color in the default mode
        // and the accent color otherwise.
        this.dayViews[pos].setTextColor(ContextCompat.getColor(this.getContext(), checked ? android.R.color.white : this.colorMode == -1 ? R.color.colorPrimary : R.color.colorAccent));
        this.dayViews[pos].setTag(checked);
    }

    public ArrayList<Integer> getSelectedDays() {
        ArrayList<Integer> selectedDays = new ArrayList<>();
        for (int i = 0; i < this.dayViews.length; i++) {
            if((Boolean) this.dayViews[i].getTag())
                selectedDays.add(i);
        }
        return selectedDays;
    }

    public void setSelectedDays(Map<String, Boolean> selectedDays) {
        if (selectedDays == null) return;
        // Index i is looked up by day name, from Sunday at 0 to Saturday at 6. Every name must be in
        // the map: a missing key gives null and the unboxing throws.
        Map<Integer, String> map = new HashMap<Integer, String>(){{
            put(0, "Monday");
            put(1, "Tuesday");
            put(2, "Wednesday");
            put(3, "Thursday");
            put(4, "Friday");
            put(5, "Saturday");
            put(6, "Sunday");
        }};
        for (int i = 0; i < this.dayViews.length; i++) {
            TextView dayView = this.dayViews[i];
            // Example: i = 1 gives (1 + 6) % 7 = 0, which is Monday. The next line writes the same
            // map value into the tag again.
            this.setDayState(i, selectedDays.get(map.get((i + 6) % 7)).booleanValue());
            dayView.setTag(selectedDays.get(map.get((i + 6) % 7)));
        }
    }
}
