/*
 * Converts free text in an Editable into chip spans and back again. findTokenRanges scans backward
 * and treats text between two character-31 markers as an existing chip, returning only the plain
 * runs outside chips. convertTokens replaces each run, last first, with a chip from the
 * ChipFactory wrapped by buildTokenSpan. applySpans stores the click listener and rebuilds every
 * chip from a factory copy. revertToken and deleteTokenText locate a chip through its span ends.
 */
package com.tallevan.sehatkahani.components.nachos.token;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Pair;

import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;
import com.tallevan.sehatkahani.components.nachos.chip.ChipFactory;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChipTokenizer<C extends ChipInfo> implements TokenHandler {
    private Context context;
    private Class<C> spanClass;
    private OnChipClickListener listener;
    private ChipFactory<C> spanFactory;
    /**
     * Sorts ranges by descending start so convertTokens edits from the end; replacing a later
     * range then never shifts the offsets of an earlier one still waiting.
     */
    private Comparator<Pair<Integer, Integer>> reverseOrder = new Comparator<Pair<Integer, Integer>>() {
        @Override
        public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {
            return o2.first - o1.first;
        }
    };

    public ChipTokenizer(Context context, ChipFactory<C> spanFactory, Class<C> spanClass) {
        this.context = context;
        this.spanFactory = spanFactory;
        this.spanClass = spanClass;
    }

    // A chip is stored as " \u001f<text>\u001f " with the span covering the whole range
    private CharSequence buildTokenSpan(C span) {
        String d = Character.toString((char)31);
        String s = Character.toString(' ');
        CharSequence text = s + d + span.getText() + d + s;
        SpannableString ss = new SpannableString(text);
        // listener is assigned only in applySpans, so chips built before its first call are not
        // configured with a click listener.
        if (this.listener != null) {
            this.spanFactory.configureChip(span, this.listener);
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not absorbed into the chip.
        ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public int getSpanStart(ChipInfo span, Spanned spanned) {
        return spanned.getSpanStart(span);
    }

    @Override
    public List<Pair<Integer, Integer>> findTokenRanges(CharSequence text) {
        boolean inToken = false;
        List<Pair<Integer, Integer>> ranges = new ArrayList();

        // Each character 31 flips inToken, so text between a chip's two markers is skipped. A
        // non-whitespace character outside a chip yields its run, and i jumps to start so the run
        // is not found twice. For example, "ab" followed by a chip gives the range (0, 2).
        for(int i = text.length() - 1; i >= 0; --i) {
            char c = text.charAt(i);
            if (c == 31) {
                inToken = !inToken;
            } else if (!Character.isWhitespace(c) && !inToken) {
                int start = this.findTokenStart(text, i);
                int end = this.findTokenEnd(text, i);
                if (end - start >= 1) {
                    ranges.add(new Pair(start, end));
                    i = start;
                }
            }
        }

        return ranges;
    }

    @Override
    public C[] getSpans(int start, int end, Spanned spanned) {
        C[] spans = spanned.getSpans(start, end, this.spanClass);
        // Returns a zero-length array of spanClass instead of null, so callers can loop without a
        // null check.
        return spans == null ? (C[]) Array.newInstance(this.spanClass, 0) : spans;
    }

    @Override
    public int getSpanEnd(ChipInfo span, Spanned spanned) {
        return spanned.getSpanEnd(span);
    }

    @Override
    public void convertTokens(Editable editable) {
        List<Pair<Integer, Integer>> ranges = this.findTokenRanges(editable);
        Collections.sort(ranges, this.reverseOrder);

        for (Pair<Integer, Integer> integerIntegerPair : ranges) {
            int start = integerIntegerPair.first;
            int end = integerIntegerPair.second;
            CharSequence spannable = this.createSpannable(editable.subSequence(start, end), null);
            editable.replace(start, end, spannable);
        }

    }

    @Override
    public void removeToken(ChipInfo span, Editable editable) {
        this.deleteTokenText(span, editable);
    }

    @Override
    public int findTokenEnd(CharSequence text, int startIndex) {
        int length = text.length();

        // Returns the index before the first character 31 at or after startIndex, which steps back
        // over the space that opens each chip. With no marker, the run ends at length (exclusive).
        for(int i = startIndex; i < length; ++i) {
            if (text.charAt(i) == 31) {
                return i - 1;
            }
        }

        return length;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursorPos) {
        int start;
        // Moves back to just after the previous marker, then forward past whitespace. For "ab"
        // after a chip, from position 6 this gives 5. Leading whitespace at position 0 is kept,
        // but createSpannable trims it.
        for(start = cursorPos; start > 0 && text.charAt(start - 1) != 31; --start) {
        }

        while(start > 0 && start < text.length() && Character.isWhitespace(text.charAt(start))) {
            ++start;
        }

        return start;
    }

    @Override
    public void applySpans(Editable editable, OnChipClickListener listener) {
        this.listener = listener;
        int length = editable.length();
        // spans is read once before the loop. Each chip is deleted, and a factory copy configured
        // with the new listener is inserted at the old start.
        ChipInfo[] spans = this.getSpans(0, length, editable);

        for (ChipInfo span : spans) {
            C newSpan = (C) span;
            int spanStart = this.getSpanStart(newSpan, editable);
            this.deleteTokenText(newSpan, editable);
            CharSequence spanText = this.buildTokenSpan(this.spanFactory.copyChip(this.context, newSpan));
            editable.insert(spanStart, spanText);
        }

    }

    @Override
    public CharSequence createSpannable(CharSequence text, Object extra) {
        String input = text.toString().trim();
        C span = this.spanFactory.createChip(this.context, input, extra);
        return this.buildTokenSpan(span);
    }

    @Override
    public void revertToken(ChipInfo span, Editable editable) {
        // Replaces the whole chip range, spaces and markers included, with the chip's plain text,
        // so it becomes editable again.
        int start = this.getSpanStart(span, editable);
        int end = this.getSpanEnd(span, editable);
        editable.removeSpan(span);
        editable.replace(start, end, span.getText());
    }

    @Override
    public void deleteTokenText(ChipInfo span, Editable editable) {
        // A chip not attached to editable gives -1 for both ends, so start == end and nothing is
        // deleted.
        int start = this.getSpanStart(span, editable);
        int end = this.getSpanEnd(span, editable);
        editable.removeSpan(span);
        if (start != end) {
            editable.delete(start, end);
        }

    }
}
