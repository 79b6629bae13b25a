/*
 * Keeps chip spans in step with the typed text. A custom MultiAutoCompleteTextView.Tokenizer takes
 * its token bounds from the TokenHandler, and a TextWatcher strips terminator characters and asks
 * the handler to convert tokens. The updating flag stops re-entry while the watcher or
 * setChipTokenizer edits the text. Chip clicks reach the listener through a forwarder given to
 * applySpans, and touch handling finds the chip under an ACTION_UP. Readers get chip and token
 * texts in text order; writers replace the whole text with newly made chip spans.
 */
package com.tallevan.sehatkahani.components.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.components.nachos.chip.Chip;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;
import com.tallevan.sehatkahani.components.nachos.token.TokenHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A text input that turns typed tokens into chips. A token becomes a chip when one of the chip
 * terminators is typed or when a suggestion of the adapter is picked; the chips are made by the
 * {@link TokenHandler} given to {@link #setChipTokenizer(TokenHandler)}.
 */
public class NachoTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Typing the terminator turns every token of the text into a chip.
     */
    public static final int BEHAVIOR_CHIPIFY_ALL = 0;

    /**
     * Receives a click on a chip.
     */
    public interface OnChipClickListener extends com.tallevan.sehatkahani.components.nachos.OnChipClickListener {
    }

    private final List<Character> chipTerminators = new ArrayList<>();
    /**
     * Null until setChipTokenizer is called; while it is null, the whole text is one token and no
     * chips are made.
     */
    private TokenHandler chipTokenizer;
    private com.tallevan.sehatkahani.components.nachos.OnChipClickListener onChipClickListener;
    private Integer chipBackgroundColor;
    private Integer chipTextColor;
    /**
     * Set by convertSelectionToString just before the framework calls replaceText, and cleared
     * there; it carries the picked suggestion into the chip's data.
     */
    private Object lastSelectedItem;
    /**
     * True while this view edits its own text, so the TextWatcher ignores those changes instead of
     * recursing.
     */
    private boolean updating;

    /**
     * Forwards chip clicks to the current listener, so chips need not be rebuilt when it changes.
     */
    private final com.tallevan.sehatkahani.components.nachos.OnChipClickListener chipClickForwarder =
            (chip, event) -> {
                if (onChipClickListener != null) {
                    onChipClickListener.onChipClick(chip, event);
                }
            };

    public NachoTextView(Context context) {
        super(context);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                // With no handler, the token spans the whole text, from 0 to text.length().
                return chipTokenizer == null ? 0 : chipTokenizer.findTokenStart(text, cursor);
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                return chipTokenizer == null ? text.length() : chipTokenizer.findTokenEnd(text, cursor);
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                // No separator is added; when a handler is set, replaceText does not call the
                // superclass, so this is not used.
                return text;
            }
        });
        addTextChangedListener(new TextWatcher() {
            private int changeStart;
            private int changeEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the range just inserted, so that afterTextChanged scans only the new
                // characters; for example, typing one comma at index 5 gives changeStart 5 and
                // changeEnd 6.
                changeStart = start;
                changeEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                updating = true;
                try {
                    boolean terminated = false;
                    // Clamped to the current length, so charAt never reads past the end if the
                    // text shrank after onTextChanged.
                    int end = Math.min(changeEnd, editable.length());
                    // Walks backwards so that a deletion does not shift the indexes still to be
                    // checked; for example, pasting "a,b," at 0 deletes index 3 and then index 1.
                    for (int i = end - 1; i >= changeStart && i >= 0; i--) {
                        // A terminator inside an existing chip span is chip text, not a
                        // terminator, and is kept.
                        if (chipTerminators.contains(editable.charAt(i))
                                && editable.getSpans(i, i + 1, ChipInfo.class).length == 0) {
                            editable.delete(i, i + 1);
                            terminated = true;
                        }
                    }
                    // Conversion runs once, after all the terminators are gone, and only when at
                    // least one was typed.
                    if (terminated && chipTokenizer != null) {
                        chipTokenizer.convertTokens(editable);
                    }
                    // Colours are reapplied on every edit, so newly converted chips pick up the
                    // configured colours.
                    applyChipColors(editable);
                } finally {
                    updating = false;
                }
            }
        });
    }

    public void setChipTokenizer(TokenHandler chipTokenizer) {
        this.chipTokenizer = chipTokenizer;
        if (chipTokenizer != null) {
            // Set while applySpans edits the text, so the watcher does not treat those edits as
            // typing.
            updating = true;
            try {
                // The current text is re-spanned with the new handler right away; passing null
                // leaves whatever spans are already present.
                chipTokenizer.applySpans(getText(), chipClickForwarder);
            } finally {
                updating = false;
            }
        }
    }

    public void setOnChipClickListener(OnChipClickListener onChipClickListener) {
        this.onChipClickListener = onChipClickListener;
    }

    /**
     * Typing the given character turns the tokens into chips; the character itself is dropped.
     */
    public void addChipTerminator(char character, int behavior) {
        chipTerminators.add(character);
    }

    public void setChipBackgroundResource(int colorRes) {
        // Stored as a resolved colour and applied at once to the chips already in the text; later
        // chips get it through the TextWatcher.
        chipBackgroundColor = ContextCompat.getColor(getContext(), colorRes);
        applyChipColors(getText());
    }

    public void setChipTextColorResource(int colorRes) {
        chipTextColor = ContextCompat.getColor(getContext(), colorRes);
        applyChipColors(getText());
    }

    private void applyChipColors(Editable editable) {
        // Nothing is done until at least one colour is set; a colour left null keeps each chip's
        // own value.
        if (editable == null || (chipBackgroundColor == null && chipTextColor == null)) return;
        for (Chip chip : editable.getSpans(0, editable.length(), Chip.class)) {
            if (chipBackgroundColor != null) chip.setBackgroundColor(chipBackgroundColor);
            if (chipTextColor != null) chip.setTextColor(chipTextColor);
        }
        // Changing a span's fields does not redraw the text, so the view is invalidated to show
        // the new colours.
        invalidate();
    }

    /**
     * Every chip of the text, in the order they appear.
     */
    public List<ChipInfo> getAllChips() {
        Editable text = getText();
        List<ChipInfo> chips = new ArrayList<>();
        if (text == null || chipTokenizer == null) return chips;
        ChipInfo[] spans = chipTokenizer.getSpans(0, text.length(), text);
        // Sorting by span start makes the list follow the text from left to right.
        Arrays.sort(spans, Comparator.comparingInt(span -> text.getSpanStart(span)));
        chips.addAll(Arrays.asList(spans));
        return chips;
    }

    /**
     * The texts of every chip, in order.
     */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        for (ChipInfo chip : getAllChips()) {
            values.add(chip.getText().toString());
        }
        return values;
    }

    /**
     * The texts of every chip followed by the texts of the tokens not yet made chips.
     */
    public List<String> getChipAndTokenValues() {
        List<String> values = getChipValues();
        Editable text = getText();
        if (text == null) return values;
        if (chipTokenizer == null) {
            // Without a handler, the whole trimmed text counts as one token.
            String plain = text.toString().trim();
            if (!plain.isEmpty()) values.add(plain);
            return values;
        }
        List<Pair<Integer, Integer>> ranges = chipTokenizer.findTokenRanges(text);
        // findTokenRanges lists the last token first, so walking it backwards adds the tokens in
        // text order.
        for (int i = ranges.size() - 1; i >= 0; i--) {
            Pair<Integer, Integer> range = ranges.get(i);
            // Trimmed so that surrounding spaces are dropped; a token made only of spaces is
            // skipped.
            String token = text.subSequence(range.first, range.second).toString().trim();
            if (!token.isEmpty()) values.add(token);
        }
        return values;
    }

    /**
     * Replaces the text with one chip per entry.
     */
    public void setTextWithChips(List<? extends ChipInfo> chips) {
        // Without a handler, the texts are joined with single spaces and no spans are made; for
        // example, chips "a" and "b" give "a b".
        if (chipTokenizer == null) {
            List<String> texts = new ArrayList<>();
            if (chips != null) {
                for (ChipInfo chip : chips) texts.add(String.valueOf(chip.getText()));
            }
            setText(TextUtils.join(" ", texts));
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (chips != null) {
            for (ChipInfo chip : chips) {
                builder.append(chipTokenizer.createSpannable(chip.getText(), chip.getData()));
            }
        }
        setText(builder);
        // The cursor goes after the last chip, so typing continues at the end.
        setSelection(length());
    }

    /**
     * Replaces the text with one chip per value.
     */
    public void setText(List<String> values) {
        List<ChipInfo> chips = new ArrayList<>();
        if (values != null) {
            // Each value becomes a chip with null data.
            for (String value : values) chips.add(new ChipInfo(value, null));
        }
        setTextWithChips(chips);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        lastSelectedItem = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * A picked suggestion becomes a chip carrying the picked item as its data.
     */
    @Override
    protected void replaceText(CharSequence text) {
        if (chipTokenizer == null) {
            super.replaceText(text);
            return;
        }
        // Commits any input-method composing text first, so it is not left over the range being
        // replaced.
        clearComposingText();
        Editable editable = getText();
        int end = getSelectionEnd();
        // The replaced range runs from the start of the token that the handler finds before the
        // cursor up to the cursor.
        int start = chipTokenizer.findTokenStart(editable, end);
        CharSequence chip = chipTokenizer.createSpannable(text, lastSelectedItem);
        lastSelectedItem = null;
        editable.replace(start, end, chip);
        // The cursor moves to the very end of the text, not just past the new chip.
        setSelection(editable.length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift on an enabled view can click a chip; every other event goes straight
        // to the framework.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (text != null && offset >= 0) {
                // Spans touching the offset include a chip that ends exactly at it.
                Chip[] chips = text.getSpans(offset, offset, Chip.class);
                for (Chip chip : chips) {
                    int start = text.getSpanStart(chip);
                    int end = text.getSpanEnd(chip);
                    // A chip matches when the offset lies inside it. When only one chip touches
                    // the offset, that chip is clicked even if the offset is its end, for example
                    // a tap just past the last chip. && binds before ||.
                    if (offset >= start && offset < end || chips.length == 1) {
                        chip.performClick(event);
                        // super.onTouchEvent is skipped when a chip takes the click.
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
