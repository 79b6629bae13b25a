package com.tallevan.sehatkahani.components.nachos.chip;

/**
 * The text and data of a chip to put into a NachoTextView with setTextWithChips.
 */
public class ChipData extends ChipInfo {

    public ChipData(CharSequence text, Object data) {
        super(text, data);
    }
}
