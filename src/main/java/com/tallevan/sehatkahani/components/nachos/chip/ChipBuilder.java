package com.tallevan.sehatkahani.components.nachos.chip;

import android.content.Context;

import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;

/**
 * The default factory of {@link Chip}s: plain chips without an icon that report clicks to the
 * given listener.
 */
public class ChipBuilder implements ChipFactory<Chip> {

    @Override
    public Chip createChip(Context context, CharSequence text, Object data) {
        return new Chip(context, text, null, data);
    }

    @Override
    public void configureChip(Chip chip, OnChipClickListener clickListener) {
        chip.setOnChipClickListener(clickListener);
    }

    @Override
    public Chip copyChip(Context context, Chip chip) {
        Chip copy = createChip(context, chip.getText(), chip.getData());
        copy.copyStyleFrom(chip);
        return copy;
    }
}
