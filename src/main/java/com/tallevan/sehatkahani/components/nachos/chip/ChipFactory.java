package com.tallevan.sehatkahani.components.nachos.chip;

import android.content.Context;

import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;

/**
 * Creates the chip spans a ChipTokenizer puts into the text.
 */
public interface ChipFactory<C extends ChipInfo> {
    C createChip(Context context, CharSequence text, Object data);

    void configureChip(C chip, OnChipClickListener clickListener);

    C copyChip(Context context, C chip);
}
