/*
 * Contract for finding, building and removing chip tokens in editable text. Offsets come from span
 * ends, and plain-text runs are reported as (start, end) pairs. Runs can be turned into chips, and
 * chips can be reverted to text or deleted.
 */
package com.tallevan.sehatkahani.components.nachos.token;

import android.text.Editable;
import android.text.Spanned;
import android.util.Pair;

import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;

import java.util.List;

public interface TokenHandler {
    int getSpanStart(ChipInfo chip, Spanned text);

    List<Pair<Integer, Integer>> findTokenRanges(CharSequence text);

    ChipInfo[] getSpans(int start, int end, Spanned text);

    int getSpanEnd(ChipInfo chip, Spanned text);

    void convertTokens(Editable text);

    void removeToken(ChipInfo chip, Editable text);

    int findTokenEnd(CharSequence text, int cursor);

    int findTokenStart(CharSequence text, int cursor);

    void applySpans(Editable text, OnChipClickListener listener);

    CharSequence createSpannable(CharSequence text, Object data);

    void revertToken(ChipInfo chip, Editable text);

    void deleteTokenText(ChipInfo chip, Editable text);
}
