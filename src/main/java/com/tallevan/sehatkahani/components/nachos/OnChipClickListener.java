package com.tallevan.sehatkahani.components.nachos;

import android.view.MotionEvent;

import com.tallevan.sehatkahani.components.nachos.chip.Chip;

/**
 * Receives a click on a chip of a {@link NachoTextView}, with the touch event that caused it.
 */
public interface OnChipClickListener {
    void onChipClick(Chip chip, MotionEvent event);
}
